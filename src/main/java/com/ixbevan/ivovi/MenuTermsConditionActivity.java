/*
 * Screen showing the terms and conditions held in its layout, with the title set in code; its back
 * arrow finishes it and returns to the screen that opened it.
 */
package com.ixbevan.ivovi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the app's terms and conditions text, which the layout holds.
 */
public class MenuTermsConditionActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_terms_condition);

        setupViews();
    }

    private void setupViews() {
        mBack = findViewById(R.id.mBack);
        mTitle = findViewById(R.id.mTitle);

        // The header text comes from the terms_and_conditions string.
        mTitle.setText(getString(R.string.terms_and_conditions));

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen started this one.
                finish();
            }
        });
    }
}
