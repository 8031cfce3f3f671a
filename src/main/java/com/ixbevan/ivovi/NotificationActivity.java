/*
 * Shows a screen whose title is set to the notification string resource.
 */
package com.ixbevan.ivovi;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class NotificationActivity extends BaseActivity {

    private TextView mTitle;

    private ImageView mBigButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        setupViews();
    }

    private void setupViews(){
        mTitle = findViewById(R.id.mTitle);
        mTitle.setText(getString(R.string.notification));
    }


}
