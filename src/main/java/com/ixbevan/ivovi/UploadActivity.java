/*
 * Shows a receipt photo, asks for the receipt amount and uploads both as a reward query. The photo
 * is shared through ApplicationClass: camera photos arrive as theApp.imageByte and are decoded,
 * scaled and rotated by ProcessRawBitmap, while gallery photos arrive as theApp.rawBitmap.
 * ConvertTask turns the bitmap into a Base64 JPEG string stored in theApp.imageString. reqUpload
 * sends that string together with the amount that checkInput has validated in the upload popup. A
 * successful result opens a popup whose close button clears the shared image, switches the main
 * pager and finishes. Cancel and back both return to CameraActivity.
 */
package com.ixbevan.ivovi;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbevan.ivovi.model.Receipt;
import com.ixbevan.ivovi.services.QueryService;
import com.ixbevan.ivovi.utils.CameraUtils;
import com.ixbevan.ivovi.utils.CommonUtil;
import com.github.clans.fab.FloatingActionButton;

import faranjit.currency.edittext.CurrencyEditText;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;

public class UploadActivity extends BaseActivity {

    private static final String TAG = "Upload";

    private ImageView mImage;
    private FloatingActionButton uploadButton, cancelButton;
    private ApplicationClass theApp;
    /**
     * The bitmap shown and encoded here. For camera photos ProcessRawBitmap sets it on a
     * background thread; for gallery photos it is copied from theApp.
     */
    private Bitmap rawBitmap;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * The formatted amount, set by checkInput and sent by reqUpload.
     */
    private String amount;
    private CurrencyEditText mAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_upload);
        theApp = (ApplicationClass) this.getApplication();

        // Only "Camera" and "Gallery" are handled. Any other source leaves the views unwired until
        // onResume calls setupViews.
        switch (theApp.photoSource) {

            case "Camera":
                setupViews();
                new ProcessRawBitmap().execute();
                break;

            case "Gallery":
                rawBitmap = theApp.rawBitmap;

                setupViews();
                break;

        }

        // Must be assigned here because onDestroy writes through it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Encode Image
        new ConvertTask().execute();
    }

    private void setupViews() {
        mImage = findViewById(R.id.mImage);
        uploadButton = findViewById(R.id.uploadButton);
        cancelButton = findViewById(R.id.cancelButton);

        // For camera photos the image is set by ProcessRawBitmap once decoding finishes, and here
        // when the views are set up again after that.
        if(theApp.photoSource.equalsIgnoreCase("Gallery") || rawBitmap != null) {
            mImage.setImageBitmap(rawBitmap);
        }

        uploadButton.requestFocus();
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadPopup();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to CameraActivity with a fade and finishes, the same as the back key.
                Intent intent = new Intent(UploadActivity.this, CameraActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }

    private void showUploadPopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_upload_popup);

        Button confirmButton = dialog.findViewById(R.id.confirmButton);
        mAmount = dialog.findViewById(R.id.mAmount);

        // Keeps the cursor at the end of the amount text. The key listener returns false so the
        // key is still handled normally.
        mAmount.setSelection(mAmount.getText().length());
        mAmount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                mAmount.setSelection(mAmount.getText().length());
                return false;
            }
        });

        mAmount.setSelection(mAmount.getText().length());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes and the upload is sent only after the amount passes
                // checkInput, which also sets amount for reqUpload.
                if (checkInput()) {
                    dialog.dismiss();
                    reqUpload();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the stored receipt amount to an empty string. commit writes it synchronously.
        editor = sharedPreferences.edit();
        editor.putString(getString(R.string.receipt_amount), "");
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs straight after onCreate. So the layout is inflated, the views are
        // wired and the image is encoded again each time the activity comes to the front. Any
        // exception here shows a generic error toast.
        try {
            setContentView(R.layout.activity_upload);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            setupViews();

            sharedPreferences.getString(getString(R.string.receipt_amount), "");

            new ConvertTask().execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(UploadActivity.this, CameraActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private class ProcessRawBitmap extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Loads the decoded bitmap into mImage with no disk caching and no animation,
                    // using loading_big as both placeholder and error image.
                    Glide.with(UploadActivity.this).load(rawBitmap).apply(
                            new RequestOptions().placeholder(R.drawable.loading_big)
                                    .dontAnimate()
                                    .error(R.drawable.loading_big)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(mImage);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The camera bytes shared through theApp.
            final byte[] data = theApp.imageByte;
            int rotate = 0;

            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // CameraUtils works out the sample size from the options for a 384 by 512 target, and
            // the second decode uses it to scale the image down.
            options.inJustDecodeBounds = true;
            options.inSampleSize = CameraUtils.calculateInSampleSize(options, 384, 512);
            options.inJustDecodeBounds = false;
            rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // The rotation applied depends on the display rotation: ROTATION_0 turns the photo 90
            // degrees, ROTATION_90 leaves it as it is, ROTATION_180 uses 270 and ROTATION_270 uses
            // 180.
            switch (getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    rotate = 90;
                    break;
                case Surface.ROTATION_90:
                    rotate = 0;
                    break;
                case Surface.ROTATION_180:
                    rotate = 270;
                    break;
                case Surface.ROTATION_270:
                    rotate = 180;
                    break;
            }

            rawBitmap = CameraUtils.rotate(rawBitmap, rotate);
            // Publishes the rotated bitmap in theApp, the same place gallery photos are read from.
            theApp.rawBitmap = rawBitmap;

            rawBitmap = theApp.rawBitmap;

            return null;
        }
    }

    /**
     * Encodes the raw bitmap as a Base64 JPEG string in the background.
     */
    public class ConvertTask extends AsyncTask<String, Void, String> {

        /**
         * Stays empty if encoding throws. In that case onPostExecute logs an empty string and
         * theApp.imageString keeps its earlier value.
         */
        private String imageString = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 100, then Base64 with NO_WRAP so the string contains no line
                // breaks.
                rawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                byte[] data = stream.toByteArray();
                imageString = Base64.encodeToString(data, Base64.NO_WRAP);

                // Initialize to Application
                theApp.imageString = imageString;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return imageString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(getString(R.string.image_string), imageString);
        }
    }

    /**
     * Validates the entered receipt amount.
     */
    private boolean checkInput() {
        // Each check runs only if the earlier ones passed, so at most one error is set on mAmount.
        boolean isValid = true;

        amount = mAmount.getText().toString();

        if (amount.length() == 0) {
            mAmount.setError(getString(R.string.blank_receipt_amount));
            isValid = false;
        }

        if (isValid) {
            try {
                // getCurrencyDouble parses the currency text. A ParseException marks the amount
                // invalid.
                amount = CommonUtil.formatBigDecimalDisplay(String.valueOf(mAmount.getCurrencyDouble()));
            } catch (ParseException e) {
                e.printStackTrace();
                mAmount.setError(getString(R.string.err_invalid_amount));
                isValid = false;
            }
        }

        if (isValid) {
            // A bare "." left after formatting counts as invalid.
            if (amount.equalsIgnoreCase(".")) {
                mAmount.setError(getString(R.string.err_invalid_amount));
                isValid = false;
            }
        }

        if (isValid) {
            // compareTo ignores scale, so "0.00" is rejected as zero just as "0" is, while "0.01"
            // passes.
            if (new BigDecimal(amount).compareTo(BigDecimal.ZERO) == 0) {
                mAmount.setError(getString(R.string.err_invalid_amount));
                isValid = false;
            }
        }

        return isValid;
    }

    private void reqUpload() {
        // The stored token is sent as mobileId and is null when none is saved. The email defaults
        // to an empty string.
        String token = sharedPreferences.getString(getString(R.string.pref_token), null);
        String email = sharedPreferences.getString(getString(R.string.pref_email), "");

        Bundle params = new Bundle();
        params.putString("mobileId", token);
        params.putString("userName", email);
        params.putString("merchant", "1");
        params.putString("amount", amount);
        // The Base64 string from ConvertTask. Only the first of the three image slots is filled.
        params.putString("image1", theApp.imageString);
        params.putString("image2", "");
        params.putString("image3", "");

        QueryService.processRequest(QueryService.QUERY_REWARD, this, params, true, false);
    }

    /**
     * After a successful reward, refreshes the wallet fragment and shows the receipt's sales ID
     * and final amount.
     */
    public void processRewardReturnResultData(Receipt receipt) {
        MyWalletFragment.refreshFragment();
        displaySuccessPopup(receipt);
    }

    private void displaySuccessPopup(Receipt receipt) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_upload_success_popup);
        // Not cancelable, so only the close button dismisses it.
        dialog.setCancelable(false);

        TextView rewardID = dialog.findViewById(R.id.mRewardID);
        TextView mAmount = dialog.findViewById(R.id.mAmount);
        Button closeButton = dialog.findViewById(R.id.mClose);

        rewardID.setText(receipt.getSalesId());
        mAmount.setText(getString(R.string.amount, receipt.getTotalFinalAmount()));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clears the shared image and its string, refreshes receipt history, and moves the
                // main pager to page index 2. It then finishes and broadcasts the action_finish
                // intent.
                theApp.rawBitmap = null;
                theApp.imageString = "";

                ReceiptHistoryFragment.refreshFragment();
                MainActivity.viewPager.setCurrentItem(2);

                finish();

               Intent intent = new Intent(getString(R.string.action_finish));
               sendBroadcast(intent);
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void processResultError(String errorMessage) {
        // Shows the error message through BaseActivity's error alert dialog.
        displayErrorAlertDialog(errorMessage);
    }

}
