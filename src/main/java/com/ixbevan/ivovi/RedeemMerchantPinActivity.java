/*
 * Collects a six-character merchant PIN and submits one redemption, either a cash amount or a
 * gift, for the merchant, gift, amount, user PIN and redeem type handed over in the starting
 * Intent. onCreate reads those extras and then setupViews fills the screen according to the redeem
 * type and shows a masked copy of the user PIN. The confirm button runs checkInput, which stores
 * the typed PIN in pinNo, and only then reqRedemption, which builds the request Bundle from stored
 * preferences and these fields. A returned Redemption is shown in a dialog that cannot be
 * cancelled, and its close button ends this screen and broadcasts the finish action.
 */
package com.ixbevan.ivovi;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class RedeemMerchantPinActivity extends BaseActivity {

    private TextView mName;
    private ImageView mLogo;
    private ImageView mBack;
    private TextView mBalPoint;
    private TextView mCashAmt;
    private LinearLayout mGiftLayout;
    private TextView mGiftName;
    private TextView mGiftPoint;
    private LinearLayout mCashLayout;
    private Button mConfirm;
    private EditText mPinNo;
    private TextView mUserPinNo;

    /**
     * Read on every path: balance, company name, logo and the merchant and device IDs sent in the
     * request.
     */
    private Merchant merchant;
    private SharedPreferences sharedPreferences;

    /**
     * Expected to be "CASH" or "GIFT"; it picks the visible layout, the request amount and giftId,
     * and the popup contents, while gift is read only on the GIFT branches.
     */
    private String redeemType;
    private Gift gift;

    private String amount;
    private String userPinNo;
    /**
     * Display-only masked copy built by convertPinForm; the unmasked userPinNo is what goes into
     * the request.
     */
    private String userPinSecret;
    /**
     * Assigned only by checkInput, so it holds the current field text only when reqRedemption runs
     * after a passing check.
     */
    private String pinNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_merchant_pin);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Parcelable extras are keyed by class name and string extras by string resources, so the
        // starting activity has to use the same keys.
        merchant = getIntent().getParcelableExtra(Merchant.class.getName());
        gift = getIntent().getParcelableExtra(Gift.class.getName());
        amount = getIntent().getStringExtra(getString(R.string.amount));
        userPinNo = getIntent().getStringExtra(getString(R.string.user_pin));
        redeemType = getIntent().getStringExtra(getString(R.string.redeem_type));

        setupViews();
    }

    private void setupViews() {
        mName = findViewById(R.id.mName);
        mLogo = findViewById(R.id.mLogo);
        mBack = findViewById(R.id.mBack);
        mBalPoint = findViewById(R.id.mBalPoint);
        mCashAmt = findViewById(R.id.mCashAmt);
        mConfirm = findViewById(R.id.mConfirm);
        mPinNo = findViewById(R.id.mPinNo);
        mUserPinNo = findViewById(R.id.mUserPinNo);
        mCashLayout = findViewById(R.id.mCashLayout);
        mGiftLayout = findViewById(R.id.mGiftLayout);
        mGiftName = findViewById(R.id.mGiftName);
        mGiftPoint = findViewById(R.id.mGiftPoint);

        mBalPoint.setText(merchant.getMemberBalPoint());
        mPinNo.requestFocus();

        // A value other than the two cases changes neither layout, leaving them as the layout file
        // defines.
        switch (redeemType) {
            case "CASH":
                mCashLayout.setVisibility(View.VISIBLE);
                mGiftLayout.setVisibility(View.GONE);
                mCashAmt.setText(getString(R.string.cash_redemption, amount));
                break;

            case "GIFT":
                mGiftLayout.setVisibility(View.VISIBLE);
                mCashLayout.setVisibility(View.GONE);
                mGiftName.setText(getString(R.string.item, gift.getGiftName(), gift.getGiftID()));
                mGiftPoint.setText(getString(R.string.points_needed, gift.getPointNeeded()));
                break;
        }

        // Must run before the next line, because userPinSecret stays null until convertPinForm
        // fills it.
        convertPinForm();
        mUserPinNo.setText(getString(R.string.your_pin, userPinSecret));

        mName.setText(merchant.getCompanyName());

        Glide.with(this).load(merchant.getImageUrl()).apply(new RequestOptions()
                .placeholder(R.drawable.loading_small)
                .dontAnimate().error(R.drawable.loading_small).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(mLogo);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reqRedemption relies on pinNo, which checkInput has just refreshed from the
                // field.
                if (checkInput()) {
                    reqRedemption();
                }
            }
        });
    }

    private void reqRedemption() {
        String mobileId;
        // When a preference is missing, the user name falls back to an empty string but mobileId
        // falls back to null.
        String userName = sharedPreferences.getString(getString(R.string.pref_email), "");

        mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle params = new Bundle();
        params.putString("mobileId", mobileId);
        params.putString("userName", userName);

        params.putString("merchantId", merchant.getMerchantID());
        params.putString("merchantDeviceId", merchant.getMerchantDeviceID());

        // For GIFT the "amount" parameter carries the gift's points needed, not a cash value.
        switch (redeemType) {
            case "CASH":
                params.putString("amount", amount);
                break;

            case "GIFT":
                params.putString("amount", gift.getPointNeeded());
                break;
        }

        params.putString("redemptionPIN", userPinNo);
        params.putString("merchantPIN", pinNo);

        // CASH sends a single space as giftId, and GIFT sends the chosen gift's ID.
        switch (redeemType) {
            case "CASH":
                params.putString("redemptionType", "CASH");
                params.putString("giftId", " ");
                break;

            case "GIFT":
                params.putString("redemptionType", "GIFT");
                params.putString("giftId", gift.getGiftID());
                break;
        }

        QueryService.processRequest(QueryService.QUERY_REDEMPTION, this, params, true, false);
    }

    /**
     * Public entry for a returned Redemption; it only hands the data to the success popup.
     */
    public void processRedemptionReturnData(Redemption data) {
        displaySuccessPopup(data);
    }

    /**
     * Public entry for an error message, which is shown in the base activity's error dialog.
     */
    public void processResultError(String errMsg) {
        displayErrorAlertDialog(errMsg);
    }

    private void displaySuccessPopup(Redemption data) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_redeem_success_popup);
        // With cancelling off, back and outside taps do not close it, so the close button, which
        // also finishes and broadcasts, is the only way out.
        dialog.setCancelable(false);

        TextView mGift = dialog.findViewById(R.id.mGift);
        TextView mGiftName = dialog.findViewById(R.id.mGiftName);
        TextView mPointRedeem = dialog.findViewById(R.id.mPointRedeem);
        TextView mBalPoint = dialog.findViewById(R.id.mBalPoint);
        TextView mBalCash = dialog.findViewById(R.id.mBalCash);
        TextView mDate = dialog.findViewById(R.id.mDate);
        TextView mOutlet = dialog.findViewById(R.id.mOutlet);
        TextView mRedeemID = dialog.findViewById(R.id.mRedeemID);
        LinearLayout mGiftNameLayout = dialog.findViewById(R.id.mGiftNameLayout);
        Button mClose = dialog.findViewById(R.id.mClose);

        // CASH puts the redeemed cash in mGift and shows the gift-name row; GIFT puts the locally
        // held gift's name in mGift and hides that row.
        switch (redeemType) {
            case "CASH":
                mGiftNameLayout.setVisibility(View.VISIBLE);
                mGift.setText(getString(R.string.RM_, data.getRedeemedCash()));
                break;

            case "GIFT":
                mGiftNameLayout.setVisibility(View.GONE);
                mGift.setText(gift.getGiftName());
                break;
        }

        mRedeemID.setText(data.getRedeemID());
        // Gift name, points, balances and date come from the server reply; the outlet name comes
        // from the local merchant.
        mGiftName.setText(data.getGiftName());
        mOutlet.setText(merchant.getCompanyName());
        mPointRedeem.setText(getString(R.string.open_bracket, data.getRedeemedPoint()));
        mBalCash.setText(getString(R.string.amount, data.getBalanceCash()));
        mBalPoint.setText(getString(R.string.open_bracket, data.getBalancePoint()));
        mDate.setText(data.getServerDate());

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
                // Any receiver registered for this action finishes too, such as
                // RedeemSingleMerchantActivity, so the whole redemption chain closes.
                Intent finishRedeem = new Intent(getString(R.string.action_finish));
                sendBroadcast(finishRedeem);
            }
        });

        dialog.show();

        // The window is sized after show(), stretching the dialog to full width with height fitted
        // to its content.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Masks every character of the user PIN for display
    private void convertPinForm() {
        // The regex "." matches each character that is not a line terminator, so "1234" becomes
        // "****" with the length kept.
        userPinSecret = userPinNo.replaceAll(".", "*");
    }

    /**
     * An empty field gets the blank-PIN error; otherwise any length other than 6 gets the length
     * error, so only one error is set, and the characters themselves are not checked; for example
     * "12345" sets the length error and returns false.
     */
    private boolean checkInput() {
        boolean isValid = true;
        pinNo = mPinNo.getText().toString();

        if (pinNo.length() == 0) {
            mPinNo.setError(getString(R.string.err_blank_pin));
            isValid = false;
        }

        if (isValid && pinNo.length() != 6) {
            mPinNo.setError(getString(R.string.err_wrong_pin_length));
            isValid = false;
        }

        return isValid;
    }
}
