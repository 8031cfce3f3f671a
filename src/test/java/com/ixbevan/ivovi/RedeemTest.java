/*
 * Drives the app's redeem flows end to end under Robolectric against the LoyaltyServer that
 * ServerTestCase starts fresh for each test. Each test stores a login in preferences, opens a
 * screen, then builds the next activity from the intent the previous screen started. It feeds in
 * clicks, typed text and faked barcode decodes, and pumps the main looper through idleUntil while
 * network requests reach the server. Assertions check both what the screens show and what the
 * server now stores, such as a balance or a PIN, so every expected number follows from the seed
 * data. The static helpers work on an Activity, a Dialog or a View alike, and UploadTest reuses
 * them.
 */
package com.ixbevan.ivovi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.model.MemberPoint;
import com.ixbevan.ivovi.model.Merchant;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.time.Duration;

/** First PIN setup, cash redemption and gift redemption, against the server stand-in. */
public class RedeemTest extends ServerTestCase {
    /**
     * Signed up through the server's SignUp endpoint in pinDialogOfANewMember, so the member
     * starts with no PIN, unlike the seeded EMAIL.
     */
    private static final String NEW = "new@example.com";

    /** Opens the main screen (camera allowed) and waits for its start-up chain (19, 14, 23, 11, 13) and its tabs. */
    static MainActivity startMain() {
        // Granted before the activity is built, because setup() runs create, start and resume in
        // one go. The permission tests deny it afterwards to reach the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the progress bar is gone and the fifth pager page (index 4) has a view, so
        // every tab that a test touches exists.
        idleUntil(() -> main.findViewById(R.id.mProgressBar).getVisibility() == View.GONE && tab(main, 4) != null);
        return main;
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". Returns null
     * while that page or its view is not yet created, which is what startMain polls on.
     */
    static View tab(MainActivity main, int i) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
        return f == null ? null : f.getView();
    }

    /**
     * getNextStartedActivity consumes the intent, so a second call sees the following one. The
     * activity is built from that same intent so that its extras arrive. If nothing was started,
     * getComponent fails with a NullPointerException.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of an activity, a dialog or a view, by id. */
    static View find(Object in, int id) {
        // The root is chosen by runtime type: an Activity or a Dialog is searched from its
        // window's decor view, and anything else is cast to View, so passing any other object
        // throws ClassCastException.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return root.findViewById(id);
    }

    /**
     * Works for EditText and Button too, since both are TextViews.
     */
    static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    /**
     * setText replaces the whole field, which lets the case loops reuse one field for each input
     * in turn.
     */
    static void type(Object in, int id, String s) {
        ((EditText) find(in, id)).setText(s);
    }

    static void click(Object in, int id) {
        find(in, id).performClick();
    }

    /**
     * String.valueOf turns a missing error into "null", so a mismatch shows up as a failed
     * assertEquals rather than a NullPointerException.
     */
    static String error(Object in, int id) {
        return String.valueOf(((EditText) find(in, id)).getError());
    }

    static int visibility(Object in, int id) {
        return find(in, id).getVisibility();
    }

