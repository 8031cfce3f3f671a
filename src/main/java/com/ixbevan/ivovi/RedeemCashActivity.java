/*
 * Lets a member enter a cash amount to redeem at a merchant passed in the launching intent. The
 * amount is checked against the member's cash balance, then the merchant, the normalised amount
 * and the type CASH are passed to RedeemUserPinActivity. A broadcast with the finish action closes
 * this screen, so a later step in the flow can dismiss it. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.ixbevan.ivovi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Gift;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.utils.CommonUtil;

import faranjit.currency.edittext.CurrencyEditText;

import java.math.BigDecimal;
import java.text.ParseException;

public class RedeemCashActivity extends BaseActivity {

    private SharedPreferences sharedPreferences;
    private TextView mName, mBalCash, mBalPoint;
    private ImageView mLogo, mBack;
    private CurrencyEditText mAmount;
    private Button mRedeem;

    private Merchant merchant;
    private Gift gift;
    private BroadcastReceiver broadcastReceiver;
    private String amount, merchantCode, redeemType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_cash);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The merchant must be present under its class name; setupViews dereferences it at once.
        merchant = getIntent().getParcelableExtra(Merchant.class.getName());

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(getString(R.string.action_finish))) {
                    finish();
                }
            }
        };
        // The filter matches only the finish action, so onReceive sees no other broadcasts.
        registerReceiver(broadcastReceiver, new IntentFilter(getString(R.string.action_finish)));

        setupViews();
    }

    private void setupViews() {
        mName = findViewById(R.id.mName);
        mLogo = findViewById(R.id.mLogo);
        mAmount = findViewById(R.id.mAmount);
        mRedeem = findViewById(R.id.mRedeem);
        mBack = findViewById(R.id.mBack);
        mBalCash = findViewById(R.id.mBalCash);
        mBalPoint = findViewById(R.id.mBalPoint);

        // Places the cursor after any prefilled text so typing appends to it.
        mAmount.setSelection(mAmount.getText().length());

        mName.setText(merchant.getCompanyName());
        mBalPoint.setText(merchant.getMemberBalPoint());
        Glide.with(this).load(merchant.getImageUrl())
                .apply(new RequestOptions().placeholder(R.drawable.loading_small)
                        .dontAnimate()
                        .error(R.drawable.loading_small)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                )
                .into(mLogo);
        mBalCash.setText(getString(R.string.bal_cash, merchant.getMemberBalCash()));

        mRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInput stores the normalised amount in this.amount as a side effect, so that
                // value is only read after it returns true.
                if (checkInput()) {
                    Intent intent = new Intent(RedeemCashActivity.this, RedeemUserPinActivity.class);
                    intent.putExtra(Merchant.class.getName(), merchant);
                    intent.putExtra(getString(R.string.amount), amount);
                    intent.putExtra(getString(R.string.redeem_type), "CASH");
                    startActivity(intent);
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Each check runs only if the earlier ones passed, so at most one error is shown. Example with
     * a cash balance of 50.00: empty input fails, 0 or 0.00 fails as invalid, 60 fails as
     * insufficient, and 20 passes.
     */
    private boolean checkInput(){
        boolean inputOk = true;

        this.amount = mAmount.getText().toString();

        if(amount.length() == 0) {
            inputOk = false;
            mAmount.setError(getString(R.string.blank_receipt_amount));
        }

        if(inputOk) {
            try {
                // The raw text may contain currency formatting, so the parsed double is
                // re-rendered as a plain decimal string that BigDecimal can read.
                this.amount = CommonUtil.formatBigDecimalDisplay(String.valueOf(mAmount.getCurrencyDouble()));

            } catch (ParseException e) {
                e.printStackTrace();
                inputOk = false;
                mAmount.setError(getString(R.string.err_invalid_amount));

            }
        }


        // A lone decimal point is rejected here, before it can reach the BigDecimal constructor
        // below.
        if(inputOk && amount.equalsIgnoreCase(".")) {
            inputOk = false;
            mAmount.setError(getString(R.string.err_invalid_amount));
        }

        if(inputOk) {
            BigDecimal amountD = new BigDecimal(amount);
            // The merchant's cash balance must be a numeric string, or this constructor throws.
            BigDecimal balAmountD = new BigDecimal(merchant.getMemberBalCash());

            // compareTo ignores scale, so 0.00 is caught here as equal to zero.
            if(amountD.compareTo(BigDecimal.ZERO) == 0) {
                inputOk = false;
                mAmount.setError(getString(R.string.err_invalid_amount));
            } else if(amountD.compareTo(balAmountD) > 0) {
                inputOk = false;
                mAmount.setError(getString(R.string.err_insufficient_balance));
            }
        }

        return inputOk;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the call is guarded and
        // super.onDestroy still runs.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
