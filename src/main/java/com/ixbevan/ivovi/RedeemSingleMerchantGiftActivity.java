/*
 * Shows one merchant's redeemable gifts as a two-column card grid and opens the details screen for
 * the gift that is tapped. onCreate reads the Merchant from the launching intent, registers a
 * receiver for the finish action and sends the gift-list request through QueryService. The header
 * views and the grid are built only when processMerchantGiftListReturnData receives the list. The
 * merchant field feeds both the request (its HQ ID) and the header (its name and logo), so it must
 * be set before either one runs.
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
import android.widget.ImageView;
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

public class RedeemSingleMerchantGiftActivity extends BaseActivity {
    private SharedPreferences sharedPreferences;
    private Merchant merchant;

    private RecyclerView mGiftList;
    private TextView mName,mBalPoint;
    private ImageView mLogo,mBack;

    private BroadcastReceiver broadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_single_merchant_gift);

        //shared preferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The Merchant extra is stored under its class name as the key, so the launching screen
        // must use that same key; reqMerchantGiftList and setupViews both dereference this field.
        merchant = getIntent().getParcelableExtra(Merchant.class.getName());


        // The details screen registers the same finish action, so one broadcast of it closes both
        // screens.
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

        // No view is touched here; the screen stays unbound until the list result arrives.
        reqMerchantGiftList();
    }

    /**
     * This runs from processMerchantGiftListReturnData, not from onCreate, so the view lookups and
     * header text wait for a result; each call finds the views again and re-reads the member.
     */
    private void setupViews() {
        //list
        mGiftList = findViewById(R.id.mGiftList);

        mName = findViewById(R.id.mName);
        mLogo = findViewById(R.id.mLogo);
        mBack = findViewById(R.id.mBack);
        mBalPoint = findViewById(R.id.mBalPoint);

        // The balance comes from the member JSON cached in preferences, not from the gift-list
        // reply, so it shows whatever was last stored there.
        String memberString = sharedPreferences.getString(getString(R.string.pref_member_info), "");
        Member member = new Gson().fromJson(memberString, Member.class);
        mBalPoint.setText(member.getBalancePoint());

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mName.setText(merchant.getCompanyName());
        Glide.with(this).load(merchant.getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_small)
                        .dontAnimate()
                        .error(R.drawable.loading_small)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mLogo);
    }

    private void reqMerchantGiftList() {
        // The email is sent as the user name and falls back to "", while the token falls back to
        // null, so a missing token goes out as a null mobileId.
        String userName = sharedPreferences.getString(getString(R.string.pref_email), "");
        String mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId",mobileId);
        bundle.putString("userName",userName);
        bundle.putString("merchantHQId",merchant.getMerchantHQID());

        QueryService.processRequest(QueryService.QUERY_MERCHANT_GIFT_LIST, this, bundle, true,false);
    }

    /**
     * The header is built first, then the grid; for example, 5 gifts lay out as 3 rows, and the
     * last row holds a single card. Each call creates a new adapter that replaces any earlier
     * list.
     */
    public void processMerchantGiftListReturnData(ArrayList<Gift> giftList) {
        setupViews();

        mGiftList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        CardViewAdapter adapter = new CardViewAdapter(giftList);
        mGiftList.setAdapter(adapter);

    }

    /**
     * Binds gifts to card views; the dataset is a raw list held by reference, so each item is cast
     * when it is bound.
     */
    public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

        private ArrayList mDataset;
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView mGiftImg;
            private TextView mGiftName,mGiftPoint,mTotalRedeem;

            public ViewHolder(View v) {
                super(v);

                mGiftImg = v.findViewById(R.id.mGiftImg);
                mGiftName = v.findViewById(R.id.mGiftName);
                mGiftPoint = v.findViewById(R.id.mGiftPoint);
                mTotalRedeem = v.findViewById(R.id.mTotalRedeem);
            }
        }

        public CardViewAdapter(ArrayList myDataset) {
            mDataset = myDataset;
        }

        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_redeem_single_merchant_gift_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Every element must be a Gift, or this cast throws ClassCastException during binding.
            final Gift gift = (Gift) mDataset.get(position);

            Glide.with(RedeemSingleMerchantGiftActivity.this).load(gift.getImageUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.loading_small)
                            .dontAnimate()
                            .error(R.drawable.loading_small)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(holder.mGiftImg);

            holder.mGiftName.setText(gift.getGiftName());
            holder.mGiftPoint.setText(gift.getPointNeeded());
            // The redeemed total fills the placeholder in the _redeemed string resource.
            holder.mTotalRedeem.setText(getString(R.string._redeemed,gift.getTotalRedeemed()));

            // A tap passes only the gift ID, under the gift_id key that the details screen reads
            // back; that screen then fetches the rest itself.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RedeemSingleMerchantGiftActivity.this, RedeemSingleMerchantGiftDetailsActivity.class);
                    intent.putExtra(getString(R.string.gift_id), gift.getGiftID());
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() { return mDataset.size(); }

    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, and the try keeps
        // super.onDestroy reachable in that case.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
