/*
 * Lists a member's redemptions for one merchant, newest first, from the list passed in its
 * arguments. onCreate takes the list under the R.string.redeem key, and onCreateView inflates the
 * layout. setupViews then sorts that list in place and either attaches a card adapter or shows the
 * empty-state layout. Each card shows a cash amount or a gift image and name, depending on the
 * redemption type, followed by the points, outlet and formatted date.
 */
package com.ixbevan.ivovi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Redemption;
import com.ixbevan.ivovi.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyWalletRedeemFragment extends Fragment {

    private RecyclerView mRedemptionList;
    private LinearLayout mNoRedemptionLayout;

    private RecyclerView.LayoutManager mLayoutManager;
    private MyWalletRedeemFragment.CardViewAdapter mAdapter;

    /**
     * Set from the arguments in onCreate. It must be non-null, because it is sorted and sized with
     * no check.
     */
    private ArrayList<Redemption> redeemLog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments that hold this list, as
        // MyWalletMerchantActivity does; a missing key would leave redeemLog null.
        redeemLog = getArguments().getParcelableArrayList(getString(R.string.redeem));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_wallet_redeem, container, false);

        setupViews(view);

        return  view;
    }


    //region *** View Creation ***

    private void setupViews(View view){
        mRedemptionList = view.findViewById(R.id.mRedemptionList);
        mNoRedemptionLayout = view.findViewById(R.id.mNoRedemptionLayout);

        manageAdapter();
    }

    private void manageAdapter()
    {
        // Newest redemptions first
        Collections.sort(redeemLog, new Comparator<Redemption>() {
            @Override
            public int compare(Redemption o1, Redemption o2) {
                // Redemptions without a date go last.
                if ((o1.getRedeemDate() == null) || (o2.getRedeemDate() == null))
                    return Boolean.compare(o1.getRedeemDate() == null, o2.getRedeemDate() == null);

                // Reversing the arguments gives descending order: when o2 has the later date the
                // result is positive, so o2 comes first.
                return o2.getRedeemDate().compareTo(o1.getRedeemDate());
            }
        });

        manageAdapterOnly();
    }

    private void manageAdapterOnly(){
        // An empty list shows the no-redemption layout instead of the list, and the adapter is
        // built only when there is at least one item.
        if (redeemLog.size() > 0)
        {
            mNoRedemptionLayout.setVisibility(View.GONE);
            mRedemptionList.setVisibility(View.VISIBLE);

            mRedemptionList.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRedemptionList.setLayoutManager(mLayoutManager);

            // The adapter is given the same list object that was just sorted, so the cards appear
            // in newest-first order.
            mAdapter = new MyWalletRedeemFragment.CardViewAdapter(redeemLog);
            mRedemptionList.setAdapter(mAdapter);
        } else {
            mNoRedemptionLayout.setVisibility(View.VISIBLE);
            mRedemptionList.setVisibility(View.GONE);
        }

    }

    //endregion

    //region *** Adapter ***

    public class CardViewAdapter extends RecyclerView.Adapter<MyWalletRedeemFragment.CardViewAdapter.ViewHolder> {

        /**
         * A raw list of Redemption items; onBindViewHolder casts each entry back to Redemption.
         */
        private ArrayList mDataset;

        public CardViewAdapter(ArrayList<Redemption> dataset){
            mDataset = dataset;
        }

        @Override
        public int getItemCount(){
            return mDataset.size();
        }

        @Override
        public MyWalletRedeemFragment.CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_wallet_redeem_item, parent, false);
            return new MyWalletRedeemFragment.CardViewAdapter.ViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(MyWalletRedeemFragment.CardViewAdapter.ViewHolder holder, int position) {
            final Redemption redemption = (Redemption) mDataset.get(position);

            // Matching ignores case, so "cash" and "Cash" both take the CASH branch.
            // getRedemptionType must not return null.
            switch (redemption.getRedemptionType().toUpperCase()){
                case "CASH":
                    // Cash redemptions have no image of their own, so a fixed local drawable is
                    // loaded into the gift image.
                    Glide
                            .with(getActivity())
                            .load(R.drawable.loading_white)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.loading_white)
                                    .dontAnimate()
                                    .error(R.drawable.loading_white)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .into(holder.mGiftImg);

                    // The redeemed cash value is filled into the R.string.RM_ format string.
                    holder.mGiftName.setText(getString(R.string.RM_, redemption.getRedeemedCash()));

                    break;
                case "GIFT":
                    Glide
                            .with(getActivity())
                            .load(redemption.getImageUrl())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.loading_small)
                                    .dontAnimate()
                                    .error(R.drawable.loading_small)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .into(holder.mGiftImg);

                    holder.mGiftName.setText(redemption.getGiftName());
                    break;
            }

            // The points, outlet and date lines are set for every type, after the type-specific
            // image and name.
            holder.mBalPoint.setText(redemption.getRedeemedPoint());
            holder.mOutlet.setText(redemption.getMerchantName());
            holder.mRedeemDate.setText(CommonUtil.formatDateTime(redemption.getRedeemDate()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        /**
         * Holds the five views of one card, looked up once, so binding a recycled card does not
         * search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView mGiftImg;
            private TextView mGiftName;
            private TextView mBalPoint;
            private TextView mRedeemDate;
            private TextView mOutlet;

            public ViewHolder(View view, int viewType){
                super(view);

                mGiftName = view.findViewById(R.id.mGiftName);
                mBalPoint = view.findViewById(R.id.mBalPoint);
                mOutlet = view.findViewById(R.id.mOutlet);
                mGiftImg = view.findViewById(R.id.mGiftImg);
                mRedeemDate = view.findViewById(R.id.mRedeemDate);
            }
        }
    }

    //endregion
}
