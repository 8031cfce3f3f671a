/*
 * Merchant tab that shows the rows of the local Merchant table as cards. Pulling to refresh sends
 * a merchant-list request, and processMerchantListReturnData then rebuilds the adapter from the
 * table and stops the spinner. Each card opens the merchant's detail screen, and its button opens
 * the gift screen; both receive the Merchant as an extra. The static fields are set in onCreate
 * and setupViews, so the static callback works only after a view has been built.
 */
package com.ixbevan.ivovi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.services.QueryService;

import java.util.ArrayList;

/**
 * Merchant tab. Lists the merchants of the local Merchant table; pull to refresh reloads the
 * table from the server. State is static so that the static callback reaches the views.
 */
public class MerchantListFragment extends Fragment {

    /**
     * Used to start the detail screens and to read string resources for the preference keys.
     */
    private static Activity activity;
    /**
     * The application context that Glide is bound to, so image loads follow the application's
     * lifecycle rather than the activity's.
     */
    private static Context context;
    private static SharedPreferences sharedPreferences;

    private TextView mTitle;
    private static RecyclerView mMerchantList;
    private static SwipeRefreshLayout mSwipeContainer;
    /**
     * A snapshot of the table, taken again on every manageAdapter call rather than updated in
     * place.
     */
    private static ArrayList<Merchant> merchantList;
    private static CardViewAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchant_list, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mTitle = view.findViewById(R.id.mTitle);
        mMerchantList = view.findViewById(R.id.mMerchantList);
        mSwipeContainer = view.findViewById(R.id.mSwipeContainer);

        mTitle.setText(getString(R.string.merchant_list_title));

        // The spinner stops when the reply has rebuilt the list.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reqMerchantList();
            }
        });

        // A LinearLayoutManager stacks the cards in a single vertical list.
        mMerchantList.setLayoutManager(new LinearLayoutManager(activity));
        // The first display comes from the table as it is stored; no request is sent until the
        // user pulls.
        manageAdapter();
    }

    private static void reqMerchantList() {
        String email = sharedPreferences.getString(activity.getString(R.string.pref_email), "");
        // A missing token is sent as null, while a missing email is sent as an empty string.
        String mobileId = sharedPreferences.getString(activity.getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", email);

        QueryService.processRequest(QueryService.QUERY_MERCHANT_LIST, activity, bundle, false, true);
    }

    /**
     * QueryService has already saved the reply into the Merchant table, which the list reads.
     */
    public static void processMerchantListReturnData(ArrayList<Merchant> merchants) {
        manageAdapter();
        // Ends the refresh indicator started by the pull gesture.
        mSwipeContainer.setRefreshing(false);
    }

    private static void manageAdapter() {
        // Reads every row of the Merchant table and replaces the adapter as a whole.
        merchantList = (ArrayList<Merchant>) Merchant.listAll(Merchant.class);
        mAdapter = new CardViewAdapter(merchantList);
        mMerchantList.setAdapter(mAdapter);
    }

    /**
     * A row opens the merchant's details and its button opens the merchant's gifts. Both screens
     * read the Merchant extra keyed by the class name.
     */
    public static class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {
        /**
         * The list the adapter was built with; a refresh brings a new adapter instead of changing
         * this one.
         */
        private ArrayList<Merchant> mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mLogo;
            private TextView mMerchantName;
            private Button mGift;

            public ViewHolder(View v) {
                super(v);
                mLogo = v.findViewById(R.id.mLogo);
                mMerchantName = v.findViewById(R.id.mMerchantName);
                mGift = v.findViewById(R.id.mGift);
            }
        }

        public CardViewAdapter(ArrayList<Merchant> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public int getItemCount() {
            // One card for each row in the snapshot.
            return mDataset.size();
        }

        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_merchant_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final CardViewAdapter.ViewHolder holder, int position) {
            final Merchant merchant = mDataset.get(position);

            // loading_small appears while the logo loads and stays if the load fails; AUTOMATIC
            // lets Glide choose what to keep in the disk cache.
            Glide.with(context)
                    .load(merchant.getImageUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.loading_small)
                            .dontAnimate()
                            .error(R.drawable.loading_small)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(holder.mLogo);

            holder.mMerchantName.setText(merchant.getCompanyName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MerchantSingleActivity.class);
                    // The whole Merchant object goes into the intent, so Merchant has to be
                    // Parcelable or Serializable for putExtra to accept it.
                    intent.putExtra(Merchant.class.getName(), merchant);
                    activity.startActivity(intent);
                }
            });

            holder.mGift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, RedeemSingleMerchantGiftActivity.class);
                    // Uses the same class-name key as the detail screen, so both screens read the
                    // extra the same way.
                    intent.putExtra(Merchant.class.getName(), merchant);
                    activity.startActivity(intent);
                }
            });
        }
    }
}
