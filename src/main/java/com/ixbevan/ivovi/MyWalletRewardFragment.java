/*
 * Lists the receipts that earned a member points at one merchant, newest first, from the list
 * passed in its arguments. onCreate takes the list under the R.string.receipt key, and
 * onCreateView inflates the layout. setupViews then sorts the list in place and either attaches a
 * card adapter or shows the empty-state layout. Each card shows the amount, points, merchant and
 * sales date, and tapping a card opens ReceiptDisplayActivity for that receipt.
 */
package com.ixbevan.ivovi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbevan.ivovi.model.Receipt;
import com.ixbevan.ivovi.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyWalletRewardFragment extends Fragment {

    private RecyclerView mRewardList;
    private LinearLayout mNoRewardLayout;

    private RecyclerView.LayoutManager mLayoutManager;
    private CardViewAdapter mAdapter;

    /**
     * Set from the arguments in onCreate. It must be non-null, since it is sorted and sized with
     * no check.
     */
    private ArrayList<Receipt> rewardLog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments that hold this list; a missing key leaves
        // rewardLog null.
        rewardLog = getArguments().getParcelableArrayList(getString(R.string.receipt));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_wallet_reward, container, false);

        setupViews(view);

        return  view;
    }


    //region *** View Creation ***

    private void setupViews(View view){
        mRewardList = view.findViewById(R.id.mRewardList);
        mNoRewardLayout = view.findViewById(R.id.mNoRewardLayout);

        manageAdapter();
    }

    private void manageAdapter()
    {
        // Newest receipts first
        Collections.sort(rewardLog, new Comparator<Receipt>() {
            @Override
            public int compare(Receipt o1, Receipt o2) {
                // Receipts without a sales date go last.
                if ((o1.getSalesDate() == null) || (o2.getSalesDate() == null))
                    return Boolean.compare(o1.getSalesDate() == null, o2.getSalesDate() == null);

                // Comparing o2 to o1 gives descending order, so later sales dates come first.
                return o2.getSalesDate().compareTo(o1.getSalesDate());
            }
        });

        manageAdapterOnly();
    }

    private void manageAdapterOnly(){
        // An empty list shows the no-reward layout and hides the list, and no adapter is created.
        if (rewardLog.size() > 0)
        {
            mNoRewardLayout.setVisibility(View.GONE);
            mRewardList.setVisibility(View.VISIBLE);

            mRewardList.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRewardList.setLayoutManager(mLayoutManager);

            mAdapter = new CardViewAdapter(rewardLog);
            mRewardList.setAdapter(mAdapter);
        } else {
            mNoRewardLayout.setVisibility(View.VISIBLE);
            mRewardList.setVisibility(View.GONE);
        }

    }

    //endregion

    //region *** Adapter ***

    public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

        /**
         * A raw list of Receipt items; onBindViewHolder casts each entry back to Receipt.
         */
        private ArrayList mDataset;

        public CardViewAdapter(ArrayList<Receipt> dataset){
            mDataset = dataset;
        }

        @Override
        public int getItemCount(){
            return mDataset.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_wallet_reward_item, parent, false);
            return new ViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Receipt receipt = (Receipt) mDataset.get(position);

            // The final amount is filled into the R.string.RM_ format string, the same format the
            // redeem list uses for cash.
            holder.mAmount.setText(getString(R.string.RM_, receipt.getTotalFinalAmount()));
            holder.mBalPoint.setText(receipt.getTotalPoint());
            holder.mOutlet.setText(receipt.getMerchant());
            holder.mSalesDate.setText(CommonUtil.formatDateTime(receipt.getSalesDate()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped receipt is passed whole as an extra under R.string.receipt; it is
                    // captured as final so that the listener can reach it.
                    Intent intent = new Intent(getActivity(), ReceiptDisplayActivity.class);
                    intent.putExtra(getString(R.string.receipt), receipt);
                    startActivity(intent);
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView mAmount;
            private TextView mBalPoint;
            private TextView mSalesDate;
            private TextView mOutlet;

            public ViewHolder(View view, int viewType){
                super(view);

                mAmount = view.findViewById(R.id.mAmount);
                mBalPoint= view.findViewById(R.id.mBalPoint);
                mOutlet = view.findViewById(R.id.mOutlet);
                mSalesDate= view.findViewById(R.id.mSalesDate);
            }
        }
    }


    //endregion
}
