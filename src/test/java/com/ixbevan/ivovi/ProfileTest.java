/*
 * Tests the profile screen against the test server. It covers loading the member into the form,
 * saving edits, rejecting invalid input locally, and changing the password through a dialog.
 * open() must run first in each test because it logs in, builds the activity and stores it in the
 * shared profile field that every helper reads. Server state is checked through
 * server.member(EMAIL) to prove whether an update was sent.
 */
package com.ixbevan.ivovi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The profile screen fills its form from the server, updates the member and changes the password. */
public class ProfileTest extends ServerTestCase {
    /**
     * Set only by open(); field(), error() and the dialog helpers dereference it.
     */
    private ProfileActivity profile;

    private ProfileActivity open() {
        loggedIn();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The form is filled after an asynchronous fetch, so a non-empty name signals that loading
        // has finished.
        idleUntil(() -> field(R.id.mName).getText().length() > 0);
        return profile;
    }

    private EditText field(int id) {
        return profile.findViewById(id);
    }

    private String error(int id) {
        // A field without an error gives null, which is passed through rather than becoming the
        // text "null".
        CharSequence error = field(id).getError();
        return error == null ? null : error.toString();
    }

    private String alert() {
        // The newest alert dialog is read, so the call must follow the click that raised it.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getTitle() + ": " + dialog.getMessage();
    }

    @Test
    public void formShowsTheMemberAndUpdateSendsTheEdits() {
        open();
        Spinner gender = profile.findViewById(R.id.mGender);
        IntlPhoneInput mobile = profile.findViewById(R.id.mMobileNo);
        assertEquals("Aisyah Tan|member@example.com|900101-14-5678|1990-01-01|Female|+60123456789",
                field(R.id.mName).getText() + "|" + field(R.id.mEmail).getText() + "|" + field(R.id.mIC).getText() + "|"
                        + field(R.id.mDob).getText() + "|" + gender.getSelectedItem() + "|" + mobile.getNumber());

        // The name includes an ampersand to check that it reaches the server unchanged.
        field(R.id.mName).setText("Aisyah Lim & Co");
        gender.setSelection(0);
        mobile.setNumber("019-876 5432");
        field(R.id.mDob).performClick();
        // The date field opens its picker through a fragment transaction, which must be flushed
        // before the dialog can be looked up.
        profile.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March. The field shows "1991-3-5"
        // without zero-padding, while the server receives 1991-03-05 00:00:00.
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1991-3-5", field(R.id.mDob).getText().toString());
        profile.findViewById(R.id.mUpdate).performClick();

        idleUntil(profile::isFinishing);
        assertEquals(string(R.string.details_updated), ShadowToast.getTextOfLatestToast());
        Map<String, String> member = server.member(EMAIL);
        // Spinner position 0 is sent as "M", and the local number 019-876 5432 is sent in
        // international form as +60198765432. The IC number and title come back as they were
        // loaded.
        assertEquals("Aisyah Lim & Co|M|1991-03-05 00:00:00|+60198765432|900101-14-5678|Ms",
                member.get("MemberName") + "|" + member.get("Gender") + "|" + member.get("BirthDate") + "|"
                        + member.get("MobilePhone") + "|" + member.get("IdentityNo") + "|" + member.get("Title"));
    }

