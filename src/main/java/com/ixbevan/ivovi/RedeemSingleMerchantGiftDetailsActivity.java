/*
 * Shows one gift's details and starts the QR-scan redemption for it. onCreate reads the gift ID
 * from the intent, registers the finish-action receiver and requests the details.
 * processGiftDetailsReturnData stores the gift, the merchant and the outlet list in fields and
 * only then builds the views, so those fields are null until the reply comes. The Redeem button
 * leads through checkCameraPermission, and through onRequestPermissionsResult whenever permission
 * has to be asked for, to scanQr, which launches ScanActivity with the gift's data as extras.
 */
package com.ixbevan.ivovi;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Gift;
import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.model.Outlet;
import com.ixbevan.ivovi.services.QueryService;
import com.ixbevan.ivovi.utils.CommonUtil;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collections;

public class RedeemSingleMerchantGiftDetailsActivity extends BaseActivity {
    private SharedPreferences sharedPreferences;
    private String giftID;
    private Gift gift;
    private Merchant merchant;
    private ArrayList<Outlet> outletList;

    private TextView mName, mBalPoint,mGiftName,mGiftDesc,mTotalRedeem,mGiftPoint,mTnC,mRedeemPeriod,mOutletName,mOutletAddress,mMore;
    private ImageView mLogo, mBack, mGiftImg,mLogo2;
    private Button mRedeem;

    private static final int MY_CAMERA_REQUEST_CODE = 100;

    private BroadcastReceiver broadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_single_merchant_gift_details);

        //shared preferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // This key matches the one the list screen uses when it starts this activity.
        giftID = getIntent().getStringExtra(getString(R.string.gift_id));

        // The list screen listens for the same action, so one broadcast closes both screens.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equalsIgnoreCase(getString(R.string.action_finish)))
                {
                    finish();
                }
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter(getString(R.string.action_finish)));

        reqGiftDetails();
    }

    private void reqGiftDetails() {
        String userName = sharedPreferences.getString(getString(R.string.pref_email), "");
        // As on the list screen, a missing token is sent as a null mobileId, while the email falls
        // back to "".
        String mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId",mobileId);
        bundle.putString("userName",userName);
        bundle.putString("giftId",giftID);

        QueryService.processRequest(QueryService.QUERY_GIFT_DETAILS, this, bundle, true, false);
    }

    /**
     * All three fields must be set before setupViews runs, because it reads every one of them.
     */
    public void processGiftDetailsReturnData(Gift gift, Merchant merchant, ArrayList<Outlet> outletList) {
        this.gift = gift;
        this.merchant = merchant;
        this.outletList = outletList;
        setupViews();
    }


    /**
     * The Redeem listener is attached only here, so redeeming can't start before the details
     * arrive, and scanQr can rely on gift being set.
     */
    private void setupViews() {

        mLogo = findViewById(R.id.mLogo);
        mBack = findViewById(R.id.mBack);
        mBalPoint = findViewById(R.id.mBalPoint);
        mGiftImg = findViewById(R.id.mGiftImg);
        mName = findViewById(R.id.mName);
        mGiftName = findViewById(R.id.mGiftName);
        mGiftDesc = findViewById(R.id.mGiftDesc);
        mTotalRedeem = findViewById(R.id.mTotalRedeem);
        mGiftPoint = findViewById(R.id.mGiftPoint);
        mTnC = findViewById(R.id.mTnC);
        mRedeemPeriod = findViewById(R.id.mRedeemPeriod);
        mLogo2 = findViewById(R.id.mLogo2);
        mOutletName = findViewById(R.id.mOutletName);
        mOutletAddress = findViewById(R.id.mOutletAddress);
        mMore = findViewById(R.id.mMore);

        mRedeem = findViewById(R.id.mRedeem);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mName.setText(merchant.getCompanyName());

        String memberString = sharedPreferences.getString(getString(R.string.pref_member_info), "");
        Member member = new Gson().fromJson(memberString, Member.class);
        mBalPoint.setText(member.getBalancePoint());

        // The merchant logo is loaded twice, into the header (mLogo) and into the outlet section
        // (mLogo2), with the same placeholder and error drawable.
        Glide.with(this).load(merchant.getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_small)
                        .dontAnimate()
                        .error(R.drawable.loading_small)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mLogo);

        Glide.with(this).load(gift.getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_small)
                        .dontAnimate()
                        .error(R.drawable.loading_small)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mGiftImg);

        Glide.with(this).load(merchant.getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_small)
                        .dontAnimate()
                        .error(R.drawable.loading_small)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mLogo2);

        mGiftName.setText(gift.getGiftName());
        mGiftDesc.setText(gift.getDescription());
        mTotalRedeem.setText(getString(R.string._redeemed,gift.getTotalRedeemed()));
        mGiftPoint.setText(gift.getPointNeeded());
        mTnC.setText(gift.getTermsNConditions());

        // The redeem period shows only the gift's end date, formatted by CommonUtil.
        mRedeemPeriod.setText(CommonUtil.formatDate(gift.getEndDate()));

        // Only the first outlet is shown in full, so the outlet list must hold at least one entry.
        mOutletName.setText(outletList.get(0).getCompanyName());
        mOutletAddress.setText(outletList.get(0).getAddress() +", "+ outletList.get(0).getPostCode() + ", " + outletList.get(0).getCity());

        // The remaining outlets are counted for the view-more text; for example, 4 outlets give
        // "3", and a single outlet gives "0".
        int outletAmount = outletList.size() - 1;
        mMore.setText(getString(R.string.view_more_outlets, String.valueOf(outletAmount)));


        mRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission();
            }
        });
    }

    /**
     * Runtime camera permission exists from API 23 on; below that, permission is granted at
     * install, so the scan starts directly. When permission is missing, the answer comes back in
     * onRequestPermissionsResult under MY_CAMERA_REQUEST_CODE.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            } else {
                scanQr();
            }
        } else {
            scanQr();
        }
    }

    public void scanQr() {

        // ScanActivity serves as the capture screen, and only QR codes are accepted; enabling the
        // barcode image lets the scan result include a picture of the code.
        IntentIntegrator intentIntegrator = new IntentIntegrator(this).setCaptureActivity(ScanActivity.class);
        intentIntegrator.setDesiredBarcodeFormats(Collections.singleton("QR_CODE"));
        intentIntegrator.setBarcodeImageEnabled(true);
        // The redeem type "GIFT" plus the gift's name, ID and points needed travel as extras with
        // the scan intent.
        intentIntegrator.addExtra(getString(R.string.redeem_type), "GIFT");
        intentIntegrator.addExtra(getString(R.string.gift_name), gift.getGiftName());
        intentIntegrator.addExtra(getString(R.string.gift_id), gift.getGiftID());
        intentIntegrator.addExtra(getString(R.string.points_needed), gift.getPointNeeded());

        intentIntegrator.initiateScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled; any other code does nothing beyond the super
        // call.
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {
                // an interrupted request delivers no results
                if (grantResults.length == 0) {
                    return;
                }
                // Exactly one permission was requested, so the first result is the only one
                // checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Camera Permission", "Camera permission granted");
                    scanQr();
                } else {
                    Log.e("Camera Permission", "Camera permission denied");
                    // A denial shows a reminder and stays on this screen; the Redeem button asks again.
                    displayTitleAlertDialog(getString(R.string.deny_permission_warning), getString(R.string.gentle_reminder));
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; catching it still lets
            // super.onDestroy run.
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }


}
