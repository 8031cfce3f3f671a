/*
 * Collects a new user's sign-up details, checks them and sends them as a sign-up query through
 * QueryService. Tapping the sign-up button runs checkInput, which copies the form into the string
 * fields, and only if it passes does reqSignUp read those fields into the request bundle. The date
 * of birth comes from SelectDateFragment, whose callback writes into the static mDob field through
 * populateSetDate. The response comes back through processSignUpReturnData to reqMemberPlatform,
 * and goNext shows the success toast and closes the screen.
 */
package com.ixbevan.ivovi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ixbevan.ivovi.services.QueryService;
import com.ixbevan.ivovi.utils.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import net.rimoto.intlphoneinput.IntlPhoneInput;

public class SignUpActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle, mConsentText;
    private Button mSignUp;
    private EditText mEmail, mName, mPassword, mConfirmPassword;
    /**
     * Static so that the static populateSetDate, called from the static SelectDateFragment, can
     * reach it. It is assigned in setupViews, so that must run before any date is set.
     */
    private static EditText mDob;
    /**
     * Filled from the form by checkInput and read by reqSignUp, so they hold current values only
     * after a check has passed.
     */
    private String email, name, dob, gender, password, confirmPassword, mobileNo;
    private IntlPhoneInput mMobileNo;
    private Spinner mGender;
    private CheckBox mConsent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        setupViews();
        hideKeyboard(SignUpActivity.this);
    }

    private void setupViews() {
        mBack = findViewById(R.id.mBack);
        mTitle = findViewById(R.id.mTitle);
        mEmail = findViewById(R.id.mEmail);
        mName = findViewById(R.id.mName);
        mDob = findViewById(R.id.mDob);
        mPassword = findViewById(R.id.mPassword);
        mConfirmPassword = findViewById(R.id.mConfirmPassword);
        mSignUp = findViewById(R.id.mSignUp);
        mMobileNo = findViewById(R.id.mMobileNo);
        mGender = findViewById(R.id.mGender);
        mConsent = findViewById(R.id.mConsent);
        mConsentText = findViewById(R.id.mConsentText);

        mTitle.setText(getString(R.string.sign_up));
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    reqSignUp();
                }
            }
        });

        mDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog fragment is made on each tap, and its date callback sets the text
                // of mDob.
                DialogFragment dateFragment = new SelectDateFragment();
                dateFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        // Gender Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.gender_array));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGender.setAdapter(adapter);

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country code, lowercased, becomes the region the phone input uses while it is
        // empty.
        String regionIso = manager.getSimCountryIso().toLowerCase();
        mMobileNo.setEmptyDefault(regionIso);
        mConsentText.setLinkTextColor(getResources().getColor(R.color.sts_black_primary_text));

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                Intent mIntent = new Intent(SignUpActivity.this,MenuPrivacyActivity.class);
                startActivity(mIntent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the span's default link drawing but turns off the underline. The colour
                // comes from the link colour set on mConsentText above.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(SignUpActivity.this,MenuTermsConditionActivity.class);
                startActivity(mIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // The phrases and their spans are listed in the same order, terms first and then privacy,
        // and passed together to CommonUtil.makeLinks.
        String[] s = {"Terms and Conditions","Privacy Notice"};
        ClickableSpan[] c = {clickableSpanTerms,clickableSpanPrivacy};

        CommonUtil.makeLinks(mConsentText, s, c);

    }

    private void reqSignUp() {
        // Only name, gender, dob, mobile number, email and password come from the form. Every
        // other field is a fixed value, and identityNo is empty.
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("identityType", "1");
        params.putString("identityNo", "");
        params.putString("gender", gender);
        params.putString("race", "Chinese");
        params.putString("dob", dob);
        params.putString("address", "address");
        params.putString("postcode", "52000");
        params.putString("mobilePhone", mobileNo);
        params.putString("email", email);
        params.putString("password", password);
        params.putString("title", "Mr");
        params.putString("profession","1");
        params.putString("position","1");
        params.putString("maritalStatus","Single");
        params.putString("nationality","MAL");
        params.putString("country","MYS");
        params.putString("state","1");
        params.putString("city","City");
        QueryService.processRequest(QueryService.QUERY_SIGN_UP, SignUpActivity.this, params, true, false);
    }


    public void processSignUpReturnData(Bundle bundle) {
        // Hands the sign-up response bundle to reqMemberPlatform in BaseActivity, with the label
        // "Sign Up" and this activity.
        reqMemberPlatform(bundle,"Sign Up",SignUpActivity.this);
    }

    public void goNext() {
        Toast.makeText(getApplicationContext(), getString(R.string.successful_sign_up), Toast.LENGTH_SHORT).show();
        finish();
    }

    private boolean checkInput() {
        // All the blank-field checks run, so each empty field shows its own error at once. Each
        // later check runs only while everything before it has passed, so only the first of those
        // failures is reported. The order is: mobile number present, consent ticked, mobile number
        // valid, password at least 8 characters, confirmation matching, email pattern, then
        // URL-encoding of the number.
        boolean isValid = true;

        try {
            int genderInt = mGender.getSelectedItemPosition();
            // Any spinner position other than 0 or 1 leaves gender at its earlier value, which is
            // null before any check.
            if (genderInt == 0) {
                gender = "M";
            } else if (genderInt == 1) {
                gender = "F";
            }
        } catch (Exception e) {
            Log.e("SPINNER DATA","" + e.toString());
        }

        email = mEmail.getText().toString();
        name = mName.getText().toString();
        dob = mDob.getText().toString();
        password = mPassword.getText().toString();
        confirmPassword = mConfirmPassword.getText().toString();
        mobileNo = mMobileNo.getNumber();

        if (email.length() == 0) {
            mEmail.setError(getString(R.string.err_blank_email));
            isValid = false;
        }

        if (name.length() == 0) {
            mName.setError(getString(R.string.err_blank_name));
            isValid = false;
        }

        if (dob.length() == 0) {
            mDob.setError(getString(R.string.err_blank_dob));
            isValid = false;
        }

        if (password.length() == 0) {
            mPassword.setError(getString(R.string.err_blank_password));
            isValid = false;
        }

        if (confirmPassword.length() == 0) {
            mConfirmPassword.setError(getString(R.string.err_blank_confirm_pwd));
            isValid = false;
        }

        if (isValid) {
            if (mobileNo == null) {
                displayTitleAlertDialog(getString(R.string.err_blank_mobile_no), getString(R.string.incomplete_data));
                isValid = false;
            }
        }

        if (isValid) {
            if (!mConsent.isChecked()) {
                displayWarningAlertDialog(getString(R.string.err_uncheck_consent));
                isValid = false;
            }
        }

        if (isValid) {
            if (!mMobileNo.isValid()) {
                displayTitleAlertDialog(getString(R.string.err_invalid_mobile_no_desc), getString(R.string.err_invalid_mobile_no));
                isValid = false;
            }
        }

        if (isValid) {
            // Example: a 7-character password fails here, and the match against confirmPassword is
            // not tested.
            if (password.length() < 8) {
                mPassword.setError(getString(R.string.err_invalid_password_length));
                isValid = false;
            } else if (!confirmPassword.equals(password)) {
                mConfirmPassword.setError(getString(R.string.err_unmatch_password));
                isValid = false;
            }
        }

        if (isValid) {
            // Check Valid Email Address
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                mEmail.setError(getString(R.string.err_invalid_email));
                isValid = false;
            }
        }

        if (isValid) {
            try {
                // Encodes the number for use in a URL query, so a leading "+" becomes "%2B". If
                // UTF-8 were unsupported, the raw number would be kept and the check would still
                // pass.
                mobileNo = URLEncoder.encode(mobileNo, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return isValid;
    }

    /**
     * Date picker dialog opened from mDob. It starts on today's date.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog picker;

            // The custom dialog theme is used on Lollipop and later, except on API 24 (N), which
            // gets the default-styled picker.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                picker = new DatePickerDialog(getActivity(), R.style.CustomDatePickerDialogTheme, this, yy, mm, dd);
            } else {
                picker = new DatePickerDialog(getActivity(), this, yy, mm, dd);
            }
            return picker;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, so 1 is added. For example, 5 March 2001 arrives
            // as (2001, 2, 5) and is written as "2001-3-5", with no zero padding.
            populateSetDate(year, month + 1, day);

        }


    }

    public static void populateSetDate(int year, int month, int day) {
        mDob.setText(year + "-" + month + "-" + day);
    }
}
