/*
 * Opens the login screen as soon as it is created and then finishes itself. onActivityResult also
 * finishes it when request 0 returns RESULT_OK.
 */
package com.ixbevan.ivovi;

import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        goNext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    private void goNext() {
        Intent loginIntent = new Intent(SplashScreen.this, LoginActivity.class);
        startActivityForResult(loginIntent, 0);
        finish();
    }
}
