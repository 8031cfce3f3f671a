/*
 * Takes a six-character user PIN and then a merchant PIN, and sends both to QueryService as a
 * redemption request for a cash amount or a gift. onCreate reads the merchant, amount, redeem type
 * and gift from the launching intent and registers a receiver for the finish action. setupViews
 * fills the summary and wires the two confirm buttons. The two PIN panels show one at a time, and
 * the check methods store each PIN in a field that reqRedemption reads. The service replies
 * through processRedemptionReturnData, processWrongUserPIN or processWrongMerchantPIN; closing the
 * success popup finishes and broadcasts the finish action.
 */
package com.ixbevan.ivovi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Gift;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.model.Redemption;
import com.ixbevan.ivovi.services.QueryService;

public class RedeemUserPinActivity extends BaseActivity {

    private TextView mBalPoint, mGiftPoint, mGiftName, mName, mCashAmt;
    private ImageView mLogo, mBack;
    private Button mUserConfirm, mMerchantConfirm;
    private Merchant merchant;
    private LinearLayout mUserPinLayout, mMerchantPinLayout, mCashLayout, mGiftLayout;
    private EditText mUserPinNo, mMerchantPinNo;
    private String userPinNo, merchantPinNo, amount, redeemType;
    private SharedPreferences sharedPreferences;
    private Gift gift;
    /**
     * Set only by processWrongUserPIN. Once true, confirming the user PIN sends the request at
     * once, reusing merchantPinNo from the earlier attempt instead of showing the merchant panel
     * again.
     */
    private boolean hasMerchantPIN = false;
    /**
     * Held in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_user_pin);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Extras are keyed by class name and string resources, so the keys must match those the
        // launching activity used; ScanActivity puts the merchant and gift under their class
        // names.
        merchant = getIntent().getParcelableExtra(Merchant.class.getName());
        amount = getIntent().getStringExtra(getString(R.string.amount));
        redeemType = getIntent().getStringExtra(getString(R.string.redeem_type));
        gift = getIntent().getParcelableExtra(Gift.class.getName());

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is compared case-insensitively; any broadcast carrying the finish
                // action, including the one this activity sends from its success popup, closes
                // this screen.
                if (intent.getAction().equalsIgnoreCase(getString(R.string.action_finish))) {
                    finish();
                }
            }
        };
        // Registered for the activity's lifetime and removed in onDestroy; without that removal
        // the receiver would outlive the activity.
        registerReceiver(broadcastReceiver, new IntentFilter(getString(R.string.action_finish)));


        setupViews();
    }

    private void setupViews() {
        mName = findViewById(R.id.mName);
        mLogo = findViewById(R.id.mLogo);
        mBalPoint = findViewById(R.id.mBalPoint);
        mBack = findViewById(R.id.mBack);
        mCashAmt = findViewById(R.id.mCashAmt);
        mUserConfirm = findViewById(R.id.mUserConfirm);
        mUserPinNo = findViewById(R.id.mUserPinNo);
        mMerchantConfirm = findViewById(R.id.mMerchantConfirm);
        mMerchantPinNo = findViewById(R.id.mMerchantPinNo);
        mCashLayout = findViewById(R.id.mCashLayout);
        mGiftLayout = findViewById(R.id.mGiftLayout);
        mGiftName = findViewById(R.id.mGiftName);
        mGiftPoint = findViewById(R.id.mGiftPoint);
        mUserPinLayout = findViewById(R.id.mUserPinLayout);
        mMerchantPinLayout = findViewById(R.id.mMerchantPinLayout);

        // The user PIN panel is the one shown first, so the cursor starts in its field.
        mUserPinNo.requestFocus();

        // The merchant PIN panel stays hidden until the user PIN passes checkUserInput.
        mMerchantPinLayout.setVisibility(View.GONE);
        mBalPoint.setText(merchant.getMemberBalPoint());

        // redeemType is expected to be "CASH" or "GIFT". For any other value neither branch runs,
        // and both layouts keep the visibility set in the layout file.
        switch (redeemType) {
            case "CASH":
                mCashLayout.setVisibility(View.VISIBLE);
                mGiftLayout.setVisibility(View.GONE);
                // The cash amount string from the intent is inserted into the cash_redemption
                // format string.
                mCashAmt.setText(getString(R.string.cash_redemption, amount));
                break;
            case "GIFT":
                mGiftLayout.setVisibility(View.VISIBLE);
                mCashLayout.setVisibility(View.GONE);
                // For a gift, the name, the ID and the points needed are shown, all taken from the
                // Gift extra.
                mGiftName.setText(getString(R.string.item, gift.getGiftName(), gift.getGiftID()));
                mGiftPoint.setText(getString(R.string.points_needed, gift.getPointNeeded()));
                break;
        }

        mName.setText(merchant.getCompanyName());

        // Glide loads the merchant logo, fitted to center. The loading drawable serves both as the
        // placeholder and as the error image, so a failed load still shows it.
        Glide.with(this).load(merchant.getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_small)
                        .dontAnimate()
                        .error(R.drawable.loading_small)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mLogo);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUserConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check leaves the panel unchanged and shows the error on the field.
                if (checkUserInput()) {
                    // On the first pass the flow moves to the merchant panel. After a
                    // wrong-user-PIN reply the merchant PIN is already held, so the request goes
                    // straight out.
                    if (!hasMerchantPIN) {
                        mUserPinLayout.setVisibility(View.GONE);
                        mMerchantPinLayout.setVisibility(View.VISIBLE);
                    } else {
                        reqRedemption();
                    }

                }
            }
        });

        mMerchantConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkMerchantInput()) {
                    reqRedemption();
                }
            }
        });
    }

    /**
     * Stores the field text in userPinNo even when it is invalid, and reqRedemption reads that
     * field. An empty text gets the blank-PIN error and any other length than 6 gets the length
     * error; for example "12345" fails. Only the length is checked.
     */
    private boolean checkUserInput() {
        boolean check = true;
        userPinNo = mUserPinNo.getText().toString();
        if (userPinNo.length() == 0) {
            check = false;
            mUserPinNo.setError(getString(R.string.err_blank_pin));
        }

        // The check && guard makes a blank field show only the blank-PIN error, not both errors.
        if (check && userPinNo.length() != 6) {
            check = false;
            mUserPinNo.setError(getString(R.string.err_wrong_pin_length));
        }

        return check;
    }