    /**
     * A plain HTTP GET straight to the server, bypassing the app. It is used to call SignUp and
     * GetTransactionLog directly and to download uploaded images.
     */
    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Waits for a showing alert with this message (or this text as its view). */
    static AlertDialog alert(String message) {
        // Matches either a custom TextView set as the alert's view or the alert's plain message.
        // Polling catches alerts that only appear after a network response, and it fails after
        // idleUntil's 10-second limit.
        idleUntil(() -> {
            AlertDialog a = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            View v = a == null ? null : shadowOf(a).getView();
            return a != null && a.isShowing() && message.equals(String.valueOf(v instanceof TextView ? ((TextView) v).getText() : shadowOf(a).getMessage()));
        });
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The wallet's member (as parsed when its list was last rebuilt), which its Redeem button reads. */
    static Member walletMember() {
        // The field is static, so it outlives fragment instances. UploadTest compares it by
        // identity to notice when the wallet has been rebuilt.
        return ReflectionHelpers.getStaticField(MyWalletFragment.class, "member");
    }

    private static void waitForWalletBalance(String balance) {
        // Passes once any stored MemberPoint row carries this balance string, for example "150.00"
        // after a 15.00 cash redemption from 165.00.
        idleUntil(() -> MemberPoint.listAll(MemberPoint.class).stream().anyMatch(p -> balance.equals(p.getBalancePoint())));
    }

    private static BarcodeView barcodeView(ScanActivity scan) {
        // The inner BarcodeView holds the resultHandler and decodeMode fields that scan and
        // decodeMode read.
        return ((DecoratedBarcodeView) scan.findViewById(R.id.barcode_scanner)).getBarcodeView();
    }

    /** Plays the scanner: its decoder thread hands the decoded code to the view's result handler. */
    private static void scan(ScanActivity scan, BarcodeFormat format, String text) {
        // Posts zxing_decode_succeeded with a BarcodeResult whose raw bytes and points are null,
        // in place of a real camera decode. It then idles 20 ms of looper time so the handler and
        // the activity's result callback run.
        android.os.Handler h = ReflectionHelpers.getField(barcodeView(scan), "resultHandler");
        h.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(new Result(text, null, null, format), null)).sendToTarget();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static String decodeMode(ScanActivity scan) {
        // Returns the enum's name: the tests expect "SINGLE" while the scanner waits for a code
        // and "NONE" once a code has been delivered and scanning is paused.
        return ReflectionHelpers.getField(barcodeView(scan), "decodeMode").toString();
    }

    /**
     * performClick fires the listener even while the merchant layout is GONE, so both PINs can be
     * entered in one call. Whether the merchant step runs depends on the member PIN passing first.
     */
    private static void pins(RedeemUserPinActivity pin, String user, String merchant) {
        type(pin, R.id.mUserPinNo, user);
        click(pin, R.id.mUserConfirm);
        type(pin, R.id.mMerchantPinNo, merchant);
        click(pin, R.id.mMerchantConfirm);
    }

    static Dialog successPopup() {
        // Waits for a dialog containing mRedeemID, which tells the success popup apart from alerts
        // or other dialogs shown earlier.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mRedeemID) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** An intent to a redeem screen carrying the merchant of device D0101 as request 20 returns it. */
    static Intent withKopiKlcc(Class<?> type) {
        // Builds the merchant extra by hand so a test can open a redeem screen without scanning.
        // Its 165.00 balances are the limit the cash checks use: 165.01 is refused and 165 is
        // accepted.
        Merchant m = new Merchant();
        m.setMerchantHQID("HQ01");
        m.setMerchantID("M0101");
        m.setMerchantDeviceID("D0101");
        m.setCompanyName("Kopi Corner");
        m.setMemberBalPoint("165.00");
        m.setMemberBalCash("165.00");
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(Merchant.class.getName(), m);
    }

    @Test
    public void cashRedemptionDeductsTheAmountAndClosesTheFlow() {
        loggedIn();
        MainActivity main = startMain();
        click(tab(main, 1), R.id.mRedeem);
        // Peeks without consuming, so next() can still take the same intent.
        assertEquals("CASH", shadowOf(main).peekNextStartedActivity().getStringExtra(string(R.string.redeem_type)));
        ScanActivity scan = next(main, ScanActivity.class);

        scan(scan, BarcodeFormat.QR_CODE, "QR-D0101-KOPI-KLCC");
        // The decoded code is looked up over the network, so the test waits for the resulting
        // start instead of checking right away.
        idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertTrue(scan.isFinishing());
        RedeemCashActivity cash = next(scan, RedeemCashActivity.class);
        assertEquals("Kopi Corner", text(cash, R.id.mName));
        assertEquals("Cash balance: RM 165.00", text(cash, R.id.mBalCash));
        type(cash, R.id.mAmount, "15");
        click(cash, R.id.mRedeem);

        RedeemUserPinActivity pin = next(cash, RedeemUserPinActivity.class);
        assertEquals("Cash redemption: RM 15.00", text(pin, R.id.mCashAmt));
        // PIN is the seeded member PIN, and 111111 is the merchant PIN this test expects the
        // server to accept for D0101.
        pins(pin, PIN, "111111");
        Dialog popup = successPopup();
        assertTrue(text(popup, R.id.mRedeemID).startsWith("R"));
        assertEquals("RM 15.00", text(popup, R.id.mGift));
        assertEquals("RM 150.00", text(popup, R.id.mBalCash));
        assertEquals("(150.00 points)", text(popup, R.id.mBalPoint));
        // Read from the server's own records, independent of anything the app displays.
        assertEquals(new BigDecimal("150.00"), server.balance(EMAIL, "HQ01"));

        click(popup, R.id.mClose);
        // Idles so the finish calls triggered by Close have run before they are checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(pin.isFinishing());
        assertTrue(cash.isFinishing());
        // The wallet refreshes asynchronously, so the new balance is polled for rather than
        // asserted.
        waitForWalletBalance("150.00");
    }

    @Test
    public void wrongPinsReturnToTheirStep() {
        loggedIn();
        RedeemUserPinActivity pin = Robolectric.buildActivity(RedeemUserPinActivity.class, withKopiKlcc(RedeemUserPinActivity.class)
                .putExtra(string(R.string.amount), "5.00").putExtra(string(R.string.redeem_type), "CASH")).setup().get();
        // Each pair is an input and its expected error. Both cases are refused locally, so the
        // merchant step never appears.
        for (String[] c : new String[][]{{"", string(R.string.err_blank_pin)}, {"12345", string(R.string.err_wrong_pin_length)}}) {
            type(pin, R.id.mUserPinNo, c[0]);
            click(pin, R.id.mUserConfirm);
            assertEquals(c[1], error(pin, R.id.mUserPinNo));
            assertEquals(View.GONE, visibility(pin, R.id.mMerchantPinLayout));
        }

        // 48: back to the member PIN, the merchant PIN kept, and the next member PIN resends at once
        pins(pin, "000000", "999999");
        // 000000 is refused by the server as the member's redemption PIN. Dismissing the alert
        // lets the following checks see the reset screen.
        alert("Incorrect redemption PIN").dismiss();
        assertEquals(View.VISIBLE, visibility(pin, R.id.mUserPinLayout));
        assertEquals(View.GONE, visibility(pin, R.id.mMerchantPinLayout));
        assertEquals("", text(pin, R.id.mUserPinNo));
        assertEquals("999999", text(pin, R.id.mMerchantPinNo));
        // The member PIN is now right, but the kept 999999 is sent with it and is refused as the
        // merchant PIN.
        type(pin, R.id.mUserPinNo, PIN);
        click(pin, R.id.mUserConfirm);

        // 49: back to the merchant PIN, the member PIN kept
        alert("Incorrect merchant PIN");
        assertEquals(View.GONE, visibility(pin, R.id.mUserPinLayout));
        assertEquals(View.VISIBLE, visibility(pin, R.id.mMerchantPinLayout));
        assertEquals(PIN, text(pin, R.id.mUserPinNo));
        assertEquals("", text(pin, R.id.mMerchantPinNo));
        type(pin, R.id.mMerchantPinNo, "111111");
        click(pin, R.id.mMerchantConfirm);
        // 165.00 - 5.00 = 160.00 on the server.
        assertEquals("RM 5.00", text(successPopup(), R.id.mGift));
        assertEquals(new BigDecimal("160.00"), server.balance(EMAIL, "HQ01"));
    }

    @Test
    public void cashAmountMustBeGivenPositiveAndWithinTheBalance() {
        loggedIn();
        RedeemCashActivity cash = Robolectric.buildActivity(RedeemCashActivity.class, withKopiKlcc(RedeemCashActivity.class)).setup().get();
        String[][] cases = {{"", string(R.string.blank_receipt_amount)}, {"1.2.3", string(R.string.err_invalid_amount)},
                {"0", string(R.string.err_invalid_amount)}, {"165.01", string(R.string.err_insufficient_balance)}};
        // Each input replaces the previous one, and c[0] labels which case failed. The case "0"
        // shows that the amount must be strictly positive.
        for (String[] c : cases) {
            type(cash, R.id.mAmount, c[0]);
            click(cash, R.id.mRedeem);
            assertEquals(c[0], c[1], error(cash, R.id.mAmount));
        }
        // None of the four refused amounts started the PIN screen.
        assertNull(shadowOf(cash).getNextStartedActivity());
        type(cash, R.id.mAmount, "165");
        click(cash, R.id.mRedeem);
        // An amount equal to the whole balance passes, and is formatted to two decimals before it
        // is handed on.
        assertEquals("165.00", shadowOf(cash).getNextStartedActivity().getStringExtra(string(R.string.amount)));
    }

    @Test
    public void badQrCodesShowTheirAlertAndScanningResumes() {
        loggedIn();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra(string(R.string.redeem_type), "CASH")).setup().get();
        String[][] cases = {{"EAN_13", "4006381333931", "The QR code is not in the correct format."},
                {"QR_CODE", "", "Unable to read QR code. Please try again."}, {"QR_CODE", "QR-NO-SUCH-DEVICE", "Invalid merchant QR code"}};
        for (String[] c : cases) {
            assertEquals("SINGLE", decodeMode(scan));
            scan(scan, BarcodeFormat.valueOf(c[0]), c[1]);
            AlertDialog alert = alert(c[2]);
            assertEquals("NONE", decodeMode(scan));
            // An alert built with one button leaves the other GONE, so whichever button is visible
            // gets clicked.
            Button ok = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            (ok.getVisibility() == View.VISIBLE ? ok : alert.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
            // Idles so the button's listener has resumed decoding before the next case asserts
            // SINGLE.
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("SINGLE", decodeMode(scan));
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());

        // Back closes the unreadable-code alert on its key-down and scanning resumes
        scan(scan, BarcodeFormat.QR_CODE, "");
        AlertDialog alert = alert("Unable to read QR code. Please try again.");
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(alert.isShowing());
        assertEquals("SINGLE", decodeMode(scan));
    }

    /** A member signed up without a PIN, on the main screen, with the PIN dialog opened by the wallet's Redeem. */
    private DialogFragment pinDialogOfANewMember(MainActivity[] main) throws Exception {
        get(server.baseUrl() + "SignUp?wsKey=YOUR_WS_KEY&clientCode=1&email=" + NEW + "&password=secret123&name=Nur");
        loggedIn();
        prefs().edit().putString(string(R.string.pref_email), NEW).commit();
        main[0] = startMain();
        assertEquals("0", walletMember().getPinExists());
        click(tab(main[0], 1), R.id.mRedeem);
        // Adds the dialog fragment synchronously, so it can be found on the next line.
        main[0].getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) main[0].getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyWalletFragment.DialogFragmentWindow).findFirst().get();
        // Waits for both pages of the dialog's pager, the create and confirm fragments, to exist
        // as child fragments.
        idleUntil(() -> dialog.getChildFragmentManager().getFragments().size() == 2);
        return dialog;
    }

