/*
 * Shows a banner pager of three images that advances on its own, with a dot indicator, plus a tile
 * that opens OldRedeemListActivity. A Timer fires after 500 ms and then every 3000 ms on its own
 * thread. Each tick posts a Runnable to a main-thread Handler, which moves the pager to the next
 * page and wraps back after the last one. A timer is created with each view and cancelled in
 * onDestroyView.
 */
package com.ixbevan.ivovi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixbevan.ivovi.utils.AdsImageAdapter;
import com.ixbevan.ivovi.utils.ViewPagerWrapContent;

import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class OldRedeemFragment extends Fragment {

    /**
     * Index of the next page to show. It lives in the fragment, so a recreated view continues from
     * where the last one stopped.
     */
    int currentPage = 0;
    /**
     * Must equal the number of images given to the adapter, which is three here.
     */
    int NUM_PAGES = 3;
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    final long PERIOD_MS = 3000; // time in milliseconds between successive task executions.
    private Timer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_old_redeem, container, false);

        setupViews(view);

        return  view;
    }


    //region *** View Creation ***

    private void setupViews(View view){
        ViewPagerWrapContent viewpager_redeem = view.findViewById(R.id.redeem_pager);
        viewpager_redeem.setAdapter(new AdsImageAdapter(getActivity(),
                new int[]{R.drawable.loading_small, R.drawable.loading_small, R.drawable.loading_small}));

        CircleIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(viewpager_redeem);

        // Auto-advance the banner pages, wrapping back to the first one
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Trace: successive ticks show pages 0, 1 and 2; then currentPage reaches 3, is
                // reset to 0, and the cycle repeats.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                viewpager_redeem.setCurrentItem(currentPage++, true);
            }
        };

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);

        LinearLayout mBeauty = view.findViewById(R.id.mBeauty);
        mBeauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OldRedeemListActivity.class);
                startActivity(intent);
            }
        });

    }

    //endregion

    @Override
    public void onDestroyView() {
        // Each new view schedules its own timer, so this one stops with its view.
        timer.cancel();
        super.onDestroyView();
    }
}