    /**
     * Applies the same empty and length rules to the merchant field and stores the text in
     * merchantPinNo.
     */
    private boolean checkMerchantInput() {
        boolean check = true;
        merchantPinNo = mMerchantPinNo.getText().toString();
        if (merchantPinNo.length() == 0) {
            check = false;
            mMerchantPinNo.setError(getString(R.string.err_blank_pin));
        }

        if (check && merchantPinNo.length() != 6) {
            check = false;
            mMerchantPinNo.setError(getString(R.string.err_wrong_pin_length));
        }

        return check;
    }

    /**
     * Builds the request from the stored email and token and the two PINs captured by the check
     * methods. The email defaults to "" and the token defaults to null if it was never saved.
     */
    private void reqRedemption() {
        String email = sharedPreferences.getString(getString(R.string.pref_email), "");
        String token = sharedPreferences.getString(getString(R.string.pref_token), null);
        Bundle bundle = new Bundle();
        bundle.putString("mobileId", token);
        bundle.putString("userName", email);
        bundle.putString("merchantId", merchant.getMerchantID());
        bundle.putString("merchantDeviceId", merchant.getMerchantDeviceID());

        // For CASH the amount sent is the amount string from the intent. For GIFT it is the gift's
        // points needed.
        switch (redeemType) {
            case "CASH":
                bundle.putString("amount", amount);
                break;
            case "GIFT":
                bundle.putString("amount", gift.getPointNeeded());
                break;
        }

        bundle.putString("redemptionPIN", userPinNo);
        bundle.putString("merchantPIN", merchantPinNo);

        switch (redeemType) {
            case "CASH":
                bundle.putString("redemptionType", "CASH");
                // A cash redemption sends a single space as giftId rather than leaving the key
                // out.
                bundle.putString("giftId", " ");
                break;
            case "GIFT":
                bundle.putString("redemptionType", "GIFT");
                bundle.putString("giftId", gift.getGiftID());
                break;
        }


        // 21: redemption request
        QueryService.processRequest(QueryService.QUERY_REDEMPTION, this, bundle, true, false);
    }

