/*
 * Shows and edits the signed-in member's profile, and lets the member change their password.
 * onCreate only asks QueryService for the member details; the form is built in setupViews, and
 * only once processGetMemberDetailsReturnData hands over a Member, because every field is filled
 * from it. On Update, checkInput reads and validates the form into the String fields, and
 * reqUpdateMember sends them together with the Member's untouched fields. The date picker and
 * password dialog are static nested fragments: the picker writes back through the static mDob
 * field, and the dialog sends its own request with the token and email kept in the default
 * SharedPreferences.
 */
package com.ixbevan.ivovi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.services.QueryService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import net.rimoto.intlphoneinput.IntlPhoneInput;

public class ProfileActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mTitle;
    private EditText mName, mEmail, mIC;
    /**
     * Static so that the static populateSetDate, called from the date-picker fragment, can reach
     * the date field of the activity instance that set it in setupViews.
     */
    private static EditText mDob;
    private Spinner mGender;
    private IntlPhoneInput mMobileNo;
    private Button mUpdate;
    private LinearLayout mChangePassword;
    /**
     * Filled by setGender and checkInput and read by reqUpdateMember, so they hold the last
     * validated form values rather than live view state.
     */
    private String gender, name, email, dob, mobileNo, ic;

    private SharedPreferences sharedPreferences;
    /**
     * Null until processGetMemberDetailsReturnData runs; setupViews, setGender and reqUpdateMember
     * all dereference it.
     */
    private Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The views are not bound here; setupViews runs later, from
        // processGetMemberDetailsReturnData.
        reqGetMemberDetails();

        hideKeyboard(this);
    }

    /**
     * Must run only after member is set, since it copies the name, email, phone, birth date,
     * gender and identity number from it into the form.
     */
    private void setupViews(){
        mBack = findViewById(R.id.mBack);
        mTitle = findViewById(R.id.mTitle);
        mEmail = findViewById(R.id.mEmail);
        mName = findViewById(R.id.mName);
        mDob = findViewById(R.id.mDob);
        mUpdate = findViewById(R.id.mUpdate);
        mMobileNo = findViewById(R.id.mMobileNo);
        mGender = findViewById(R.id.mGender);
        mIC = findViewById(R.id.mIC);
        mChangePassword = findViewById(R.id.mChangePassword);

        mTitle.setText(getString(R.string.edit_profile));

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mName.setText(member.getMemberName());
        mEmail.setText(member.getEmail());
        mMobileNo.setNumber(member.getMobilePhone());

        ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner_item,
                        getResources().getStringArray(R.array.gender_array));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGender.setAdapter(adapter);

        // setGender turns the stored code into the localized label, so getSpinnerIndex can match
        // it against the spinner's text; with no match the spinner falls back to position 0.
        setGender();
        int position =  getSpinnerIndex(mGender, gender);
        mGender.setSelection(position);

        mDob.setText(member.getDob());
        mDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDateFragment mDatePickerDialogFragment;
                mDatePickerDialogFragment = new SelectDateFragment();
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        mIC.setText(member.getIdentityNo());

        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInput()){
                    reqUpdateMember();
                }
            }
        });

        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptChangePassword();
            }
        });
    }

    private void promptChangePassword() {
        // Uses the framework DialogFragment and getFragmentManager, while the date picker uses the
        // androidx one with getSupportFragmentManager.
        DialogFragment dialogFragment = new PasswordDialog();
        dialogFragment.show(getFragmentManager(), "Change Password");
    }

    /**
     * The Confirm button gets a null listener in the builder and its real one in onResume. That
     * keeps the dialog open while the input is invalid; it closes only when the checks pass.
     */
    public static class PasswordDialog extends DialogFragment{
        private EditText mOldPassword, mNewPassword, mConfirmPassword;
        private String oldPassword, newPassword, confirmPassword;

        private SharedPreferences sharedPreferences;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.custom_dialog_change_password, null);

            builder.setView(view)
                    .setTitle(getString(R.string.title_change_password))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm), null)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            mOldPassword = view.findViewById(R.id.mOldPassword);
            mNewPassword = view.findViewById(R.id.mNewPassword);
            mConfirmPassword = view.findViewById(R.id.mConfirmPassword);

            return builder.create();
        }

        @Override
        public void onResume() {
            super.onResume();

            final AlertDialog alertDialog = (AlertDialog)getDialog();
            if (alertDialog != null)
            {
                Button okButton = (alertDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkPasswordInput()){
                            // Dismisses before sending, and reqChangePassword depends on
                            // checkPasswordInput having just filled oldPassword and newPassword.
                            alertDialog.dismiss();
                            reqChangePassword();
                        }
                    }
                });
            }

        }

        /**
         * Runs all three blank checks so each empty field shows its own error. The length, match
         * and reuse checks run only when everything before has passed, so at most one of them
         * reports.
         */
        public boolean checkPasswordInput() {
            boolean result = true;
            oldPassword = mOldPassword.getText().toString();
            newPassword = mNewPassword.getText().toString();
            confirmPassword = mConfirmPassword.getText().toString();

            if (oldPassword.length() == 0) {
                mOldPassword.setError(getString(R.string.err_blank_old_password));
                result = false;
            }
            if (newPassword.length() == 0) {
                mNewPassword.setError(getString(R.string.err_blank_new_password));
                result = false;
            }
            if (confirmPassword.length() == 0) {
                mConfirmPassword.setError(getString(R.string.err_blank_confirm_pwd));
                result = false;
            }
            // New passwords shorter than 8 characters are rejected; for example, "abc12345" (8)
            // passes.
            if (result && newPassword.length() < 8) {
                mNewPassword.setError(getString(R.string.err_invalid_password_length));
                result = false;
            }
            if (result && !confirmPassword.equals(newPassword)) {
                mConfirmPassword.setError(getString(R.string.err_unmatch_new_password));
                result = false;
            }
            // Compared ignoring case, so "Secret12" as the old password and "secret12" as the new
            // one is refused as reuse.
            if (result && oldPassword.equalsIgnoreCase(newPassword)) {
                mNewPassword.setError(getString(R.string.err_reuse_old_password));
                result = false;
            }

            return result;
        }

        /**
         * Sends the account email and push token from preferences with the validated old and new
         * passwords. Success comes back through processChangePasswordReturnedData on the activity.
         */
        public void reqChangePassword() {
            String userName = sharedPreferences.getString(getString(R.string.pref_email),"");
            String mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

            Bundle bundle = new Bundle();
            bundle.putString("mobileId", mobileId);
            bundle.putString("userName", userName);
            bundle.putString("oldPassword", oldPassword);
            bundle.putString("newPassword", newPassword);

            QueryService.processRequest(QueryService.QUERY_UPDATE_PASSWORD, getActivity(), bundle, true, false);
        }
    }

    /*******************************************************
     *                     Date Picker
     ******************************************************/

    public static class SelectDateFragment extends androidx.fragment.app.DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date rather than on the date already in the field.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                return new DatePickerDialog(getActivity(), this, year, month, day);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, this, year, month, day);
            } else {
                return new DatePickerDialog(getActivity(), this, year, month, day);
            }
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months count from 0, so 1 is added: picking 5 March 2020 arrives as
            // (2020, 2, 5) and is written as "2020-3-5".
            populateSetDate(year, month + 1, day);
        }
    }

    public static void populateSetDate(int year, int month, int day) {
        // Parts are not zero-padded, so the text can be shorter than the yyyy-MM-dd form.
        mDob.setText(year + "-" + month + "-" + day );
    }

    /**
     * Compares the items' text ignoring case and returns the first match, or 0 when none matches
     * (including a null value).
     */
    private int getSpinnerIndex(Spinner spinner, String value){
        int index = 0;

        for(int i=0; i<spinner.getCount(); i++){
            if(spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)){
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Codes other than "M" or "F" leave gender as it was, so the spinner then selects position 0.
     */
    private void setGender() {
        if (member.getGender().equalsIgnoreCase("M"))
            gender = getString(R.string.male);
        else if (member.getGender().equalsIgnoreCase("F"))
            gender = getString(R.string.female);
    }

    /**
     * Copies the spinner choice and every text field into the instance fields that reqUpdateMember
     * sends, then validates them. Blank email, name and birth date each get their own field error;
     * the phone and email format checks run only when the earlier ones passed.
     */
    private boolean checkInput() {
        boolean result = true;

        try {
            // The spinner position is turned back into a code: 0 becomes "M" and 1 becomes "F";
            // any other position keeps the previous gender value.
            int pos = mGender.getSelectedItemPosition();
            if (pos == 0)
                gender = "M";
            else if (pos == 1)
                gender = "F";
        } catch (Exception ex) {
            Log.e("SPINNER DATA", ex.toString());
        }
        email = mEmail.getText().toString();
        name = mName.getText().toString();
        dob = mDob.getText().toString();
        mobileNo = mMobileNo.getNumber();
        ic = mIC.getText().toString();

        if (email.length() == 0) {
            mEmail.setError(getString(R.string.err_blank_email));
            result = false;
        }
        if (name.length() == 0) {
            mName.setError(getString(R.string.err_blank_name));
            result = false;
        }
        if (dob.length() == 0) {
            mDob.setError(getString(R.string.err_blank_dob));
            result = false;
        }
        // Phone problems are shown in a dialog rather than as a field error.
        if(result && mobileNo == null) {
            displayTitleAlertDialog(getString(R.string.err_blank_mobile_no), getString(R.string.incomplete_data));
            result = false;
        }
        if(result && !mMobileNo.isValid()) {
            displayTitleAlertDialog(getString(R.string.err_invalid_mobile_no_desc), getString(R.string.err_invalid_mobile_no));
            result = false;
        }
        if (result && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setError(getString(R.string.err_invalid_email));
            result = false;
        }

        if(result) {
            try {
                // The validated number is URL-encoded before sending, so "+60123456789" becomes
                // "%2B60123456789".
                mobileNo = URLEncoder.encode(mobileNo, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Sends the stored account email and push token; the result is expected back through
     * processGetMemberDetailsReturnData, which builds the form.
     */
    private void reqGetMemberDetails() {
        String userName = sharedPreferences.getString(getString(R.string.pref_email),"");
        String mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", userName);

        QueryService.processRequest(QueryService.QUERY_GET_MEMBER_DETAILS, this, bundle, true, false);
    }

    public void processGetMemberDetailsReturnData(Member member) {
        this.member = member;

        setupViews();
    }

    /**
     * Must follow a successful checkInput, which fills ic, name, gender, dob, mobileNo and email.
     * Every other profile field is resent unchanged from member.
     */
    private void reqUpdateMember() {
        String mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("memberId", member.getMemberId());
        bundle.putString("identityType", member.getIdentityType());
        bundle.putString("identityNo", ic);
        bundle.putString("title", member.getTitle());
        bundle.putString("name", name);
        bundle.putString("gender", gender);
        bundle.putString("race", member.getRace());
        bundle.putString("dob", dob);
        bundle.putString("address", member.getAddress());
        bundle.putString("postcode", member.getPostcode());
        bundle.putString("city", member.getCity());
        bundle.putString("state", member.getState());
        bundle.putString("country", member.getCountry());
        bundle.putString("nationality", member.getNationality());
        bundle.putString("maritalStatus", member.getMaritalStatus());
        bundle.putString("mobilePhone", mobileNo);
        bundle.putString("email", email);
        bundle.putString("position", member.getPosition());
        bundle.putString("profession", member.getProfession());
        bundle.putString("mobileId", mobileId);

        QueryService.processRequest(QueryService.QUERY_UPDATE_MEMBER, this, bundle, true, false);
    }

    /**
     * A successful update closes the screen after a short toast.
     */
    public void processUpdateDetailsReturnData() {
        Toast.makeText(getApplicationContext(), getString(R.string.details_updated), Toast.LENGTH_SHORT).show();
        finish();
    }

    public void processChangePasswordReturnedData() {
        displayTitleAlertDialog(getString(R.string.change_password_successfully), getString(R.string.success));
    }

}
