/*
 * Handles Firebase instance-ID token refreshes. It fetches the new token and saves it in the
 * default SharedPreferences. If the stored remember-me flag is true, it then sends the device
 * details to the member platform through QueryService. The prefs fields are shared between the two
 * private steps: sendRegistrationToServer assigns them before doMemberPlatform reads them, so
 * doMemberPlatform can only run after that step.
 */
package com.ixbevan.ivovi.services;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixbevan.ivovi.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIIDService";
    /**
     * Assigned in sendRegistrationToServer and reused by doMemberPlatform, so these fields hold
     * nothing until a refresh has run.
     */
    private SharedPreferences.Editor loginPrefsEditor;
    private SharedPreferences sharedPreferences;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // Set token to preferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loginPrefsEditor = sharedPreferences.edit();
        loginPrefsEditor.putString(getString(R.string.pref_token), refreshedToken);
        // commit writes synchronously, so the token is already stored when doMemberPlatform reads
        // it back from the same preferences.
        loginPrefsEditor.commit();

        // If remember me is true, send to Member Platform
        if(sharedPreferences.getBoolean(getString(R.string.pref_remember_me), false)) {
            doMemberPlatform();
        }
    }

    private void doMemberPlatform() {
        // An absent email gives "", which makes the length check fail; for example, a user who
        // never logged in sends nothing.
        String mUserName = sharedPreferences.getString(getString(R.string.pref_email), "");
        String platform = "Android";

        if (mUserName.length() > 0) {
            String platformVer = Build.VERSION.RELEASE;
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String ver = getVersion();
            String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
            // The token is read back from prefs rather than passed in. A null result leaves
            // mobileId as "", so the bundle always carries a non-null string.
            String token = sharedPreferences.getString(getString(R.string.pref_token), null);
            String mobileId = "";

            if (token != null) {
                mobileId = token;
            }

            String functionName = "onTokenRefresh";
            Log.e("USER NAME", mUserName);
            Log.e("FUNCTION NAME", functionName);
            Log.e("PLATFORM", platform);
            Log.e("PLATFORM VERSION", platformVer);
            Log.e("MANUFACTURER", manufacturer);
            Log.e("MODEL", model);
            Log.e("APP VERSION", ver);
            Log.e("SDK VERSION", sdkVersion);

            Bundle bundle = new Bundle();
            bundle.putString(ServiceConstant.USER_NAME, mUserName);
            bundle.putString(ServiceConstant.FUNCTION_NAME, functionName);
            bundle.putString(ServiceConstant.PLATFORM, platform);
            bundle.putString(ServiceConstant.PLATFORM_VER, platformVer);
            bundle.putString(ServiceConstant.MANUFACTURER, manufacturer);
            bundle.putString(ServiceConstant.MODEL, model);
            bundle.putString(ServiceConstant.APP_VER, ver);
            bundle.putString(ServiceConstant.SDK_VER, sdkVersion);
            bundle.putString(ServiceConstant.MOBILE_ID, mobileId);
            bundle.putInt("command", 13);

            QueryService.processRequest(QueryService.QUERY_MEMBER_PLATFORM, getApplicationContext(), bundle, false, false);
        }
    }

    /**
     * Returns the app's versionName, or "" if the package lookup throws.
     */
    public String getVersion() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) { e.printStackTrace(); }

        return version;
    }
}
