/*
 * Scanning is armed one result at a time: decodeSingle delivers a single result to callback, so
 * every path that should scan again calls it anew. Those paths are onResume, both invalid-code
 * dialogs, the server-error OK button and onActivityResult. A QR result with text goes, after a
 * short delay, to reqRedemptionInquiry, and QueryService replies through
 * processRedemptionInquiryReturnData or processErrorReturnResult. The camera preview follows the
 * lifecycle, resuming in onResume and pausing in onPause.
 */
package com.ixbevan.ivovi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixbevan.ivovi.model.Gift;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.services.QueryService;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Scans a merchant QR code and sends its text as enData in a redemption inquiry. On reply it opens
 * RedeemCashActivity (CASH) or RedeemUserPinActivity (GIFT) with the merchant, the gift details
 * and the redeem type.
 */
public class ScanActivity extends BaseActivity {

    private DecoratedBarcodeView barcodeView;
    /**
     * Read from the launching intent and passed on unchanged to the next activity as a Gift and a
     * redeem type.
     */
    private String redeemType, giftName, giftID, pointsNeeded;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the latest error dialog so alertInvalidQR can skip showing another while it is still
     * visible.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        redeemType = getIntent().getStringExtra(getString(R.string.redeem_type));
        giftName = getIntent().getStringExtra(getString(R.string.gift_name));
        giftID = getIntent().getStringExtra(getString(R.string.gift_id));
        pointsNeeded = getIntent().getStringExtra(getString(R.string.points_needed));

        barcodeView = findViewById(R.id.barcode_scanner);
        // Arms a single decode, hides the viewfinder overlay and shows the scan prompt as status
        // text.
        barcodeView.decodeSingle(callback);
        barcodeView.getViewFinder().setVisibility(View.GONE);
        barcodeView.setStatusText(getString(R.string.scan_qr_code));
    }

    /**
     * Sends the scanned text as enData, with the stored token as mobileId and the stored email as
     * userName.
     */
    private void reqRedemptionInquiry(String field_enData) {
        String email = sharedPreferences.getString(getString(R.string.pref_email), "");
        String token = sharedPreferences.getString(getString(R.string.pref_token), null);
        Bundle bundle = new Bundle();
        bundle.putString("mobileId", token);
        bundle.putString("userName", email);
        bundle.putString("enData", field_enData);
        // 20: redemption inquiry request
        QueryService.processRequest(QueryService.QUERY_REDEMPTION_INQUIRY, this, bundle, true, false);
    }

    public void processRedemptionInquiryReturnData(Merchant merchant) {
        // Only "GIFT" opens RedeemUserPinActivity; every other value, including "CASH", opens
        // RedeemCashActivity.
        Intent intent = new Intent(this, "GIFT".equals(redeemType) ? RedeemUserPinActivity.class : RedeemCashActivity.class);
        intent.putExtra(Merchant.class.getName(), merchant);
        // The Gift is built for both types from the extras this activity received, so for cash it
        // may carry nulls.
        Gift gift = new Gift();
        gift.setGiftName(giftName);
        gift.setGiftID(giftID);
        gift.setPointNeeded(pointsNeeded);
        intent.putExtra(Gift.class.getName(), gift);

        // Only "CASH" and "GIFT" are forwarded as the redeem-type extra; any other value adds no
        // type extra.
        switch (redeemType) {
            case "CASH":
                intent.putExtra(getString(R.string.redeem_type), "CASH");
                break;
            case "GIFT":
                intent.putExtra(getString(R.string.redeem_type), "GIFT");
                break;
        }

        startActivity(intent);
        // Finishing removes the scanner from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Shows the server's error text in a dialog that can't be cancelled. OK dismisses it and calls
     * onResume, which resumes the camera and arms a new decode. Any exception while building or
     * showing the dialog is logged with its message instead of being thrown.
     */
    public void processErrorReturnResult(String error) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this);
            builder.setTitle(getString(R.string.error))
                    .setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            onResume();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            Log.e("displayAlertDialog", ex.getMessage());

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 111 arms a new decode; other results leave the scanner
        // as it is.
        if (requestCode == 111) {
            barcodeView.decodeSingle(callback);
        }
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The format name is compared case-insensitively with "QR_CODE", and any other barcode
            // format gets the not-QR dialog.
            if (result.getBarcodeFormat().toString().equalsIgnoreCase("QR_CODE")) {
                if (result.getText().toString().length() > 0) {
                    // The beep and the inquiry run 15 ms later on the thread that delivered the
                    // result.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String merchantInfo = result.getText().toString();
                            beep();
                            reqRedemptionInquiry(merchantInfo);
                        }
                    }, 15);
                } else {
                    alertInvalidQR();
                }
            } else {
                alertNotQR();
            }
        }

        // Intermediate result points are ignored.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Cancelable dialog for a non-QR barcode. OK or a back-key release arms the next decode.
     * Unlike alertInvalidQR, it does not check whether a dialog is already showing.
     */
    public void alertNotQR() {
        final TextView error = new TextView(this);
        error.setText("The QR code is not in the correct format.");
        error.setGravity(Gravity.CENTER_HORIZONTAL);
        error.setPadding(20, (int) (20f), 20, 20);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setView(error)
                .setCancelable(true)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                        barcodeView.decodeSingle(callback);
                        dialog.cancel();
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on a back-key release that was not cancelled; other keys return false
                // and pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    dialog.cancel();
                    barcodeView.decodeSingle(callback);
                    return true;
                }
                return false;
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera before arming the decode, so scanning also continues when the
        // activity returns from the background.
        barcodeView.resume();
        barcodeView.decodeSingle(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera while the activity is not in front.
        barcodeView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the first chance to handle each key; unhandled keys fall through
        // to the activity.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Cancelable dialog for a QR code that has no text; OK or the back key close it and arm the
     * next decode.
     */
    public void alertInvalidQR() {
        // avoid stacking a second dialog while one is still showing
        if (alertDialog != null && alertDialog.isShowing()) {
            Log.i("Already display dialog", "not Showing");
        } else {
            final TextView error = new TextView(this);
            error.setText("Unable to read QR code. Please try again.");
            error.setGravity(Gravity.CENTER_HORIZONTAL);
            error.setPadding(20, (int) (20f), 20, 20);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setView(error)
                    .setCancelable(true)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            @SuppressWarnings("unused") final int id) {

                            dialog.cancel();
                            dialog.dismiss();
                            barcodeView.decodeSingle(callback);

                        }
                    });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        dialog.cancel();
                        dialog.dismiss();
                        barcodeView.decodeSingle(callback);
                        return true;
                    } else {
                        dialog.cancel();
                        dialog.dismiss();
                        barcodeView.decodeSingle(callback);
                        return false;
                    }

                }
            });
            alertDialog = builder.create();

            alertDialog.show();

        }
    }
}
