/*
 * Shows a redeem screen whose button background plays as a frame animation.
 */
package com.ixbevan.ivovi;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.Button;

public class OldRedeemItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_redeem_item);

        Button mRedeem = findViewById(R.id.mRedeem);

        // The cast requires the button's background in the layout to be an AnimationDrawable.
        // Frames fade in over 2000 ms and out over 4000 ms.
        AnimationDrawable animationDrawable = (AnimationDrawable) mRedeem.getBackground();
        animationDrawable.setEnterFadeDuration(2000);
        animationDrawable.setExitFadeDuration(4000);
        animationDrawable.start();
    }
}