    /**
     * Called by the service after a successful redemption reply and shows the receipt popup.
     */
    public void processRedemptionReturnData(Redemption redemption) {
        displaySuccessPopup(redemption);
    }

    /**
     * Goes back to the user panel with the user field cleared and the previous merchant PIN put
     * back. It sets hasMerchantPIN so the next valid user PIN resends at once.
     */
    public void processWrongUserPIN() {
        mUserPinLayout.setVisibility(View.VISIBLE);
        mMerchantPinLayout.setVisibility(View.GONE);
        hasMerchantPIN = true;
        mUserPinNo.setText("");
        mMerchantPinNo.setText(merchantPinNo);
    }

    /**
     * Keeps the user PIN text and clears the merchant field. hasMerchantPIN is left as it is, and
     * the next merchant confirm resends once checkMerchantInput passes.
     */
    public void processWrongMerchantPIN() {
        mUserPinLayout.setVisibility(View.GONE);
        mMerchantPinLayout.setVisibility(View.VISIBLE);
        mUserPinNo.setText(userPinNo);
        mMerchantPinNo.setText("");
    }

    /**
     * Not cancelable, so Close is the only way out. The text values come from the server's
     * Redemption reply, and the merchant name and gift name come from this activity's own extras.
     */
    private void displaySuccessPopup(Redemption redemption) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_redeem_success_popup);
        dialog.setCancelable(false);

        TextView mGift = dialog.findViewById(R.id.mGift), mGiftName = dialog.findViewById(R.id.mGiftName),
                mPointRedeem = dialog.findViewById(R.id.mPointRedeem), mBalPoint = dialog.findViewById(R.id.mBalPoint),
                mBalCash = dialog.findViewById(R.id.mBalCash), mDate = dialog.findViewById(R.id.mDate);
        TextView mOutlet = dialog.findViewById(R.id.mOutlet), mRedeemID = dialog.findViewById(R.id.mRedeemID);

        LinearLayout mGiftNameLayout = dialog.findViewById(R.id.mGiftNameLayout);
        Button mClose = dialog.findViewById(R.id.mClose);

        switch (redeemType) {
            case "CASH":
                // CASH shows the gift-name row and the redeemed cash through the RM_ format. GIFT
                // hides that row and shows the gift name from the intent instead.
                mGiftNameLayout.setVisibility(View.VISIBLE);
                mGift.setText(getString(R.string.RM_, redemption.getRedeemedCash()));
                break;
            case "GIFT":
                mGiftNameLayout.setVisibility(View.GONE);
                mGift.setText(gift.getGiftName());
                break;
        }

        mRedeemID.setText(redemption.getRedeemID());

        mGiftName.setText(redemption.getGiftName());
        mOutlet.setText(merchant.getCompanyName());
        // The redeemed and balance points both go through the open_bracket format string.
        mPointRedeem.setText(getString(R.string.open_bracket, redemption.getRedeemedPoint()));
        mBalCash.setText(getString(R.string.amount, redemption.getBalanceCash()));
        mBalPoint.setText(getString(R.string.open_bracket, redemption.getBalancePoint()));
        mDate.setText(redemption.getServerDate());

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss, refresh the wallet, finish this activity, then broadcast the finish
                // action.
                dialog.dismiss();
                MyWalletFragment.refreshFragment();
                finish();

                Intent intent = new Intent(getString(R.string.action_finish));
                sendBroadcast(intent);
            }
        });

        dialog.show();
        // Set after show() so the dialog spans the full screen width with its height fitting the
        // content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered. Any exception is printed,
        // and super.onDestroy still runs.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        super.onDestroy();
    }
}
