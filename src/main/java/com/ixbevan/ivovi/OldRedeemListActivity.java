/*
 * Shows a list screen in which the back control closes the activity and the mMassage entry opens
 * OldRedeemItemActivity.
 */
package com.ixbevan.ivovi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class OldRedeemListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_redeem_item_list);

        setupViews();
    }

    private void setupViews(){
        LinearLayout mBack = findViewById(R.id.mBack);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish returns to the screen that started this one, such as OldRedeemFragment's
                // tile.
                finish();
            }
        });

        LinearLayout mMassage = findViewById(R.id.mMassage);
        mMassage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, because OldRedeemItemActivity reads nothing from
                // it.
                Intent intent = new Intent(OldRedeemListActivity.this, OldRedeemItemActivity.class);
                startActivity(intent);
            }
        });

    }
}