    @Test
    public void updateChecksTheFieldsAndSendsNothingUntilTheyPass() {
        open();
        IntlPhoneInput mobile = profile.findViewById(R.id.mMobileNo);
        // With all three fields blank, one click must set all three errors together rather than
        // stopping at the first.
        for (int id : new int[]{R.id.mName, R.id.mEmail, R.id.mDob}) field(id).setText("");
        profile.findViewById(R.id.mUpdate).performClick();
        assertEquals(string(R.string.err_blank_name), error(R.id.mName));
        assertEquals(string(R.string.err_blank_email), error(R.id.mEmail));
        assertEquals(string(R.string.err_blank_dob), error(R.id.mDob));

        field(R.id.mName).setText("Aisyah Lim");
        field(R.id.mEmail).setText("not-an-email");
        field(R.id.mDob).setText("1990-01-01");
        // Mobile checks raise alert dialogs, not field errors. A blank number and a too-short
        // number give different titles and messages.
        mobile.setNumber("");
        profile.findViewById(R.id.mUpdate).performClick();
        assertEquals(string(R.string.incomplete_data) + ": " + string(R.string.err_blank_mobile_no), alert());
        mobile.setNumber("12345");
        profile.findViewById(R.id.mUpdate).performClick();
        assertEquals(string(R.string.err_invalid_mobile_no) + ": " + string(R.string.err_invalid_mobile_no_desc), alert());
        mobile.setNumber("0123456789");
        profile.findViewById(R.id.mUpdate).performClick();
        // Only once the mobile number passes does the malformed email surface as a field error.
        assertEquals(string(R.string.err_invalid_email), error(R.id.mEmail));

        // Pending work is drained so that any stray request would have finished; the server name
        // must still be the original.
        ShadowLooper.idleMainLooper();
        assertFalse(profile.isFinishing());
        assertEquals("Aisyah Tan", server.member(EMAIL).get("MemberName"));
    }

    private AlertDialog passwordDialog() {
        profile.findViewById(R.id.mChangePassword).performClick();
        // The framework fragment manager is flushed here, unlike the support manager used for the
        // date picker.
        profile.getFragmentManager().executePendingTransactions();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enter(AlertDialog dialog, String old, String password, String confirm) {
        ((EditText) dialog.findViewById(R.id.mOldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.mNewPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.mConfirmPassword)).setText(confirm);
        // The positive button runs validation and is the only thing that submits.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void changePasswordSendsTheNewPasswordAndShowsSuccess() {
        open();
        AlertDialog dialog = passwordDialog();
        enter(dialog, PASSWORD, "new-secret-1", "new-secret-1");
        // Valid input closes the dialog right away, before the server replies.
        assertFalse(dialog.isShowing());

        // The success alert appears only after the asynchronous change returns, so the test waits
        // for its title.
        idleUntil(() -> string(R.string.success).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(string(R.string.success) + ": " + string(R.string.change_password_successfully), alert());
        assertEquals("new-secret-1", server.member(EMAIL).get("password"));
    }

    @Test
    public void passwordDialogChecksItsFieldsAndShowsAWrongOldPassword() {
        open();
        AlertDialog dialog = passwordDialog();
        enter(dialog, "", "", "");
        assertEquals(string(R.string.err_blank_old_password), MainScreenTest.error(dialog, R.id.mOldPassword));
        assertEquals(string(R.string.err_blank_new_password), MainScreenTest.error(dialog, R.id.mNewPassword));
        assertEquals(string(R.string.err_blank_confirm_pwd), MainScreenTest.error(dialog, R.id.mConfirmPassword));
        enter(dialog, PASSWORD, "short", "short");
        assertEquals(string(R.string.err_invalid_password_length), MainScreenTest.error(dialog, R.id.mNewPassword));
        enter(dialog, PASSWORD, "new-secret-1", "new-secret-2");
        assertEquals(string(R.string.err_unmatch_new_password), MainScreenTest.error(dialog, R.id.mConfirmPassword));
        // An upper-cased old password is still refused as reuse, so that comparison ignores case.
        enter(dialog, PASSWORD, PASSWORD.toUpperCase(), PASSWORD.toUpperCase());
        assertEquals(string(R.string.err_reuse_old_password), MainScreenTest.error(dialog, R.id.mNewPassword));
        // Failed validation keeps the dialog open, so the same dialog is reused for each attempt.
        assertTrue(dialog.isShowing());
        assertEquals(PASSWORD, server.member(EMAIL).get("password"));

        enter(dialog, "wrong-password", "new-secret-1", "new-secret-1");
        // A wrong old password passes local checks and is rejected by the server, whose message is
        // shown through the shared error display.
        assertEquals("Old password is incorrect", MainScreenTest.errorShown());
        assertEquals(PASSWORD, server.member(EMAIL).get("password"));
    }
}
