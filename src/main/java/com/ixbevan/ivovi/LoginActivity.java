/*
 * Signs a user in, either at once when a remember-me flag is stored or by sending the typed email
 * and password through QueryService. On a login response, processLoginReturnData stores the email,
 * member id and Firebase token in default shared preferences, where MainActivity reads them for
 * its own requests, then calls reqMemberPlatform with the "Login" label. goNext sets the
 * remember-me flag and opens MainActivity for a result. Because MainActivity sets RESULT_OK in its
 * onCreate, this activity finishes when MainActivity returns. A nested dialog collects an email
 * for a password reset request.
 */
package com.ixbevan.ivovi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.services.QueryService;
import com.google.firebase.iid.FirebaseInstanceId;

public class LoginActivity extends BaseActivity {
    private Button mLogin, mSignUp;
    private EditText mEmail, mPassword;
    private LinearLayout mLoadingLayout;

    private LinearLayout mForgotPassword;

    private String email, password;
    /**
     * Starts empty and is overwritten in processLoginReturnData with the value from
     * FirebaseInstanceId before it is saved to preferences.
     */
    private String token = "";

    /**
     * One editor taken from the default preferences is reused for every write in this activity,
     * and each batch of writes is committed synchronously.
     */
    private SharedPreferences.Editor loginPrefsEditor;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loginPrefsEditor = sharedPreferences.edit();

        // Runs before the views are wired, so a stored remember-me flag sends the user straight on
        // to MainActivity without waiting for input.
        checkLoginStatus();

        setContentView(R.layout.activity_login);
        setupViews();
    }

    private void setupViews(){
        mLogin = findViewById(R.id.mLogin);
        mSignUp = findViewById(R.id.mSignUp);

        mEmail = findViewById(R.id.mEmail);
        mPassword = findViewById(R.id.mPassword);

        mLoadingLayout = findViewById(R.id.mLoadingLayout);
        mForgotPassword = findViewById(R.id.mForgotPassword);

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login request is sent only when both fields are non-empty.
                if (checkInput())
                    reqLogin();
            }
        });

        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(i);
            }
        });

        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog customDialog = new CustomDialog();
                // Shown through the platform fragment manager because CustomDialog extends
                // android.app.DialogFragment, not the androidx class.
                customDialog.show(getFragmentManager(),"Forget password");
            }
        });
    }

    private void checkLoginStatus(){
        //check remember me
        boolean rememberMe = sharedPreferences.getBoolean(getString(R.string.pref_remember_me), false);
        if (rememberMe){
            goNext();
        }
    }

    /**
     * Reads both fields into the email and password fields that reqLogin and
     * processLoginReturnData use later. It marks every blank field with an error instead of
     * stopping at the first, so if both are empty it sets two errors and returns false.
     */
    public boolean checkInput(){
        password = mPassword.getText().toString();
        email = mEmail.getText().toString();

        boolean OK = true;

        if (email.length() == 0){
            OK = false;
            mEmail.setError(getString(R.string.err_blank_email));
        }

        if (password.length() == 0){
            OK = false;
            mPassword.setError(getString(R.string.err_blank_password));
        }

        return OK;
    }

    private void reqLogin(){
        // The loading overlay stays visible until goNext or processErrorReturnResult hides it.
        mLoadingLayout.setVisibility(View.VISIBLE);

        Bundle params = new Bundle();
        // The loginType value is sent as a fixed string alongside the typed email and password.
        params.putString("loginType", "5");
        params.putString("loginId", email);
        params.putString("password", password);
        QueryService.processRequest(QueryService.QUERY_LOG_IN, this, params,false, false);
    }

    public void goNext(){
        doRememberMe();

        // Looked up again here because goNext can run from onCreate, through checkLoginStatus,
        // before setupViews has assigned the field.
        mLoadingLayout = findViewById(R.id.mLoadingLayout);
        mLoadingLayout.setVisibility(View.GONE);

        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        // Request code 0 is matched in onActivityResult, where RESULT_OK from MainActivity
        // finishes this screen.
        startActivityForResult(i, 0);
    }

    public void doRememberMe(){
        loginPrefsEditor.putBoolean(getString(R.string.pref_remember_me), true);
        loginPrefsEditor.commit();
    }

    public void processLoginReturnData(Member returnMember, Bundle params){
        // The email saved here is what MainActivity later sends as userName with each of its
        // requests.
        loginPrefsEditor.putString(getString(R.string.pref_email), email);
        loginPrefsEditor.putString(getString(R.string.pref_previous_member_id), returnMember.getMemberId());
        loginPrefsEditor.commit();

        generateTokenSubscribeTopic();
        // Saved under pref_token; MainActivity sends this value as mobileId with each of its
        // requests.
        loginPrefsEditor.putString(getString(R.string.pref_token), token);
        loginPrefsEditor.commit();

        params.putString("email", email);
        // The bundle passed in with the login response is reused, with the email added, as the
        // parameters for the platform call.
        reqMemberPlatform(params, "Login", this);
    }

    private void generateTokenSubscribeTopic(){
        token = FirebaseInstanceId.getInstance().getToken();
    }

    public void processErrorReturnResult(){
        // Hides the overlay so the form can be used again after a failed request.
        mLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0){
            if (resultCode == RESULT_OK){
                finish();
            }
        }
    }

    public void processForgotPasswordReturnedData(){
        displayTitleAlertDialog(getString(R.string.email_sent_successfully), getString(R.string.success));
    }

    /**
     * Static so the system can recreate the dialog without an enclosing activity instance; it
     * reaches the host only through getActivity.
     */
    public static class CustomDialog extends DialogFragment {
        private EditText mEmail;

        private String email;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder customBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

            LayoutInflater inflater= getActivity().getLayoutInflater();

            //get the custom layout
            View v = inflater.inflate(R.layout.custom_dialog_forget_password, null);
            customBuilder.setView(v)
                    .setTitle(getString(R.string.title_reset_password))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (checkEmailInput()){
                                dialog.dismiss();
                                reqForgotPassword();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.err_blank_email), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // Taken from the inflated dialog layout, so checkEmailInput reads the dialog's own
            // field and not the activity's mEmail.
            mEmail = v.findViewById(R.id.mEmail);

            return customBuilder.create();
        }

        public boolean checkEmailInput(){
            boolean OK = true;

            email = mEmail.getText().toString();

            if (email.length() == 0){
                OK = false;
                mEmail.setError(getString(R.string.err_blank_email));
            }

            return OK;
        }

        public void reqForgotPassword(){
            Bundle params = new Bundle();
            params.putString("userName", email);

            // Sent with the host activity as the context, since the dialog keeps no reference to
            // it of its own.
            QueryService.processRequest(QueryService.QUERY_FORGOT_PASSWORD, getActivity(), params, true, false);
        }
    }
}
