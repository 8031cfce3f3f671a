/*
 * Base class for the app's screens. It gives them alert dialogs in one shared style, a beep on the
 * notification stream, hiding of the soft keyboard and a device report. The report fills in the
 * caller's Bundle with platform fields and passes it to QueryService, so the caller must already
 * have put the member's email into that bundle.
 */
package com.ixbevan.ivovi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbevan.ivovi.services.QueryService;
import com.ixbevan.ivovi.services.ServiceConstant;

/**
 * Shared by every screen: its alert dialogs, a beep, hiding the keyboard and reporting the device
 * to the server (request 13).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows a dialog with a single OK button in the AlertDialogCustom style; the button has no
     * listener, so tapping it only dismisses the dialog.
     */
    public void displayTitleAlertDialog(String message, String title) {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The error and warning variants differ only in the title string they pass on.
     */
    public void displayErrorAlertDialog(String message) {
        displayTitleAlertDialog(message, getString(R.string.error));
    }

    public void displayWarningAlertDialog(String message) {
        displayTitleAlertDialog(message, getString(R.string.gentle_reminder));
    }

    /** A short beep, as when a code has been scanned. */
    public void beep() {
        // Plays at maximum volume on the notification stream, and the tone lasts 150 milliseconds.
        new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, the window's decor view supplies the token, so the keyboard is
        // still hidden for that window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reports this device to the server under functionName, for the member whose email is in
     * params under "email"; the reply goes to the calling screen's goNext or doNext.
     */
    public void reqMemberPlatform(Bundle params, String functionName, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays empty if the package lookup fails, and APP_VER is then sent as an empty string.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) { e.printStackTrace(); }

        // The bundle is changed in place, so the caller's Bundle also gains these keys; the email
        // is copied across as USER_NAME.
        params.putString(ServiceConstant.USER_NAME, params.getString("email"));
        params.putString(ServiceConstant.FUNCTION_NAME, functionName);
        params.putString(ServiceConstant.PLATFORM, "Android");
        params.putString(ServiceConstant.PLATFORM_VER, Build.VERSION.RELEASE);
        params.putString(ServiceConstant.MANUFACTURER, Build.MANUFACTURER);
        params.putString(ServiceConstant.MODEL, Build.MODEL);
        params.putString(ServiceConstant.APP_VER, version);
        params.putString(ServiceConstant.SDK_VER, String.valueOf(Build.VERSION.SDK_INT));
        // Uses the token stored under pref_token, or an empty string when none has been stored.
        params.putString(ServiceConstant.MOBILE_ID, sharedPreferences.getString(getString(R.string.pref_token), ""));

        // Always sent as QUERY_MEMBER_PLATFORM; functionName reaches the server only inside the
        // bundle.
        QueryService.processRequest(QueryService.QUERY_MEMBER_PLATFORM, context, params, false, false);
    }
}
