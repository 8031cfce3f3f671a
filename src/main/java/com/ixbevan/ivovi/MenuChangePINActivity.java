/*
 * Shows the change-PIN layout on a BaseActivity screen; its setupViews attaches no views or
 * listeners.
 */
package com.ixbevan.ivovi;

import android.os.Bundle;

public class MenuChangePINActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_change_pin);

        setupViews();
    }

    private void setupViews(){

    }
}
