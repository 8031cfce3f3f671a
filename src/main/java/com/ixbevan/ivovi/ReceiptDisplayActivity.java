/*
 * Shows one receipt passed in through the launching Intent: its date as the title and its first
 * image loaded with Glide behind a progress bar. Only receipts whose status is "R" show a reason
 * panel. Its popup lists the reasons, which are split out of a backtick-separated string, and
 * offers an email about the receipt. The member's name for that popup and email is read from the
 * JSON copy kept in the default SharedPreferences.
 */
package com.ixbevan.ivovi;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.model.Receipt;
import com.ixbevan.ivovi.utils.CommonUtil;
import com.google.gson.Gson;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.ArrayList;

public class ReceiptDisplayActivity extends BaseActivity {
    private ImageView mImage, mBack;
    private ProgressBar mProgressBar;
    private TextView mTitle;
    private LinearLayout mReason;

    private Receipt receipt;
    /**
     * Starts empty, so a receipt with no reason text gives a popup with no reason rows and an
     * email with no reason lines.
     */
    private ArrayList<String> reasonList = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_display);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Expected to be present; processReasonList and setupViews dereference it at once.
        receipt = getIntent().getParcelableExtra(getString(R.string.receipt));

        processReasonList();
    }

    /**
     * Fills reasonList before setupViews, so the list is ready by the time the reason panel can be
     * clicked.
     */
    private void processReasonList() {
        if (receipt.getReason() != null)
            reasonList = CommonUtil.tokenize(receipt.getReason(), "`");

        setupViews();
    }

    private void setupViews() {
        mImage = findViewById(R.id.mImage);
        mTitle = findViewById(R.id.mTitle);
        mBack = findViewById(R.id.mBack);
        mProgressBar = findViewById(R.id.mProgressBar);
        mReason = findViewById(R.id.mReason);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle.setText(CommonUtil.formatDateTime(receipt.getSalesDate()));

        Glide.with(this)
                .load(receipt.getImageUrl1())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_big)
                        .dontAnimate()
                        .error(R.drawable.error_loading)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(mImage);

        // The status is compared ignoring case, so "r" also shows the panel; a null status or any
        // other value hides it.
        if (receipt.getStatus() != null) {
            if (receipt.getStatus().equalsIgnoreCase("R")) {
                mReason.setVisibility(View.VISIBLE);
                mReason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReasonPopup();
                    }
                });
            } else
                mReason.setVisibility(View.GONE);
        } else
            mReason.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh popup on each click, with the title naming the member, one row per reason and
     * an email button.
     */
    private void showReasonPopup() {
        final Dialog popupReason = new Dialog(this);
        popupReason.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupReason.setContentView(R.layout.reject_popup);

        JustifiedTextView mRejectTitle = popupReason.findViewById(R.id.mRejectTitle);
        RecyclerView mReasonList = popupReason.findViewById(R.id.mReasonList);
        Button mEmail = popupReason.findViewById(R.id.mEmail);

        Gson gson = new Gson();
        String json = sharedPreferences.getString(getString(R.string.pref_member_info), "");
        // The member comes from the JSON stored under pref_member_info rather than from the
        // receipt.
        final Member member = gson.fromJson(json, Member.class);

        mRejectTitle.setText(getString(R.string.reject_title, member.getMemberName()));

        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each reason becomes its own line formatted with reject_reason, in list order.
                String text = "";
                for (String reason : reasonList) {
                    text += getString(R.string.reject_reason, reason) + "\n";
                }

                // A mailto URI with ACTION_SENDTO limits the chooser to email apps; the subject
                // and body carry the receipt ID, amount and upload date for reference.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.ivovi_email), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "IVOVI Rejected Receipt (" + receipt.getSalesId() + ")");
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "# Receipt ID: " + receipt.getSalesId() + "\n" +
                                "# Name: " + member.getMemberName() + "\n " +
                                "# Receipt Amount: RM" + receipt.getTotalFinalAmount() + "\n" +
                                "# Upload Date: " + CommonUtil.formatDateTime(receipt.getSalesDate()) + "\n\n" +
                                "# Possible reject reason(s): " + "\n" +
                                text + "\n\n<Your text here>");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getString(R.string.ivovi_email));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        // Vertical scrolling is switched off so the rows lay out at full height inside the popup
        // instead of scrolling on their own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mReasonList.setLayoutManager(linearLayoutManager);
        mReasonList.setAdapter(new CardViewAdapter(reasonList));

        popupReason.show();
        // Set after show() so the popup spans the screen width while keeping its content height.
        popupReason.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows one reason string per row, each formatted with reject_reason.
     */
    public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {
        /**
         * A raw list that holds the same reasonList object it was given; onBindViewHolder casts
         * each item to String.
         */
        private ArrayList mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mReasonDesc;

            public ViewHolder(View view) {
                super(view);

                mReasonDesc = view.findViewById(R.id.mReasonDesc);
            }
        }

        public CardViewAdapter(ArrayList dataset) {
            mDataset = dataset;
        }

        @Override
        public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reject_popup_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CardViewAdapter.ViewHolder holder, int position) {
            String field = (String) mDataset.get(position);
            holder.mReasonDesc.setText(getString(R.string.reject_reason, field));
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}
