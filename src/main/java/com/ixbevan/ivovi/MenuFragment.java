/*
 * Menu tab that shows the stored member's name and points, with entries that open the profile,
 * privacy and terms screens or a PIN-change dialog. A PIN change runs from the dialog through
 * checkInput and reqUpdatePin to QueryService. On success, processUpdatePINReturnData shows a
 * toast and requests the member again, and processMemberInquiryReturnData saves the reply to
 * preferences and redraws. The static fields are set in onCreate and onCreateView, so the static
 * methods need a fragment whose view has already been created.
 */
package com.ixbevan.ivovi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.services.QueryService;
import com.google.gson.Gson;

/**
 * Menu tab: the member's name and point balance, and entries for the profile, the PIN change, the
 * privacy notice and the terms. State is static so that the static callbacks reach the views.
 */
public class MenuFragment extends Fragment {

    /**
     * Set in onCreate and read by every static request and refresh method.
     */
    private static SharedPreferences sharedPreferences;
    private static Activity activity;

    private TextView mTitle, mEditProfile, mChangePin, mPrivacy, mTerms;
    /**
     * Hold the views of the most recently inflated fragment, so the static callbacks update
     * whichever one was created last.
     */
    private static TextView mName, mBalPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mTitle = view.findViewById(R.id.mTitle);
        mName = view.findViewById(R.id.mName);
        mBalPoint = view.findViewById(R.id.mBalPoint);
        mEditProfile = view.findViewById(R.id.mEditProfile);
        mChangePin = view.findViewById(R.id.mChangePin);
        mPrivacy = view.findViewById(R.id.mPrivacy);
        mTerms = view.findViewById(R.id.mTerms);

        mTitle.setText(getString(R.string.menu_title));

        // One listener serves all four entries and chooses its action by the clicked view's id.
        View.OnClickListener menuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.mEditProfile) {
                    startActivity(new Intent(activity, ProfileActivity.class));
                } else if (id == R.id.mChangePin) {
                    // Shown through the parent fragment manager with an empty tag.
                    new ChangePinDialog().show(getParentFragmentManager(), "");
                } else if (id == R.id.mPrivacy) {
                    startActivity(new Intent(activity, MenuPrivacyActivity.class));
                } else if (id == R.id.mTerms) {
                    startActivity(new Intent(activity, MenuTermsConditionActivity.class));
                }
            }
        };
        mEditProfile.setOnClickListener(menuListener);
        mChangePin.setOnClickListener(menuListener);
        mPrivacy.setOnClickListener(menuListener);
        mTerms.setOnClickListener(menuListener);

        // Fills in the name and points as soon as the views exist, from whatever is already
        // stored.
        refreshFragment();
    }

    /**
     * Shows the name and point balance of the member stored under pref_member_info.
     */
    public static void refreshFragment() {
        // When nothing is stored, the empty default string parses to null in Gson, and the check
        // below catches that.
        Member member = new Gson().fromJson(sharedPreferences.getString(activity.getString(R.string.pref_member_info), ""), Member.class);
        // Nothing is stored when the start-up chain failed before the member inquiry.
        if (member == null)
            return;

        mName.setText(member.getMemberName());
        // The balance string is the argument of the menu_points format string.
        mBalPoint.setText(activity.getString(R.string.menu_points, member.getBalancePoint()));
    }

    private static void reqMemberInquiry() {
        String email = sharedPreferences.getString(activity.getString(R.string.pref_email), "");
        // A missing token is sent as null, while a missing email is sent as an empty string.
        String mobileId = sharedPreferences.getString(activity.getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", email);
        bundle.putString("CallingFragment", "MyMenu");

        QueryService.processRequest(QueryService.QUERY_MEMBER_INQUIRY, activity, bundle, false, true);
    }

    public static void processMemberInquiryReturnData(Member inquiryMember) {
        // commit writes synchronously, so the new JSON is stored before refreshFragment reads it
        // back.
        sharedPreferences.edit().putString(activity.getString(R.string.pref_member_info), new Gson().toJson(inquiryMember)).commit();
        refreshFragment();
    }

    private static void reqUpdatePin(String oldPin, String newPin) {
        String email = sharedPreferences.getString(activity.getString(R.string.pref_email), "");
        String mobileId = sharedPreferences.getString(activity.getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", email);
        bundle.putString("oldPIN", oldPin);
        bundle.putString("newPIN", newPin);
        // A PIN change always sends PINExists as "1" together with both the old and the new PIN.
        bundle.putString("PINExists", "1");
        bundle.putString("CallingFragment", "MyMenu");

        QueryService.processRequest(QueryService.QUERY_UPDATE_PIN, activity, bundle, true, true);
    }

    public static void processUpdatePINReturnData() {
        Toast.makeText(activity, activity.getString(R.string.pin_changed_successfully), Toast.LENGTH_SHORT).show();
        // After a successful change, the member is fetched again so the stored record and the
        // shown points are brought up to date.
        reqMemberInquiry();
    }

    /**
     * Asks for the current PIN and the new PIN twice. It closes only once the input passes.
     */
    public static class ChangePinDialog extends DialogFragment {
        private EditText mOldPin, mNewPin, mConfirmPin;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflated with a null root, because the dialog provides the parent.
            View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_change_pin, null);
            mOldPin = view.findViewById(R.id.mOldPin);
            mNewPin = view.findViewById(R.id.mNewPin);
            mConfirmPin = view.findViewById(R.id.mConfirmPin);

            // The positive listener is attached in onResume, where the button exists.
            return new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setView(view)
                    .setTitle(getString(R.string.change_pin))
                    .setPositiveButton(getString(R.string.confirm), null)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();
        }

        @Override
        public void onResume() {
            super.onResume();
            final AlertDialog alertDialog = (AlertDialog) getDialog();
            // Replacing the button's own listener keeps the dialog open on bad input; a listener
            // given to setPositiveButton would be followed by an automatic dismiss.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkInput()) {
                        alertDialog.dismiss();
                        // The PINs are read from the fields after dismissal, because the views are
                        // still held.
                        reqUpdatePin(mOldPin.getText().toString(), mNewPin.getText().toString());
                    }
                }
            });
        }

        private boolean checkInput() {
            // Every field is checked, so each bad one gets its own error in a single tap, for
            // example a blank old PIN and a five-character new PIN together.
            boolean check = true;
            for (EditText pin : new EditText[]{mOldPin, mNewPin, mConfirmPin}) {
                if (pin.getText().length() == 0) {
                    pin.setError(getString(R.string.err_blank_pin));
                    check = false;
                } else if (pin.getText().length() != 6) {
                    pin.setError(getString(R.string.err_wrong_pin_length));
                    check = false;
                }
            }

            // The match is compared only when all three lengths have passed, so a mismatch error
            // never replaces a length error.
            if (check && !mConfirmPin.getText().toString().equals(mNewPin.getText().toString())) {
                mConfirmPin.setError(getString(R.string.err_pin_not_match));
                check = false;
            }

            return check;
        }
    }
}
