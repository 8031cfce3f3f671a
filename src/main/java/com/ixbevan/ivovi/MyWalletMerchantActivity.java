/*
 * Shows one merchant's wallet for the signed-in member: a header with the merchant name, logo and
 * point balance, above two swipeable tabs that list point-earning receipts and redemptions.
 * Loading runs as a strict chain. onCreate reads the MemberPoint extra and requests the approved
 * log. That return handler builds the reward fragment and requests the redeem log, and the redeem
 * handler builds the redeem fragment before calling setupViews. So every view except the shimmer
 * container is looked up only after both replies, and pull-to-refresh reruns the whole chain and
 * rebuilds the pager each time.
 */
package com.ixbevan.ivovi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.MemberPoint;
import com.ixbevan.ivovi.model.Receipt;
import com.ixbevan.ivovi.model.Redemption;
import com.ixbevan.ivovi.services.QueryService;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class MyWalletMerchantActivity extends BaseActivity {

    private SharedPreferences sharedPreferences;

    private MemberPoint memberPoint;

    private ImageView mBack;
    private TextView mTitle;
    private SwipeRefreshLayout mSwipeContainer;
    private TextView mBalPoint;
    private ImageView mLogo;
    private ViewPager viewPager;
    private ShimmerFrameLayout mShimmerViewContainer;

    /**
     * These first instances carry no arguments, and each is replaced by a return handler before
     * setupViews builds the pager. That matters because both fragments read their list from
     * getArguments in onCreate.
     */
    private MyWalletRedeemFragment myWalletRedeemFragment = new MyWalletRedeemFragment();
    private MyWalletRewardFragment myWalletRewardFragment = new MyWalletRewardFragment();

    private static Activity activity;
    private static Context context;

    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_my_wallet_merchant);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The MemberPoint is keyed by its class name, and setupViews and both requests read from
        // it, so the activity needs this extra.
        memberPoint = getIntent().getParcelableExtra(MemberPoint.class.getName());

        reqGetApprovedLog();
    }

    //region *** View Creation ***

    private void setupViews()
    {
        mTitle = findViewById(R.id.mTitle);
        mBack = findViewById(R.id.mBack);
        mLogo = findViewById(R.id.mLogo);
        mBalPoint = findViewById(R.id.mBalPoint);
        mSwipeContainer = findViewById(R.id.mSwipeContainer);

        mTitle.setText(memberPoint.getCompanyName());

        Glide
                .with(this)
                .load(memberPoint.getImageUrl())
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

        mBalPoint.setText(memberPoint.getBalancePoint());

        viewPager = findViewById(R.id.viewPager);

        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        mShimmerViewContainer.setVisibility(View.GONE);

        // getItem reads the fragment fields when it is called, so it gets the instances made by
        // the two return handlers. A state adapter drops the fragments of the previous pager, so
        // a refresh shows the new ones.
        FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position){
                    case 1: return myWalletRedeemFragment;
                    case 0:
                    default: return myWalletRewardFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        // The adapter is set before the tabs are linked, because setupWithViewPager builds its
        // tabs from the adapter's count.
        viewPager.setAdapter(pagerAdapter);

        // Disable pull-to-refresh while the pager is being swiped
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSwipeContainer.setEnabled(false);
                if (event.getAction() == MotionEvent.ACTION_UP ){
                    mSwipeContainer.setEnabled(true);
                }

                // Returning false leaves the event unconsumed, so the pager still receives and
                // handles the swipe.
                return false;
            }
        });

        // With two pages and a limit of one, both fragments stay attached while the other tab is
        // shown.
        viewPager.setOffscreenPageLimit(1);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // The adapter's count of two guarantees that tabs 0 and 1 exist; tab 0 is the reward list
        // and tab 1 the redeem list, matching getItem.
        tabLayout.getTabAt(0).setText(R.string.collect_positive);
        tabLayout.getTabAt(1).setText(R.string.redeem_negative);

        viewPager.setCurrentItem(0);

        swipeRefreshListener =  new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This runs the full request chain, so a completed refresh calls setupViews again
                // and rebuilds the pager, tabs and listeners.
                reqGetApprovedLog();
                // The spinner is cleared after a fixed 1000 ms, whether or not the replies have
                // arrived by then.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeContainer.setRefreshing(false);
                    }
                }, 1000);
            }
        };

        mSwipeContainer.setOnRefreshListener(swipeRefreshListener);
    }

    //endregion


    //region *** Get Approved Reeipt ***

    private void reqGetApprovedLog()
    {
        // A missing email falls back to an empty string and a missing token to null, and both go
        // into the request as they are.
        String userName = sharedPreferences.getString(getString(R.string.pref_email), "");
        String mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", userName);
        bundle.putString("merchantHQId", memberPoint.getMerchantHQId());

        QueryService.processRequest(QueryService.QUERY_GET_APPROVED_LOG, this,
                bundle, false, false);
    }

    //region *** getApprovedLog Return ***

    public void processGetApprovedLogReturnData(ArrayList<Receipt> receiptList)
    {
        // The receipts are stored under the R.string.receipt key, which is the key
        // MyWalletRewardFragment reads in onCreate.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(getString(R.string.receipt), receiptList);

        myWalletRewardFragment = new MyWalletRewardFragment();
        myWalletRewardFragment.setArguments(bundle);

        // Chaining the second request here keeps the two loads in sequence, so the pager is never
        // built with only one list.
        reqGetRedeemLog();
    }

    //endregion
    //endregion


    //region *** Get Redeem Log ***

    private void reqGetRedeemLog()
    {
        // This builds the same bundle as reqGetApprovedLog; only the query constant passed to
        // QueryService differs.
        String userName = sharedPreferences.getString(getString(R.string.pref_email), "");
        String mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", userName);
        bundle.putString("merchantHQId", memberPoint.getMerchantHQId() );

        QueryService.processRequest(QueryService.QUERY_GET_REDEEM_LOG, this,
                bundle, false, false);
    }

    //region *** getRedeem Return ***

    public void processGetRedeemLogReturnData(ArrayList<Redemption> redeemLog)
    {
        // Stops the placeholder animation that onResume started, before the real views are built.
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);

        Bundle bundle = new Bundle();
        // The redemptions are stored under the R.string.redeem key, which MyWalletRedeemFragment
        // reads in onCreate.
        bundle.putParcelableArrayList(getString(R.string.redeem), redeemLog);

        myWalletRedeemFragment = new MyWalletRedeemFragment();
        myWalletRedeemFragment.setArguments(bundle);

        // Both fragment fields now hold argument-bearing instances, so the pager can be built.
        setupViews();
    }

    //endregion
    //endregion


    @Override
    public void onResume() {
        super.onResume();
        // The shimmer view is found here because setupViews has not run by the first resume, and
        // onPause relies on this field being set.
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        mShimmerViewContainer.startShimmerAnimation();
    }

    @Override
    public void onPause() {
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }
}