    private static View page(DialogFragment dialog, Class<?> type) {
        // get() throws NoSuchElementException if no child fragment of that type exists.
        return dialog.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    @Test
    public void firstPinIsSetOnTheServerThenTheScanStarts() throws Exception {
        MainActivity[] main = new MainActivity[1];
        DialogFragment dialog = pinDialogOfANewMember(main);
        View create = page(dialog, SetupPINCreateFragment.class), confirm = page(dialog, SetupPINConfirmFragment.class);
        type(create, R.id.mPinNo, "654321");
        click(create, R.id.mConfirm);
        assertEquals(1, ((ViewPager) find(dialog.getView(), R.id.viewPager)).getCurrentItem());
        type(confirm, R.id.mPinNo, "654321");
        click(confirm, R.id.mConfirm);

        idleUntil(() -> shadowOf(main[0]).peekNextStartedActivity() != null);
        assertEquals("654321", server.member(NEW).get("pin"));
        assertEquals(string(R.string.pin_created_successfully), ShadowToast.getTextOfLatestToast());
        // A null dialog after dismissal also counts as closed.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertEquals("CASH", shadowOf(main[0]).peekNextStartedActivity().getStringExtra(string(R.string.redeem_type)));
        next(main[0], ScanActivity.class);
        // The wallet's member only reports the PIN after a later refresh, hence the poll.
        idleUntil(() -> "1".equals(walletMember().getPinExists()));
    }

    @Test
    public void pinSetupChecksBlankLengthAndMatchAndSendsNothing() throws Exception {
        MainActivity[] main = new MainActivity[1];
        DialogFragment dialog = pinDialogOfANewMember(main);
        View create = page(dialog, SetupPINCreateFragment.class), confirm = page(dialog, SetupPINConfirmFragment.class);
        ViewPager pager = (ViewPager) find(dialog.getView(), R.id.viewPager);
        for (String[] c : new String[][]{{"", string(R.string.err_blank_pin)}, {"12345", string(R.string.err_wrong_pin_length)}}) {
            type(create, R.id.mPinNo, c[0]);
            click(create, R.id.mConfirm);
            assertEquals(c[1], error(create, R.id.mPinNo));
            assertEquals(0, pager.getCurrentItem());
        }
        type(create, R.id.mPinNo, "654321");
        click(create, R.id.mConfirm);
        type(confirm, R.id.mPinNo, "654320");
        click(confirm, R.id.mConfirm);
        assertEquals(string(R.string.err_pin_not_match), error(confirm, R.id.mPinNo));
        click(confirm, R.id.mBack);
        assertEquals(0, pager.getCurrentItem());
        // Runs queued work before checking that no PIN reached the server and no scan was started.
        shadowOf(getMainLooper()).idle();
        assertEquals("", server.member(NEW).get("pin"));
        assertNull(shadowOf(main[0]).getNextStartedActivity());
    }

    @Test
    public void giftRedemptionDeductsTheGiftsPoints() {
        loggedIn();
        MainActivity main = startMain();
        RecyclerView merchants = (RecyclerView) find(tab(main, 3), R.id.mMerchantList);
        click(merchants.findViewHolderForAdapterPosition(0).itemView, R.id.mGift);
        RedeemSingleMerchantGiftActivity gifts = next(main, RedeemSingleMerchantGiftActivity.class);
        RecyclerView grid = gifts.findViewById(R.id.mGiftList);
        // Waiting for the holder at position 1 ensures both gifts from the response are laid out.
        idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Kopi Corner", text(gifts, R.id.mName));
        assertEquals(2, grid.getAdapter().getItemCount());
        View freeKopi = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Free Kopi", text(freeKopi, R.id.mGiftName));
        assertEquals("10.00", text(freeKopi, R.id.mGiftPoint));
        freeKopi.performClick();

        RedeemSingleMerchantGiftDetailsActivity details = next(gifts, RedeemSingleMerchantGiftDetailsActivity.class);
        // The details load from the server after the screen opens.
        idleUntil(() -> text(details, R.id.mGiftName).length() > 0);
        assertEquals("Free Kopi", text(details, R.id.mGiftName));
        assertEquals("Kopi Corner", text(details, R.id.mName));
        assertEquals("Kopi Corner KLCC", text(details, R.id.mOutletName));
        assertEquals("View 1 more outlet(s)", text(details, R.id.mMore));
        // a denied camera shows the reminder once and asks no more until Redeem is pressed again
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(details, R.id.mRedeem);
        UploadTest.answer(details, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        // The only intent started is the permission request, so no scanner was opened while the
        // camera was denied.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(details).getNextStartedActivity().getAction());
        assertNull(shadowOf(details).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(details, R.id.mRedeem);
        // Peeked so the scanner can still be built from the same intent, whose extras carry the
        // gift and its points.
        Intent scanIntent = shadowOf(details).peekNextStartedActivity();
        assertEquals("GIFT", scanIntent.getStringExtra(string(R.string.redeem_type)));
        assertEquals("G01", scanIntent.getStringExtra(string(R.string.gift_id)));
        assertEquals("10.00", scanIntent.getStringExtra(string(R.string.points_needed)));
        ScanActivity scan = next(details, ScanActivity.class);

        // A different device from the one in withKopiKlcc, still under HQ01, whose balance is the
        // one that drops.
        scan(scan, BarcodeFormat.QR_CODE, "QR-D0102-KOPI-BANGSAR");
        idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        RedeemUserPinActivity pin = next(scan, RedeemUserPinActivity.class);
        assertEquals("Free Kopi (ID: G01)", text(pin, R.id.mGiftName));
        assertEquals("10.00 points", text(pin, R.id.mGiftPoint));
        pins(pin, PIN, "222222");
        Dialog popup = successPopup();
        assertEquals("Free Kopi", text(popup, R.id.mGift));
        assertEquals("(155.00 points)", text(popup, R.id.mBalPoint));
        assertEquals(new BigDecimal("155.00"), server.balance(EMAIL, "HQ01"));

        click(popup, R.id.mClose);
        shadowOf(getMainLooper()).idle();
        // The whole chain down to the gift list finishes once the popup is closed.
        assertTrue(pin.isFinishing());
        assertTrue(details.isFinishing());
        assertTrue(gifts.isFinishing());
        waitForWalletBalance("155.00");
    }
}
