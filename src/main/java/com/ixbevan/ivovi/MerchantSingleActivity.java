/*
 * Shows one merchant's name, description and logo above a list of its outlets. The merchant
 * arrives as a parcelable intent extra, and onCreate only starts an outlet-list request through
 * QueryService. The screen is filled in when processOutletListReturnData receives the list: it
 * stores the list, then setupViews binds the merchant fields and manageAdapter hands the list to
 * the nested CardViewAdapter.
 */
package com.ixbevan.ivovi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.model.Outlet;
import com.ixbevan.ivovi.services.QueryService;

import java.util.ArrayList;

/**
 * Shows a single merchant's details and its list of outlets.
 */
public class MerchantSingleActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate and dereferenced by every later step, so the starting
     * intent must carry it.
     */
    private Merchant merchant;
    /**
     * Stays null until processOutletListReturnData stores the result; the adapter is built from
     * this reference.
     */
    private ArrayList<Outlet> outletList;

    private ImageView mLogo;
    private TextView mTitle;
    private ImageView mBack;
    private RecyclerView mOutletList;
    private TextView mDesc;
    private CardViewAdapter mAdapter;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_merchant_single);

        // The key is the class name, so the caller must put the extra under
        // Merchant.class.getName() or every later method receives null here.
        merchant = getIntent().getParcelableExtra(Merchant.class.getName());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // No views are bound yet, so the inflated layout stays unfilled until the outlet list is
        // delivered.
        reqOutletList();
    }

    /**
     * Needs outletList already set, because manageAdapter passes it straight into the adapter,
     * whose getItemCount calls size() on it.
     */
    private void setupViews() {

        mLogo = findViewById(R.id.mLogo);
        mTitle = findViewById(R.id.mTitle);
        mBack = findViewById(R.id.mBack);
        mOutletList = findViewById(R.id.mOutletList);
        mDesc = findViewById(R.id.mDesc);

        mTitle.setText(merchant.getCompanyName());

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mDesc.setText(merchant.getDescription());

        // Shows loading_small while the logo loads and again if it fails, with no fade-in, scaled
        // to fit inside the view.
        Glide.with(this)
                .load(merchant.getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_small)
                        .dontAnimate()
                        .error(R.drawable.loading_small)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mLogo);

        manageAdapter();
    }

    private void manageAdapter() {

        // The row count does not change the list's size, so RecyclerView can skip a full relayout
        // when items change.
        mOutletList.setHasFixedSize(true);
        mOutletList.setNestedScrollingEnabled(false);
        // The layout manager refuses vertical scrolling and nested scrolling is off, so the list
        // itself never scrolls.
        mOutletList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter = new CardViewAdapter(outletList);
        mOutletList.setAdapter(mAdapter);
    }

    private void reqOutletList() {

        // A missing email is sent as an empty string, while a missing token is sent as null.
        String email = sharedPreferences.getString(getString(R.string.pref_email), "");
        String mobileId = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", email);
        bundle.putString("merchantHQId", merchant.getMerchantHQID());

        // Asks for the outlets of this merchant's HQ id, using the same mobileId and userName keys
        // as the other requests.
        QueryService.processRequest(QueryService.QUERY_OUTLET_LIST, this, bundle, true, false);

    }

    /**
     * Entry point for the outlet-list result. It keeps the list reference and then binds all
     * views, so a second call rebinds everything and installs a new adapter.
     */
    public void processOutletListReturnData(ArrayList<Outlet> outletList) {

        this.outletList = outletList;
        setupViews();
    }

    /**
     * Provide views to RecyclerView with data from mDataSet.
     */
    public static class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {
        /**
         * Holds the caller's list, not a copy, as a raw ArrayList, so each item is cast to Outlet
         * when bound.
         */
        private ArrayList mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mOutletName;
            private TextView mAddress;
            private TextView mContact;

            public ViewHolder(View v, int viewType) {
                super(v);
                mOutletName = v.findViewById(R.id.mOutletName);
                mAddress = v.findViewById(R.id.mAddress);
                mContact = v.findViewById(R.id.mContact);
            }
        }

        public CardViewAdapter(ArrayList<Outlet> myDataset) {
            mDataset = myDataset;
        }

        // Return the size of the outlet list (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v =
                    inflater.inflate(R.layout.activity_merchant_outlet_item, parent, false);

            return new CardViewAdapter.ViewHolder(v, viewType);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final CardViewAdapter.ViewHolder holder, int position) {

            final Outlet outlet = (Outlet) mDataset.get(position);
            holder.mOutletName.setText(outlet.getCompanyName());
            // Joins three fields with commas; for example address "1 Main Road", post code "50000"
            // and state "North" give "1 Main Road, 50000, North".
            holder.mAddress.setText(outlet.getAddress() + ", " + outlet.getPostCode() + ", " + outlet.getState());
            holder.mContact.setText(outlet.getTelephone());

        }
    }
}
