/*
 * Turns a merchant code from the starting Intent into a merchant and its gift list, then sends the
 * user straight to cash redemption, into the gift PIN flow, or to a merchant screen offering both.
 * onCreate registers a receiver for the finish action and starts the redemption inquiry.
 * processRedemptionInquiryReturnData stores the merchant and requests the gift list by its HQ ID.
 * processMerchantGiftListReturnData stores the list and routes on redeemType. No content view is
 * set until setupViews, so the screen has no layout until both requests have come back.
 */
package com.ixbevan.ivovi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Gift;
import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.services.QueryService;
import com.google.gson.Gson;

import java.util.ArrayList;

public class RedeemSingleMerchantActivity extends BaseActivity {

    /**
     * Sent unchanged as the "enData" parameter of the inquiry request.
     */
    private String merchantCode;
    private TextView mName;
    private ImageView mLogo;
    private TextView mBalPoint;
    private Button mRedeemCash;
    private ImageView mBack;
    private LinearLayout mCashLayout;
    private RecyclerView mGiftList;

    private String redeemType;
    private Gift gift;
    /**
     * Null until the inquiry returns; the gift-list request, setupViews and both next screens
     * depend on it.
     */
    private Merchant merchant;

    private SharedPreferences sharedPreferences;

    /**
     * Must be set before setupViews, which hands it to the adapter.
     */
    private ArrayList<Gift> giftList;

    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        merchantCode = getIntent().getStringExtra(getString(R.string.merchant_code));
        gift = getIntent().getParcelableExtra(Gift.class.getName());
        redeemType = getIntent().getStringExtra(getString(R.string.redeem_type));
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Closes this screen when the finish action arrives, which RedeemMerchantPinActivity
        // broadcasts from its success popup.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equalsIgnoreCase(getString(R.string.action_finish))) {
                    finish();
                }
            }
        };

        IntentFilter finishRedeem = new IntentFilter(getString(R.string.action_finish));
        // Registered here and unregistered in onDestroy, so it is active for this activity's whole
        // life.
        registerReceiver(broadcastReceiver, finishRedeem);

        // Only the inquiry starts here; the layout is set later in setupViews.
        reqRedemptionInquiry();
    }

    /**
     * isNeedCash shows the cash section and wires its button; false hides that section.
     */
    private void setupViews(boolean isNeedCash) {
        setContentView(R.layout.activity_redeem_single_merchant);

        mName = findViewById(R.id.mName);
        mLogo = findViewById(R.id.mLogo);
        mBalPoint = findViewById(R.id.mBalPoint);
        mRedeemCash = findViewById(R.id.mRedeemCash);
        mBack = findViewById(R.id.mBack);
        mCashLayout = findViewById(R.id.mCashLayout);
        mGiftList = findViewById(R.id.mGiftList);

        mName.setText(merchant.getCompanyName());

        Gson gson = new Gson();
        String memberInfo = sharedPreferences.getString(getString(R.string.pref_member_info), "");
        // The displayed balance comes from the Member JSON kept in preferences, not from the
        // merchant reply.
        Member member = gson.fromJson(memberInfo, Member.class);

        mBalPoint.setText(member.getBalancePoint());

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

        if (isNeedCash) {
            mCashLayout.setVisibility(View.VISIBLE);

            mRedeemCash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike goNextToCash, this keeps the screen open, so back returns to the
                    // merchant page.
                    Intent redeemCashIntent = new Intent(RedeemSingleMerchantActivity.this, RedeemCashActivity.class);
                    redeemCashIntent.putExtra(Merchant.class.getName(), merchant);
                    startActivity(redeemCashIntent);
                }
            });

        } else {
            mCashLayout.setVisibility(View.GONE);
        }

        // Gifts are laid out two per row.
        mGiftList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        CardViewAdapter adapter = new CardViewAdapter(giftList);
        mGiftList.setAdapter(adapter);
    }

    private void reqRedemptionInquiry() {
        String mobileId;
        String userName = sharedPreferences.getString(getString(R.string.pref_email), "");

        mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle params = new Bundle();
        params.putString("mobileId", mobileId);
        params.putString("userName", userName);
        params.putString("enData", merchantCode);

        QueryService.processRequest(QueryService.QUERY_REDEMPTION_INQUIRY, this, params, false, false);
    }

    /**
     * Chains the second request, which needs the merchant's HQ ID from this reply.
     */
    public void processRedemptionInquiryReturnData(Merchant data) {
        merchant = data;
        reqMerchantGiftList();
    }

    private void reqMerchantGiftList() {
        String mobileId;
        String userName = sharedPreferences.getString(getString(R.string.pref_email), "");

        mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle params = new Bundle();
        params.putString("mobileId", mobileId);
        params.putString("userName", userName);
        params.putString("merchantHQId", merchant.getMerchantHQID());

        QueryService.processRequest(QueryService.QUERY_MERCHANT_GIFT_LIST, this, params, false, false);
    }

    /**
     * The list is stored for the adapter first. "GIFT" shows the merchant's gift grid behind the
     * PIN screen. A redeem type other than "CASH" or "GIFT" leads to neither screen and shows the
     * merchant with its cash button and gift grid.
     */
    public void processMerchantGiftListReturnData(ArrayList<Gift> data) {
        this.giftList = data;

        switch (redeemType) {
            // Goes straight to cash redemption without ever inflating this screen's views.
            case "CASH":
                goNextToCash();
                break;

            case "GIFT":
                setupViews(false);
                goNextToGift();
                break;

            // The default branch also covers any redeem type that is not one of the two cases.
            default:
                setupViews(true);
                break;
        }
    }

    /**
     * Finishes after starting the next screen, so back does not return to this blank activity.
     */
    private void goNextToCash() {
        Intent intent = new Intent(this, RedeemCashActivity.class);
        intent.putExtra(Merchant.class.getName(), merchant);
        startActivity(intent);

        finish();
    }

    /**
     * Does not finish, so this screen stays below the next one until the finish broadcast closes
     * it.
     */
    private void goNextToGift() {
        Intent intent = new Intent(this, RedeemUserPinActivity.class);
        intent.putExtra(Merchant.class.getName(), merchant);
        intent.putExtra(Gift.class.getName(), gift);
        intent.putExtra(getString(R.string.redeem_type), redeemType);
        startActivity(intent);
    }

    /**
     * Holds a raw ArrayList, so each element is cast to Gift when bound; a non-Gift element would
     * throw ClassCastException there.
     */
    public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

        private ArrayList mDataset;

        public CardViewAdapter(ArrayList data) {
            mDataset = data;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mGiftImg;
            private TextView mGiftName;
            private TextView mGiftPoint;
            private TextView mTotalRedeem;

            public ViewHolder(View itemView) {
                super(itemView);
                mGiftImg = itemView.findViewById(R.id.mGiftImg);
                mGiftName = itemView.findViewById(R.id.mGiftName);
                mGiftPoint = itemView.findViewById(R.id.mGiftPoint);
                mTotalRedeem = itemView.findViewById(R.id.mTotalRedeem);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_redeem_single_merchant_gift_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Gift dataPosition = (Gift) mDataset.get(position);

            Glide.with(RedeemSingleMerchantActivity.this).load(dataPosition.getImageUrl()).apply(new RequestOptions()
                    .placeholder(R.drawable.loading_small)
                    .dontAnimate().error(R.drawable.loading_small).fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(holder.mGiftImg);

            holder.mGiftName.setText(dataPosition.getGiftName());
            holder.mGiftPoint.setText(dataPosition.getPointNeeded());
            // Shows the gift's total redeemed count through the _redeemed format string.
            holder.mTotalRedeem.setText(getString(R.string._redeemed, dataPosition.getTotalRedeemed()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the chosen gift and forces redeemType to "GIFT" before goNextToGift
                    // reads both, so a tap on the default screen also enters the gift flow.
                    gift = dataPosition;
                    redeemType = "GIFT";
                    goNextToGift();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the same list object given to the constructor, which is the activity's
            // giftList.
            return mDataset.size();
        }
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is printed rather than rethrown, so super.onDestroy
        // still runs.
        try {
            if (broadcastReceiver != null) {
                this.unregisterReceiver(broadcastReceiver);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }
}
