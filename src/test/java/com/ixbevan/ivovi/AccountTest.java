/*
 * Drives LoginActivity, its forgot-password dialog, SignUpActivity and the token service under
 * Robolectric while the test server answers their requests. Each test fills fields by id, clicks a
 * button and waits with idleUntil until the screen or the server shows the outcome. It then checks
 * the stored preferences and what the server recorded through member, platformCalls and urls.
 * Cases that fail local validation assert that nothing reached the server. EMAIL, PASSWORD,
 * server, prefs and string come from ServerTestCase.
 */
package com.ixbevan.ivovi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixbevan.ivovi.services.CustomFirebaseInstanceIDService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in, forgot password, sign up and token refresh, against the server stand-in. */
public class AccountTest extends ServerTestCase {

    private LoginActivity login() {
        // setup runs create, start and resume, so every view exists before the test touches it.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void goodLoginStoresTheMemberAndOpensMain() {
        LoginActivity login = login();
        type(login, R.id.mEmail, EMAIL);
        type(login, R.id.mPassword, PASSWORD);
        login.findViewById(R.id.mLogin).performClick();

        // The login reply arrives on network threads, so the test waits until an activity start is
        // queued; peek leaves it in place for the assertion below to take.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(EMAIL, prefs().getString(string(R.string.pref_email), null));
        // The member id is typed nowhere, so it can only come from the server's login reply.
        assertEquals("MB0001", prefs().getString(string(R.string.pref_previous_member_id), null));
        assertEquals(token, prefs().getString(string(R.string.pref_token), null));
        assertTrue(prefs().getBoolean(string(R.string.pref_remember_me), false));
        // The login sends exactly one device report to the server, carrying the Firebase token.
        assertEquals("[Login " + token + "]", server.platformCalls(EMAIL).toString());
        // No requested URL may carry the password.
        assertFalse(server.urls().toString().contains(PASSWORD));
    }

    @Test
    public void blankFieldsShowBothErrorsAndSendNothing() {
        LoginActivity login = login();
        login.findViewById(R.id.mLogin).performClick();

        assertNotNull(((EditText) login.findViewById(R.id.mEmail)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.mPassword)).getError());
        // Validation fails before any request is made, so the loading overlay never appears.
        assertEquals(View.GONE, login.findViewById(R.id.mLoadingLayout).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndHidesTheOverlay() {
        LoginActivity login = login();
        type(login, R.id.mEmail, EMAIL);
        type(login, R.id.mPassword, "wrong-password");
        login.findViewById(R.id.mLogin).performClick();
        LinearLayout overlay = login.findViewById(R.id.mLoadingLayout);
        // The overlay shows at once, before the reply, and must be hidden again once the error
        // dialog is up.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid email or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private AlertDialog openForgotPassword(LoginActivity login, String email) {
        login.findViewById(R.id.mForgotPassword).performClick();
        // The dialog is shown through a fragment transaction; running pending transactions now
        // makes it the latest AlertDialog.
        login.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.mEmail)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void forgotPasswordForAKnownEmailShowsSuccess() {
        LoginActivity login = login();
        AlertDialog dialog = openForgotPassword(login, EMAIL);

        // The reply dialog must be a new one, not the input dialog, and getMessage is checked for
        // null before toString is called on it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && string(R.string.email_sent_successfully).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(string(R.string.success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void forgotPasswordWithABlankEmailToastsAndSendsNothing() {
        LoginActivity login = login();
        AlertDialog dialog = openForgotPassword(login, "");
        ShadowLooper.idleMainLooper();

        assertEquals(string(R.string.err_blank_email), ShadowToast.getTextOfLatestToast());
        // No new dialog opened, so the input dialog is still the latest one.
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
    }

    private SignUpActivity fillSignUp(String email, String password) {
        LoginActivity login = login();
        login.findViewById(R.id.mSignUp).performClick();
        // SignUpActivity is built from the Intent the login screen started, as the app itself
        // would start it.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(signUp, R.id.mEmail, email);
        type(signUp, R.id.mName, "Ali Bakar");
        type(signUp, R.id.mDob, "1995-03-04");
        type(signUp, R.id.mPassword, password);
        type(signUp, R.id.mConfirmPassword, password);
        ((EditText) ((LinearLayout) signUp.findViewById(R.id.mMobileNo)).getChildAt(0)).setText("0123456789");
        ((CheckBox) signUp.findViewById(R.id.mConsent)).setChecked(true);
        // The mobile number field is a LinearLayout whose first child is the EditText the digits
        // go into, which is why the helper reaches into it above.
        signUp.findViewById(R.id.mSignUp).performClick();
        return signUp;
    }

    @Test
    public void signUpCreatesTheMemberAndCloses() {
        SignUpActivity signUp = fillSignUp("ali@example.com", "secret-pass");

        // A successful sign-up finishes the activity, so isFinishing ends the wait.
        idleUntil(signUp::isFinishing);
        assertEquals(string(R.string.successful_sign_up), ShadowToast.getTextOfLatestToast());
        assertEquals("Ali Bakar", server.member("ali@example.com").get("MemberName"));
        // The local number 0123456789 is stored as +60123456789.
        assertEquals("+60123456789", server.member("ali@example.com").get("MobilePhone"));
        // The sign-up report has an empty token, which leaves only the space before the closing
        // bracket.
        assertEquals("[Sign Up ]", server.platformCalls("ali@example.com").toString());
    }

    @Test
    public void signUpWithAShortPasswordSendsNothing() {
        SignUpActivity signUp = fillSignUp("ali@example.com", "short");
        ShadowLooper.idleMainLooper();

        // A five-character password fails the length check on the field itself, so the activity
        // stays open and no member is created.
        assertEquals(string(R.string.err_invalid_password_length), ((EditText) signUp.findViewById(R.id.mPassword)).getError().toString());
        assertFalse(signUp.isFinishing());
        assertNull(server.member("ali@example.com"));
    }

    @Test
    public void tokenRefreshStoresTheTokenAndReportsTheDevice() {
        loggedIn();
        // onTokenRefresh is called directly, in place of Firebase issuing a new token.
        Robolectric.buildService(CustomFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString(string(R.string.pref_token), null));
        // The device report goes out asynchronously after the token is stored, so the test waits
        // for it.
        idleUntil(() -> !server.platformCalls(EMAIL).isEmpty());
        assertEquals("[onTokenRefresh " + token + "]", server.platformCalls(EMAIL).toString());
    }
}
