/*
 * Shows the member's point balances per merchant and starts QR-code redemption, running as a chain
 * of server requests whose results come back through public static methods. refreshFragment asks
 * for member details. processMemberInquiryReturnData stores them as JSON in shared preferences and
 * asks for member points. processMemberPointReturnData then rebuilds the list from the local
 * Member_Point table and rewires the Redeem button. Almost all state is static and is set by
 * onCreate and onCreateView, so those must run before any static method. The Redeem button either
 * scans at once or first opens a two-page PIN dialog, whose completion leads on to the camera
 * check.
 */
package com.ixbevan.ivovi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.model.MemberPoint;
import com.ixbevan.ivovi.services.QueryService;
import com.ixbevan.ivovi.utils.NonSwipingViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyWalletFragment extends Fragment {

    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;

    /**
     * Static so the static request and callback methods can reach them; each new fragment instance
     * overwrites these values in onCreate.
     */
    private static SharedPreferences sharedPreferences;
    private static Activity activity;
    private static Context context;
    private static Member member;
    /**
     * Set only by pull-to-refresh and cleared once the member points arrive, so only a user
     * refresh goes on to refresh the receipt history.
     */
    private static boolean isSwipe = false;

    private TextView mTitle;
    /**
     * Static view references point at the views of the latest onCreateView; manageAdapter and
     * manageRedeemButton write to them.
     */
    private static RecyclerView mMemberPointList;
    private static LinearLayout mNoMemberPointLayout;
    private static Button mRedeem;

    private static View view;
    private static ArrayList<MemberPoint> memberPointList;
    private static RecyclerView.LayoutManager mLayoutManager;
    private static CardViewAdapter mAdapter;
    private SwipeRefreshLayout mSwipeContainer;

    private final static int MY_CAMERA_REQUEST_CODE = 100;
    private static FragmentManager supportFragmentManager;

    public MyWalletFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four values come from the host activity and must be set before any static method
        // runs, since each one reads sharedPreferences or activity.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
        context = getActivity().getApplicationContext();
        supportFragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Also stored in the static field, so the latest inflated layout replaces any earlier one.
        view = inflater.inflate(R.layout.fragment_my_wallet, container, false);
        setupViews(view);

        return view;
    }

    private void setupViews(View view) {

        mTitle = view.findViewById(R.id.mTitle);
        mMemberPointList = view.findViewById(R.id.mMemberPointList);
        mNoMemberPointLayout = view.findViewById(R.id.mNoMemberPointLayout);
        mRedeem = view.findViewById(R.id.mRedeem);

        mTitle.setText(activity.getString(R.string.my_wallet));

        mSwipeContainer = view.findViewById(R.id.mSwipeContainer);

        //Handles pull-to-refresh: reloads data and hides the indicator after a delay
        swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Marks this chain as user-started so processMemberPointReturnData also refreshes
                // ReceiptHistoryFragment.
                isSwipe = true;
                refreshFragment();
                // The spinner is hidden after a fixed 1000 ms, whether or not the requests have
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeContainer.setRefreshing(false);
                    }
                }, 1000);
            }
        };
        mSwipeContainer.setOnRefreshListener(swipeRefreshListener);

        manageAdapter();
    }

    /**
     * First step of the refresh chain; the member details must arrive before member points are
     * requested.
     */
    public static void refreshFragment() {
        reqMemberInquiry();
    }

    private static void reqMemberInquiry() {

        String email = sharedPreferences.getString(activity.getString(R.string.pref_email), "");
        String mobileId = sharedPreferences.getString(activity.getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", email);
        bundle.putString("CallingFragment", "MyWallet");

        // The CallingFragment value "MyWallet" goes with the request, as it does for the PIN
        // update.
        QueryService.processRequest(QueryService.QUERY_MEMBER_INQUIRY, activity, bundle, false, true);
    }

    /**
     * Stores the member as JSON under pref_member_info so manageRedeemButton can later read
     * whether a PIN exists; commit writes synchronously before the points request starts.
     */
    public static void processMemberInquiryReturnData(Member inquiryMember) {

        Gson gson = new Gson();
        String member = gson.toJson(inquiryMember);
        sharedPreferences.edit().putString(activity.getString(R.string.pref_member_info), member).commit();

        reqMemberPoint();
    }

    private static void reqMemberPoint() {

        String email = sharedPreferences.getString(activity.getString(R.string.pref_email), "");
        String mobileId = sharedPreferences.getString(activity.getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", email);

        QueryService.processRequest(QueryService.QUERY_MEMBER_POINT, activity, bundle, false, true);
    }

    /**
     * The list is rebuilt from the local Member_Point table rather than from the argument.
     */
    public static void processMemberPointReturnData(ArrayList<MemberPoint> members) {

        manageAdapter();

        // Clearing the flag first means a later refresh from elsewhere does not cascade into the
        // receipt history.
        if(isSwipe) {
            isSwipe = false;
            ReceiptHistoryFragment.refreshFragment();
        }
    }

    /**
     * Creates a first PIN: the old PIN is empty and PINExists is "0", and the new PIN comes from
     * the dialog's stored value.
     */
    private static void reqUpdatePin(String pinnumber) {

        String email = sharedPreferences.getString(activity.getString(R.string.pref_email), "");
        String mobileId = sharedPreferences.getString(activity.getString(R.string.pref_token), null);

        Bundle bundle = new Bundle();
        bundle.putString("mobileId", mobileId);
        bundle.putString("userName", email);
        bundle.putString("oldPIN", "");
        bundle.putString("newPIN", pinnumber);
        bundle.putString("PINExists", "0");
        bundle.putString("CallingFragment", "MyWallet");

        QueryService.processRequest(QueryService.QUERY_UPDATE_PIN, activity, bundle, true, false);
    }

    /**
     * After a PIN is created, the menu and this wallet are reloaded and the dialog closed, and the
     * flow moves on to scanning, since the user had pressed Redeem.
     */
    public static void processUpdatePINReturnData() {

        MenuFragment.refreshFragment();
        refreshFragment();
        DialogFragmentWindow.closeDialog();

        Toast.makeText(context, activity.getString(R.string.pin_created_successfully), Toast.LENGTH_SHORT).show();

        // Creating a PIN leads straight into the camera check and scan without a second press of
        // Redeem.
        checkCameraPermission();
    }

    /**
     * Serves a fixed list of fragments by position; getItem returns the same instance each time
     * instead of creating a new one.
     */
    public static class CustomAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public CustomAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Provide views to RecyclerView with data from mDataSet.
     */
    public static class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {
        /**
         * Raw list holding MemberPoint items, cast on each bind; it is the same list manageAdapter
         * loaded.
         */
        private ArrayList mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mLogo;
            private TextView mMerchantName;
            private TextView mBalPoint;

            public ViewHolder(View v) {
                super(v);
                mLogo = v.findViewById(R.id.mLogo);
                mMerchantName = v.findViewById(R.id.mMerchantName);
                mBalPoint = v.findViewById(R.id.mBalPoint);
            }
        }

        public CardViewAdapter(ArrayList myDataset) {
            mDataset = myDataset;
        }

        // Return the size of MemberPoint (invoked by the layout manager)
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
                    inflater.inflate(R.layout.fragment_my_wallet_item, parent, false);

            return new CardViewAdapter.ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final CardViewAdapter.ViewHolder holder, int position) {

            final MemberPoint memberPoint = (MemberPoint) mDataset.get(position);

            // Uses the static application context, with the same placeholder, error image and fit
            // as the merchant logo.
            Glide.with(context)
                    .load(memberPoint.getImageUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.loading_small)
                            .dontAnimate()
                            .error(R.drawable.loading_small).
                                    fitCenter().
                                    diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(holder.mLogo);

            holder.mMerchantName.setText(memberPoint.getCompanyName());
            holder.mBalPoint.setText(memberPoint.getBalancePoint());

            // A tap opens the merchant wallet screen with this MemberPoint as a parcelable extra
            // keyed by its class name.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, MyWalletMerchantActivity.class);
                    intent.putExtra(MemberPoint.class.getName(), memberPoint);
                    activity.startActivity(intent);

                }
            });
        }
    }

    /**
     * Called from setupViews and after each points request; each call runs a fresh query and
     * installs a new layout manager and adapter.
     */
    private static void manageAdapter() {
        // Rows come back highest balance first because of the order by bal_Point desc.
        memberPointList = (ArrayList<MemberPoint>) MemberPoint.findWithQuery(MemberPoint.class, "Select * from Member_Point order by bal_Point desc");

        // With no rows, the empty-state layout replaces the list.
        if(memberPointList.size() > 0) {
            mNoMemberPointLayout.setVisibility(View.GONE);
            mMemberPointList.setVisibility(View.VISIBLE);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mMemberPointList.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(activity);
            mMemberPointList.setLayoutManager(mLayoutManager);
            mAdapter = new com.ixbevan.ivovi.MyWalletFragment.CardViewAdapter(memberPointList);
            mMemberPointList.setAdapter(mAdapter);
        } else {
            mNoMemberPointLayout.setVisibility(View.VISIBLE);
            mMemberPointList.setVisibility(View.GONE);
        }

        // Runs in both branches, so Redeem is rewired whether or not any points exist.
        manageRedeemButton();
    }

    private static void manageRedeemButton() {

        Gson gson = new Gson();
        String memberInfoString = sharedPreferences.getString(activity.getString(R.string.pref_member_info), "");
        // Reparsed from preferences on every call, so the click below sees the member stored by
        // the latest inquiry.
        member = gson.fromJson(memberInfoString, Member.class);

        mRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A pinExists value of "1", in any letter case, skips PIN setup; any other value
                // opens the PIN dialog instead.
                if(member.getPinExists().equalsIgnoreCase("1")) {
                    checkCameraPermission();
                }else
                    new DialogFragmentWindow().show(supportFragmentManager, "");
            }
        });
    }

    private static void checkCameraPermission() {

        // Runtime camera permission applies only from Android M; older versions grant it at
        // install, so scanning starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Scanning does not start here. The user's answer goes to the host activity's
                // permission callback with MY_CAMERA_REQUEST_CODE.
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            }else {
                scanQr();
            }
        }else {
            scanQr();
        }
    }

    /**
     * Starts the ZXing scan in ScanActivity, limited to QR codes with a saved barcode image and a
     * redeem_type extra of "CASH"; the result goes to the host activity's onActivityResult.
     */
    public static void scanQr() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
        intentIntegrator.setCaptureActivity(ScanActivity.class);
        intentIntegrator.setDesiredBarcodeFormats(Collections.singleton("QR_CODE")); // QR code only
        intentIntegrator.setBarcodeImageEnabled(true);
        intentIntegrator.addExtra(activity.getString(R.string.redeem_type),"CASH");
        intentIntegrator.initiateScan();
    }

    /**
     * Two-page PIN setup dialog, create then confirm, in a pager that does not respond to swipes.
     * Its state is static so other code can turn pages, read the PIN and close it through static
     * methods.
     */
    public static class DialogFragmentWindow extends DialogFragment {

        /**
         * Static fields hold the latest dialog instance, so the static helpers act on whichever
         * dialog was shown last.
         */
        private static NonSwipingViewPager viewPager;
        private static Dialog dialog;
        private static String pinNo;
        private static String confirmPinNo;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.pin_popup, container, false);
            viewPager = view.findViewById(R.id.viewPager);
            TabLayout tabLayout = view.findViewById(R.id.tabLayout);
            List<Fragment> fragments = getFragments();
            com.ixbevan.ivovi.MyWalletFragment.CustomAdapter customAdapter = new com.ixbevan.ivovi.MyWalletFragment.CustomAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(customAdapter);
            tabLayout.setupWithViewPager(viewPager);

            dialog = getDialog();
            // A window feature must be requested before the dialog gets its content view, which
            // DialogFragment sets after onCreateView returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    // Acting only on key release handles each back press once.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                        int pageNo = viewPager.getCurrentItem();

                        // Back on the first page closes the dialog; back on the confirm page
                        // returns to the first page, and returning true stops the dialog's own
                        // back handling.
                        if(pageNo == 0) {
                            dialogInterface.dismiss();
                            return true;
                        }else if(pageNo == 1) {
                            viewPager.setCurrentItem(0);
                            return true;
                        }
                    }

                    return false;
                }
            });

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            // safety check
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Widens the dialog to full width after it is shown, with the height following its
                // content.
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout(width, height);
            }
        }

        public static void setCurrentItem(int pageNo) {
            viewPager.setCurrentItem(pageNo);
        }

        /**
         * Uses the dialog saved in onCreateView, so it works only after the dialog has been shown.
         */
        public static void closeDialog() {
            dialog.dismiss();
        }

        public static void setPinNo(String pinNo) {
            DialogFragmentWindow.pinNo = pinNo;
        }

        public static String getPinNo() {
            return pinNo;
        }

        public static void setConfirmPinNo(String confirmPinNo) {
            DialogFragmentWindow.confirmPinNo = confirmPinNo;
        }

        /**
         * Sends the PIN saved by setPinNo; the confirmation value is stored but not used in this
         * request.
         */
        public static void callReqUpdatePin() {
            reqUpdatePin(pinNo);
        }

        /**
         * Order sets the page numbers used above: page 0 creates the PIN and page 1 confirms it.
         */
        private List<Fragment> getFragments() {

            List<Fragment> fragments = new ArrayList<Fragment>();
            fragments.add(new com.ixbevan.ivovi.SetupPINCreateFragment());
            fragments.add(new com.ixbevan.ivovi.SetupPINConfirmFragment());

            return fragments;
        }
    }
}
