/*
 * Runs a fixed chain of QueryService requests on startup and only then builds the five-tab pager.
 * onCreate requests the merchant list, and each process…ReturnData callback starts the next
 * request in turn: member inquiry, member point, transaction log, then reqMemberPlatform with the
 * "Open App" label. Every request sends the email and Firebase token that LoginActivity stored in
 * default shared preferences. doNext hides the progress bar and builds the pager, and onResume
 * shows the bar again only while the pager has no adapter. Camera permission results for requests
 * made on this activity continue into MyWalletFragment.scanQr.
 */
package com.ixbevan.ivovi;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.model.MemberPoint;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.model.Receipt;
import com.ixbevan.ivovi.services.QueryService;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Public and static so code outside this activity can reach the pager; it stays null until
     * setupViews runs from doNext.
     */
    public static ViewPager viewPager;
    private ProgressBar mProgressBar;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mProgressBar = findViewById(R.id.mProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);

        // Set at creation so that LoginActivity, which started this activity with request code 0,
        // receives RESULT_OK and finishes when this one ends.
        setResult(RESULT_OK);

        reqMerchantList();
    }

    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }

    private void setupViews(){
        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The chosen tab index, 0 to 4, is saved synchronously each time the page changes.
                sharedPreferences.edit().putInt(getString(R.string.pref_selected_tab), i).commit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position){
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new MyWalletFragment();
                    case 2:
                        return new ReceiptHistoryFragment();
                    case 3:
                        return new MerchantListFragment();
                    case 4:
                        return new MenuFragment();
                    // Positions outside 0 to 4 fall back to the home page, although getCount
                    // limits the pager to those five.
                    default:
                        return new HomeFragment();
                }
            }

            @Override
            public int getCount() {
                return 5;
            }
        });

        // A limit of 4 keeps up to four pages on each side of the current one, which with five
        // pages keeps every tab's fragment alive, so swiping from tab 0 to tab 4 recreates none.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs exist only after setupWithViewPager reads the adapter's five pages, so the icons
        // must be set after that call.
        tabLayout.getTabAt(0).setIcon(R.drawable.selector_camera);
        tabLayout.getTabAt(1).setIcon(R.drawable.selector_wallet);
        tabLayout.getTabAt(2).setIcon(R.drawable.selector_bill);
        tabLayout.getTabAt(3).setIcon(R.drawable.selector_shop);
        tabLayout.getTabAt(4).setIcon(R.drawable.selector_menu);

        viewPager.setCurrentItem(0);
    }

    private void reqMerchantList(){
        // Missing values fall back to an empty email and a null token, and these are sent as they
        // are.
        String email = sharedPreferences.getString(getString(R.string.pref_email), "");
        String token = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle params = new Bundle();
        params.putString("mobileId", token);
        params.putString("userName", email);

        QueryService.processRequest(QueryService.QUERY_MERCHANT_LIST, this, params,false, false);
    }

    public void processMerchantListReturnData(ArrayList<Merchant> merchantArrayList){
        // Arrival of the merchant list moves the chain on to the member inquiry.
        reqMemberInquiry();
    }

    private void reqMemberInquiry(){
        String email = sharedPreferences.getString(getString(R.string.pref_email), "");
        String token = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle params = new Bundle();
        params.putString("mobileId", token);
        params.putString("userName", email);

        QueryService.processRequest(QueryService.QUERY_MEMBER_INQUIRY, this, params,false, false);
    }

    public void processMemberInquiryReturnData(Member member){
        Gson gson = new Gson();
        // The member is stored as Gson JSON under pref_member_info so it can be rebuilt from
        // preferences with Gson.
        String memberString = gson.toJson(member);

        sharedPreferences.edit().putString(getString(R.string.pref_member_info), memberString).commit();

        reqMemberPoint();
    }

    private void reqMemberPoint(){
        String email = sharedPreferences.getString(getString(R.string.pref_email), "");
        String token = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle params = new Bundle();
        params.putString("mobileId", token);
        params.putString("userName", email);

        QueryService.processRequest(QueryService.QUERY_MEMBER_POINT, this, params,false, false);
    }

    public void processMemberPointReturnData(ArrayList<MemberPoint> memberPointArrayList){
        // Moves on to the transaction log request, the last QueryService call in the chain.
        reqTransactionLog();
    }

    private void reqTransactionLog(){
        String email = sharedPreferences.getString(getString(R.string.pref_email), "");
        String token = sharedPreferences.getString(getString(R.string.pref_token), null);

        Bundle params = new Bundle();
        params.putString("mobileId", token);
        params.putString("userName", email);

        QueryService.processRequest(QueryService.QUERY_GET_TRANSACTION_LOG, this, params, false, false);
    }

    public void processTransactionReturnData(ArrayList<Receipt> receiptArrayList){
        String email = sharedPreferences.getString(getString(R.string.pref_email), "");
        Bundle params = new Bundle();
        params.putString("email", email);

        // Ends the chain with the "Open App" label, the counterpart of the "Login" label that
        // LoginActivity sends.
        reqMemberPlatform(params, "Open App", this);
    }

    public void doNext(){
        // The pager is built only now, so the tabs appear after the startup data has been fetched.
        mProgressBar.setVisibility(View.GONE);
        setupViews();
    }

    /**
     * Handles MY_CAMERA_REQUEST_CODE requests made against this activity. On a grant it continues
     * into MyWalletFragment.scanQr.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted request delivers no results
        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == MY_CAMERA_REQUEST_CODE){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.e("Camera Permission", "Camera permission granted");
                // Calls the static scanQr on MyWalletFragment directly, without going through a
                // fragment instance.
                MyWalletFragment.scanQr();
            } else {
                Log.e("Camera Permission", "Camera permission denied");
                displayTitleAlertDialog(getString(R.string.deny_permission_warning), getString(R.string.gentle_reminder));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mProgressBar = findViewById(R.id.mProgressBar);
        // Shown again only while the startup chain has not yet built the pager in doNext.
        if (((ViewPager) findViewById(R.id.viewPager)).getAdapter() == null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // Hidden on pause; onResume decides whether to show it again, based on whether the pager
        // has an adapter.
        mProgressBar.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
