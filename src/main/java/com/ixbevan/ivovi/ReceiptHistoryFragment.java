/*
 * Shows the locally stored receipts as a card list, newest first, with counts of approved, pending
 * and rejected receipts. Views, preferences and the host activity are kept in static fields, so
 * the static entry points refreshFragment and processTransactionReturnData can be called without
 * an instance. Those entry points rely on onCreate and setupViews having run first; otherwise the
 * fields they use are null. A swipe sends a transaction-log request through QueryService. When the
 * result comes back, processTransactionReturnData rebuilds the list from the Receipt table rather
 * than from its argument, and after a swipe it also refreshes MyWalletFragment.
 */
package com.ixbevan.ivovi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Receipt;
import com.ixbevan.ivovi.services.QueryService;
import com.ixbevan.ivovi.utils.CommonUtil;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReceiptHistoryFragment extends Fragment {
    private static Activity activity;
    private static SharedPreferences sharedPreferences;
    private static SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;
    /**
     * Every Receipt row, sorted by manageAdapter; the current adapter is given this same list
     * object.
     */
    private static ArrayList<Receipt> receiptList;
    private static RecyclerView mTransactionList;
    private static CardViewAdapter mAdapter;
    private static RecyclerView.LayoutManager mLayoutManager;
    private static LinearLayout mNoTransactionLayout;

    private static Context context;

    private static TextView mApprove, mPending, mReject;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Set only by the swipe listener and cleared on the next returned result, so only a
     * swipe-triggered load goes on to refresh the wallet fragment.
     */
    private static boolean isSwipe = false;
    private TextView mTitle;

    private ShimmerFrameLayout mShimmerViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are stored statically because the static methods below have no instance to call
        // getActivity() on.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receipt_history, container, false);

        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        mTitle = view.findViewById(R.id.mTitle);
        mTransactionList = view.findViewById(R.id.mTransactionList);
        mNoTransactionLayout = view.findViewById(R.id.mNoTransactionLayout);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);


        mApprove = view.findViewById(R.id.mApprove);
        mPending = view.findViewById(R.id.mPending);
        mReject = view.findViewById(R.id.mReject);


        mTitle.setText(getString(R.string.my_receipt));

        //swipe
        mSwipeContainer = view.findViewById(R.id.mSwipeContainer);
        // A swipe marks the load as swipe-triggered before requesting, so
        // processTransactionReturnData knows to chain the wallet refresh.
        swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipe = true;
                refreshFragment();

                // The spinner is cleared after a fixed 1000 ms, whether or not the request has
                // returned by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeContainer.setRefreshing(false);
                    }
                }, 1000);

            }
        };
        mSwipeContainer.setOnRefreshListener(swipeRefreshListener);
        // The first display comes straight from the local table, without waiting for a network
        // request.
        manageAdapter();


    }

    public static void refreshFragment(){
        reqTransactionLog();
    }

    /**
     * Reads the stored email (default empty string) and token (default null) from preferences and
     * passes them to QueryService as the request's mobileId and userName.
     */
    public static void reqTransactionLog(){
        String userEmail = sharedPreferences.getString(activity.getString(R.string.pref_email), "");
        String mobileUUID = sharedPreferences.getString(activity.getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileUUID);
        bundle.putString("userName", userEmail);

        QueryService
                .processRequest(QueryService.QUERY_GET_TRANSACTION_LOG, activity, bundle, false, true);

    }

    /**
     * The passed list is not read; the display is rebuilt from the database, which holds the
     * returned data by the time this runs.
     */
    public static void processTransactionReturnData(ArrayList<Receipt> _receiptList){
        manageAdapter();
        if(isSwipe){
            isSwipe = false;
            MyWalletFragment.refreshFragment();
        }
    }

    /**
     * Reloads every Receipt row, sorts it in place, then redraws the list and counts.
     */
    private static void manageAdapter(){
        receiptList = (ArrayList<Receipt>) Receipt.findWithQuery(Receipt.class,
                "Select * from Receipt");

        //Sort order according to sales date, latest on top.
        Collections.sort(receiptList, new Comparator<Receipt>() {
            // Example: for two dated receipts the arguments are swapped, so the later date returns
            // negative and comes first. With o1 undated and o2 dated, Boolean.compare(true, false)
            // returns 1, so o1 sorts after o2. Two undated receipts compare equal.
            @Override
            public int compare(Receipt o1, Receipt o2) {
                // Sorts newest first. Receipts without a date go last.
                if(o1.getSalesDate() != null && o2.getSalesDate() != null)
                    return o2.getSalesDate().compareTo(o1.getSalesDate());
                else
                    return Boolean.compare(o1.getSalesDate() == null, o2.getSalesDate() == null);
            }
        });

        manageAdapterOnly();
    }

    private static void manageAdapterOnly(){
        // An empty table shows the placeholder layout and skips manageChart, so the counts keep
        // whatever they showed before.
        if(receiptList.size() > 0){
            mNoTransactionLayout.setVisibility(View.GONE);
            mTransactionList.setVisibility(View.VISIBLE);

            mTransactionList.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(activity);
            // A new layout manager and adapter are created on every refresh, so the list always
            // reflects the freshly sorted receiptList.
            mTransactionList.setLayoutManager(mLayoutManager);

            // specify an adapter
            mAdapter = new CardViewAdapter(receiptList);

            mAdapter.notifyDataSetChanged();

            mTransactionList.setAdapter(mAdapter);

            // The counts are recomputed only after the list has been shown.
            manageChart();
        } else {
            mNoTransactionLayout.setVisibility(View.VISIBLE);
            mTransactionList.setVisibility(View.GONE);
        }


    }

    /**
     * Returns receipts matching a status code within a sales-date window built by SQLite's
     * datetime(). Code P also matches rows with status V, so the pending count includes receipts
     * under review.
     */
    private static ArrayList<Receipt> processReceiptList(String _status){
        ArrayList<Receipt> list = new ArrayList<>();
        if(_status.equalsIgnoreCase("P")){
            //Pending: List V also
            list = (ArrayList<Receipt>) Receipt.findWithQuery(Receipt.class,
                    "Select * from Receipt where Status = ? or Status = ? and Sales_Date BETWEEN datetime('now', '-6 days') AND datetime('now', 'localtime')", _status, "V");
        } else{
            // For A and R, only rows with that exact status and a sales date inside the window are
            // returned.
            list = (ArrayList<Receipt>) Receipt.findWithQuery(Receipt.class,
                    "Select * from Receipt where Status = ? and Sales_Date BETWEEN datetime('now', '-6 days') AND datetime('now', 'localtime')", _status);

        }
        return list;
    }

    //Custom Adapter Class
    public static class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {
        /**
         * Unchecked list; onBindViewHolder casts each element to Receipt, so it must hold only
         * receipts.
         */
        private ArrayList mDataset;


        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mSalesDate;
            private TextView mAmount;
            private ImageView mStatusImg;
            private TextView mMerchantName;
            private LinearLayout mStatusA;
            private TextView mStatusPoint;
            private TextView mStatus;

            public ViewHolder(View itemView, int viewType) {
                super(itemView);
                mSalesDate = itemView.findViewById(R.id.mSalesDate);
                mMerchantName = itemView.findViewById(R.id.mMerchantName);
                mStatusPoint = itemView.findViewById(R.id.mStatusPoint);
                mAmount = itemView.findViewById(R.id.mAmount);
                mStatusImg = itemView.findViewById(R.id.mStatusImg);
                mStatusA = itemView.findViewById(R.id.mStatusA);
                mStatus = itemView.findViewById(R.id.mStatus);

            }
        }

        public CardViewAdapter(ArrayList<Receipt> myDataset) {
            mDataset = myDataset;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {

                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_receipt_history_item, parent, false);
            return (new ViewHolder(v, viewType));


        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final CardViewAdapter.ViewHolder holder,
                int position) {

            // The receipt is captured as final so the click listener below can pass this exact
            // item on.
            final Receipt receipt = (Receipt) mDataset.get(position);

            // The point total is shown only for approved receipts.
            String pointStr = receipt.getTotalPoint();
            // new BigDecimal throws on a null or non-numeric string, so every receipt needs a
            // numeric final amount.
            String finalAmountStr = receipt.getTotalFinalAmount();
            String amountFormatStr = activity.getString(R.string.amount,
                    CommonUtil.formatBigDecimal(new BigDecimal(finalAmountStr)));

            // Visibility is set in both branches because holders are reused, and a hidden merchant
            // row would otherwise stay hidden for a later receipt.
            if(receipt.getMerchant() == null)
            {
                holder.mMerchantName.setVisibility(View.GONE);
            }else{
                holder.mMerchantName.setVisibility(View.VISIBLE);
                holder.mMerchantName.setText(receipt.getMerchant());
            }

            holder.mSalesDate.setText(CommonUtil.formatDateTime(receipt.getSalesDate()));
            holder.mAmount.setText(amountFormatStr);

            // A null status throws NullPointerException in a string switch. Each case sets
            // mStatusA explicitly, because a reused holder may still show the points row from an
            // earlier approved receipt.
            switch (receipt.getStatus()){
                case "A":
                    Glide.with(activity).load(R.drawable.approve)
                            .apply(new RequestOptions().placeholder(R.drawable.loading_small)
                                    .dontAnimate()
                                    .error(R.drawable.loading_small)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            )
                            .into(holder.mStatusImg);
                    // Only approved receipts show the points row; every other handled code hides
                    // it.
                    holder.mStatusA.setVisibility(View.VISIBLE);
                    holder.mStatusPoint.setText(pointStr);
                    holder.mStatus.setText(activity.getString(R.string.approved));

                    break;
                case "R":
                    Glide.with(activity).load(R.drawable.reject)
                            .apply(new RequestOptions().placeholder(R.drawable.loading_small)
                                    .dontAnimate()
                                    .error(R.drawable.loading_small)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            )
                            .into(holder.mStatusImg);
                    holder.mStatusA.setVisibility(View.GONE);
                    holder.mStatus.setText(activity.getString(R.string.rejected));
                    break;
                case "P":
                    Glide.with(activity).load(R.drawable.pending)
                            .apply(new RequestOptions().placeholder(R.drawable.loading_small)
                                    .dontAnimate()
                                    .error(R.drawable.loading_small)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            )
                            .into(holder.mStatusImg);
                    holder.mStatusA.setVisibility(View.GONE);
                    holder.mStatus.setText(activity.getString(R.string.pending));
                    break;
                case "V":
                    Glide.with(activity).load(R.drawable.eye)
                            .apply(new RequestOptions().placeholder(R.drawable.loading_small)
                                    .dontAnimate()
                                    .error(R.drawable.loading_small)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            )
                            .into(holder.mStatusImg);
                    holder.mStatusA.setVisibility(View.GONE);
                    holder.mStatus.setText(activity.getString(R.string.review_in_process));
                    break;
                case "L":
                    Glide.with(activity).load(R.drawable.appeal)
                            .apply(new RequestOptions().placeholder(R.drawable.loading_small)
                                    .dontAnimate()
                                    .error(R.drawable.loading_small)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            )
                            .into(holder.mStatusImg);
                    holder.mStatusA.setVisibility(View.GONE);
                    holder.mStatus.setText(activity.getString(R.string.receipt_in_appeal));
                    break;
            }

            // Opens the detail screen with the whole receipt passed as an extra under the receipt
            // string resource key.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ReceiptDisplayActivity.class);
                    intent.putExtra(activity.getString(R.string.receipt), receipt);
                    activity.startActivity(intent);
                }
            });


        }
    }

    /**
     * Runs three separate queries, one per label; the pending label counts both P and V rows from
     * processReceiptList.
     */
    private static void manageChart() {
        mApprove.setText(String.valueOf(processReceiptList("A").size()));
        mPending.setText(String.valueOf(processReceiptList("P").size()));
        mReject.setText(String.valueOf(processReceiptList("R").size()));
    }

}
