/*
 * Builds MainActivity against the test server and checks its five tabs, and the screens their rows
 * open, by reading text from laid-out views. start logs in when needed and waits for loading to
 * end; tab finds a page by its pager tag, rows collects a string per laid-out row, and swipe fires
 * pull-to-refresh. post and redeemCash change server data as another device would, and reseed
 * restarts the server with extra seed lines, so a test can refresh and check the result. The tall
 * @Config screen lets lists lay out every row.
 */
package com.ixbevan.ivovi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.model.MemberPoint;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.model.Receipt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import loyaltyserver.LoyaltyServer;

/** Start-up, the wallet, one merchant's wallet, receipt history, merchant list and menu, against the server stand-in. */
@Config(qualifiers = "h2400dp")
public class MainScreenTest extends ServerTestCase {
    /**
     * Set by start or by a test, then read by tab; each test builds its own activity.
     */
    private MainActivity main;

    private MainActivity start() {
        // Logs in only when no email is stored, so a test that already chose another account keeps
        // it.
        if (!prefs().contains(string(R.string.pref_email))) loggedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress bar hides once start-up loading ends, and a non-null tab(4) means the pager
        // has built its last page, so each tab view exists before the test reads it.
        idleUntil(() -> main.findViewById(R.id.mProgressBar).getVisibility() == View.GONE && tab(4) != null);
        // Runs the tasks still queued on the main looper when the wait ended.
        idle();
        return main;
    }

    private View tab(int position) {
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        // null while the fragment is not yet added or has no view.
        return f == null ? null : f.getView();
    }

    static void idle() {
        // Runs the main looper's queued tasks, such as adapter updates and layout, before views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What f makes of each laid-out row of the list. */
    static List<String> rows(View root, int listId, Function<View, String> f) {
        idle();
        RecyclerView list = root.findViewById(listId);
        List<String> out = new ArrayList<>();
        // getChildCount counts laid-out rows, not adapter items, so a row outside the visible list
        // would be missing here.
        for (int i = 0; i < list.getChildCount(); i++) out.add(f.apply(list.getChildAt(i)));
        return out;
    }

    static String rows(View root, int listId, int textId) {
        // Example: rows whose texts are a and b give "[a, b]", the form the assertions compare
        // against.
        return rows(root, listId, row -> text(row, textId)).toString();
    }

    static View row(View root, int listId, int position) {
        // position counts laid-out children, which match adapter positions only while the list is
        // not scrolled.
        return ((RecyclerView) root.findViewById(listId)).getChildAt(position);
    }

    /** Pulls the list down: the layout shows its spinner and calls its listener. */
    static void swipe(View root) throws Exception {
        SwipeRefreshLayout swipe = root.findViewById(R.id.mSwipeContainer);
        // setRefreshing(true) alone does not call the listener, so the private mListener is read
        // by reflection and called as a drag would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The image Glide was asked to show in the view. */
    static Object glideModel(View image) throws Exception {
        // Glide keeps its request in the view's tag under this id; the request's private model
        // field holds what was passed to load, a drawable id for the status icons.
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** Calls the server as another device would (a merchant's till, another phone). */
    void post(String action, String params) throws Exception {
        // Parameters go in the query string and the POST has no body; EMAIL names the member acted
        // on.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + action + "?wsKey=YOUR_WS_KEY&clientCode=1&userName=" + EMAIL + "&" + params).openConnection();
        c.setRequestMethod("POST");
        // getInputStream throws on an error status, so a failed call fails the test right here.
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The reply is the assertion message, so a wrong response code shows the server's
            // text.
            assertTrue(reply, reply.contains("\"ResponseCode\":\"00\""));
        }
    }

    void redeemCash(String amount) throws Exception {
        // A cash redemption of the given amount, made with the member's PIN; the tests expect the
        // top wallet balance to drop by that amount.
        post("Redemption", "merchantDeviceId=D0101&redemptionPIN=" + PIN + "&merchantPIN=111111&redemptionType=CASH&amount=" + amount);
    }

    /** Restarts the server on its port with the seed plus extra seed lines. */
    void reseed(String... lines) throws Exception {
        // Each call writes a fresh temp file, deleted when the JVM exits, with the extra lines
        // after the whole base seed.
        Path seed = Files.createTempFile("seed", ".txt");
        seed.toFile().deleteOnExit();
        List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("stubs/loyalty-server/seed.txt")));
        for (String l : lines) all.add(l);
        Files.write(seed, all);
        server.stop();
        // Same port, so the app's configured server URL reaches the new server; the server field
        // now points at it.
        server = LoyaltyServer.start(URI.create(server.baseUrl()).getPort(), seed);
    }

    static String hoursAgo(int h) {
        // Same pattern as CommonUtil's service dates, in local time, so seeded receipts fall
        // within the recent days the history tab counts.
        return LocalDateTime.now().minusHours(h).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String counters(View history) {
        // Approved, pending and rejected counts joined by spaces, for example "1 3 1".
        return text(history, R.id.mApprove) + " " + text(history, R.id.mPending) + " " + text(history, R.id.mReject);
    }

    static <T> List<String> each(List<T> list, Function<T, String> f) {
        List<String> out = new ArrayList<>();
        for (T t : list) out.add(f.apply(t));
        return out;
    }

    // start-up
    @Test
    public void startUpStoresTheMembersDataThenShowsTheFiveTabs() {
        loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Right after setup the progress bar shows and no tab exists: tabs are added only once
        // loading ends.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mProgressBar).getVisibility());
        assertEquals(0, tabs.getTabCount());

        idleUntil(() -> main.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
        // Merchants are saved in the order the server lists them.
        assertEquals("[Kopi Corner, Buku Baru Books, Segar Mart]", each(Merchant.listAll(Merchant.class), Merchant::getCompanyName).toString());
        // The member is kept in preferences as Gson JSON, so it is read back the same way.
        Member member = new Gson().fromJson(prefs().getString(string(R.string.pref_member_info), null), Member.class);
        assertEquals("Aisyah Tan 195.00 1", member.getMemberName() + " " + member.getBalancePoint() + " " + member.getPinExists());
        assertEquals("[HQ01 165.00, HQ02 30.00]", each(MemberPoint.listAll(MemberPoint.class), p -> p.getMerchantHQId() + " " + p.getBalancePoint()).toString());
        assertEquals("[S0001, S0002, S0003, S0004, S0005]", each(Receipt.listAll(Receipt.class), Receipt::getSalesId).toString());
        // Start-up reports the device once, with the stored token.
        assertEquals("[Open App test-token]", server.platformCalls(EMAIL).toString());
        int[] icons = {R.drawable.selector_camera, R.drawable.selector_wallet, R.drawable.selector_bill, R.drawable.selector_shop, R.drawable.selector_menu};
        assertEquals(5, tabs.getTabCount());
        // Each tab's icon is matched by the selector resource it was created from, in the order
        // camera, wallet, bill, shop, menu.
        for (int i = 0; i < 5; i++) assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        // Pausing and resuming must not bring the progress bar back.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.mProgressBar).getVisibility());
        // one request queue for the app: its four network threads serve every request
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count());
    }

    @Test
    public void aServerErrorOnTheWayShowsItClearsTheReceiptsAndStillShowsTheTabs() {
        loggedIn();
        // An email the server does not know makes a start-up call fail with the server's message.
        prefs().edit().putString(string(R.string.pref_email), "nobody@example.com").commit();
        // A saved local receipt shows that the error path still clears the receipts table.
        new Receipt().save();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        idleUntil(() -> main.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
        assertEquals("Email nobody@example.com is not registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The five tabs appear even though loading failed.
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        assertTrue(Receipt.listAll(Receipt.class).isEmpty());
    }

    // wallet tab
    @Test
    public void walletListsBalancesHighestFirstAndPullToRefreshReloadsItAndTheReceipts() throws Exception {
        start();
        View wallet = tab(1);
        assertEquals("My Wallet", text(wallet, R.id.mTitle));
        // Rows are ordered by balance, highest first.
        assertEquals("[Kopi Corner, Buku Baru Books]", rows(wallet, R.id.mMemberPointList, R.id.mMerchantName));
        assertEquals("[165.00, 30.00]", rows(wallet, R.id.mMemberPointList, R.id.mBalPoint));

        // Redeeming 150 of 165 leaves 15.00, below 30.00, so the two rows swap; the reward adds a
        // sixth receipt of 12.30.
        redeemCash("150");
        post("Reward", "amount=12.30");
        swipe(wallet);
        // The wait covers the saved receipts and the history tab, since one pull on the wallet
        // must reload both.
        idleUntil(() -> Receipt.listAll(Receipt.class).size() == 6 && rows(tab(2), R.id.mTransactionList, R.id.mAmount).startsWith("[RM 12.30,"));
        assertEquals("[Buku Baru Books, Kopi Corner]", rows(wallet, R.id.mMemberPointList, R.id.mMerchantName));
        assertEquals("[30.00, 15.00]", rows(wallet, R.id.mMemberPointList, R.id.mBalPoint));

        // the wallet and the merchant list refreshing at once each get their own reply
        redeemCash("5");
        swipe(wallet);
        swipe(tab(3));
        // The lower row goes from 15.00 to 10.00 after the second redemption of 5.
        idleUntil(() -> rows(wallet, R.id.mMemberPointList, R.id.mBalPoint).equals("[30.00, 10.00]"));
    }

    @Test
    public void aMemberWithoutPointsOrReceiptsSeesTheEmptyLayouts() throws Exception {
        // A member created fresh on the server has no points and no receipts.
        post("SignUp", "email=new@example.com&password=secret-pass&name=Ali");
        loggedIn();
        // loggedIn stores the default account; switching the email afterwards makes start keep it
        // and load the new member.
        prefs().edit().putString(string(R.string.pref_email), "new@example.com").commit();
        start();

        // Empty data shows the placeholder layout and hides the list, on both tabs.
        assertEquals(View.VISIBLE, tab(1).findViewById(R.id.mNoMemberPointLayout).getVisibility());
        assertEquals(View.GONE, tab(1).findViewById(R.id.mMemberPointList).getVisibility());
        assertEquals(View.VISIBLE, tab(2).findViewById(R.id.mNoTransactionLayout).getVisibility());
        assertEquals(View.GONE, tab(2).findViewById(R.id.mTransactionList).getVisibility());
    }

    // one merchant's wallet
    @Test
    public void aWalletRowOpensThatMerchantsReceiptsAndRedemptions() throws Exception {
        // Redeeming 15 in cash and then a gift worth 10 leaves 165 - 15 - 10 = 140.00.
        redeemCash("15");
        // Dates carry whole seconds, so waiting over a second gives the gift a later time and a
        // fixed newest-first order.
        Thread.sleep(1100);
        post("Redemption", "merchantDeviceId=D0102&redemptionPIN=" + PIN + "&merchantPIN=222222&redemptionType=GIFT&giftId=G01");
        start();
        // Row 0 holds the highest balance, the merchant whose redemptions were made above.
        row(tab(1), R.id.mMemberPointList, 0).performClick();
        MyWalletMerchantActivity shop = Robolectric.buildActivity(MyWalletMerchantActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = shop.findViewById(R.id.viewPager);
        // The pager gets its adapter only after the merchant's data has loaded.
        idleUntil(() -> pager.getAdapter() != null);
        idle();

        View screen = shop.getWindow().getDecorView();
        assertEquals("Kopi Corner 140.00", text(screen, R.id.mTitle) + " " + text(screen, R.id.mBalPoint));
        TabLayout tabs = shop.findViewById(R.id.tabLayout);
        assertEquals("Collect (+) Redeem (-)", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        View receipts = page(shop, MyWalletRewardFragment.class);
        // This merchant's receipts, newest first, with dates in formatDateTime's dd MMM yyyy hh:mm
        // a form.
        assertEquals("[20 May 2025 09:15 AM, 02 May 2025 12:30 PM]", rows(receipts, R.id.mRewardList, R.id.mSalesDate));
        assertEquals("[RM 120.00, RM 45.50]", rows(receipts, R.id.mRewardList, R.id.mAmount));
        assertEquals("[120.00, 45.00]", rows(receipts, R.id.mRewardList, R.id.mBalPoint));
        View redeemed = page(shop, MyWalletRedeemFragment.class);
        // The gift is listed by its name and the cash redemption as an amount, the newer gift
        // first.
        assertEquals("[Free Kopi, RM 15.00]", rows(redeemed, R.id.mRedemptionList, R.id.mGiftName));
        assertEquals("[10.00, 15.00]", rows(redeemed, R.id.mRedemptionList, R.id.mBalPoint));
        assertEquals("[Kopi Corner, Kopi Corner]", rows(redeemed, R.id.mRedemptionList, R.id.mOutlet));

        row(receipts, R.id.mRewardList, 0).performClick();
        ReceiptDisplayActivity display = Robolectric.buildActivity(ReceiptDisplayActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        assertEquals("20 May 2025 09:15 AM", text(display.getWindow().getDecorView(), R.id.mTitle));
        // An approved receipt has no reject reason, so the reason view stays hidden.
        assertEquals(View.GONE, display.findViewById(R.id.mReason).getVisibility());

        redeemCash("5");
        swipe(screen);
        // page is looked up again on every check instead of reusing redeemed, and the wait ends
        // once the new 5.00 cash redemption is listed.
        idleUntil(() -> page(shop, MyWalletRedeemFragment.class) != null
                && rows(page(shop, MyWalletRedeemFragment.class), R.id.mRedemptionList, R.id.mGiftName).contains("RM 5.00"));
    }

    /**
     * Returns the view of the first added fragment of that class, or null when none is added yet.
     */
    private static View page(MyWalletMerchantActivity shop, Class<?> type) {
        for (androidx.fragment.app.Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    // receipt history tab
    private void startWithRecentReceipts() throws Exception {
        // Five receipts one to five hours old, one for each status code A, P, R, V and L; the R
        // receipt carries two backtick-separated reasons.
        reseed("receipt|MB0001|S0101|KC-20001|HQ01|" + hoursAgo(1) + "|||10.00|10.00|A||",
                "receipt|MB0001|S0102||HQ02|" + hoursAgo(2) + "|||20.00|20.00|P||",
                "receipt|MB0001|S0103||HQ03|" + hoursAgo(3) + "|||30.00|0.00|R|Blurry image`Wrong shop|",
                "receipt|MB0001|S0104||HQ01|" + hoursAgo(4) + "|||40.00|40.00|V||",
                "receipt|MB0001|S0105||HQ02|" + hoursAgo(5) + "|||50.00|50.00|L||");
        start();
    }

    @Test
    public void receiptHistoryShowsEachStatusNewestFirstWithTheRecentCounts() throws Exception {
        startWithRecentReceipts();
        View history = tab(2);

        assertEquals("My Receipts", text(history, R.id.mTitle));
        // Ten rows: the five new receipts by age, then the five from the base seed.
        assertEquals("[Approved, Pending, Rejected, Review in Process, In Appeal, Pending, Rejected, Approved, Approved, Approved]", rows(history, R.id.mTransactionList, R.id.mStatus));
        assertEquals("[RM 10.00, RM 20.00, RM 30.00, RM 40.00, RM 50.00, RM 23.90, RM 66.20, RM 120.00, RM 30.00, RM 45.50]", rows(history, R.id.mTransactionList, R.id.mAmount));
        // null wherever mStatusA is hidden, so only rows that show points report them.
        assertEquals("[10.00, null, null, null, null, null, null, 120.00, 30.00, 45.00]", rows(history, R.id.mTransactionList,
                row -> row.findViewById(R.id.mStatusA).getVisibility() == View.VISIBLE ? text(row, R.id.mStatusPoint) : null).toString());
        List<Object> icons = new ArrayList<>();
        // The first five rows are the new receipts, one icon for each status.
        for (int i = 0; i < 5; i++) icons.add(glideModel(row(history, R.id.mTransactionList, i).findViewById(R.id.mStatusImg)));
        assertEquals(List.of(R.drawable.approve, R.drawable.pending, R.drawable.reject, R.drawable.eye, R.drawable.appeal), icons);
        // Only receipts of the last 6 days count; the pending rule counts every P and the recent V.
        assertEquals("1 3 1", counters(history));
    }

    /** Waits until the receipts and member points were reloaded to the given first row ids (ids are never reused), and checks no reload follows. */
    private static void reloadedTo(String ids) {
        // Joins the first receipt's id and the first member point's id; the argument is ignored.
        Function<Object, String> first = o -> Receipt.listAll(Receipt.class).get(0).getId() + " " + MemberPoint.listAll(MemberPoint.class).get(0).getId();
        idleUntil(() -> ids.equals(first.apply(null)));
        // Once the ids match, the test waits 300 ms more and checks they have not moved, which a
        // second reload would cause.
        long end = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(ids, first.apply(null));
    }

    @Test
    public void pullingEitherListReloadsTheReceiptsAndTheWalletOnceEach() throws Exception {
        start();
        View history = tab(2);
        // With only the seed data, the counters show one pending receipt and nothing approved or
        // rejected.
        assertEquals("0 1 0", counters(history));
        post("Reward", "amount=12.30");
        redeemCash("15");

        swipe(history);
        // Each reload saves 6 receipts and 2 point rows under new ids, so the first ids go from 6
        // and 3 to 12 and 5, then 18 and 7.
        reloadedTo("6 3");
        // 165 - 15 = 150.00 after the cash redemption.
        assertEquals("[150.00, 30.00]", rows(tab(1), R.id.mMemberPointList, R.id.mBalPoint));
        assertEquals("[Pending, Pending, Rejected, Approved, Approved, Approved]", rows(history, R.id.mTransactionList, R.id.mStatus));
        assertEquals("RM 12.30", text(row(history, R.id.mTransactionList, 0), R.id.mAmount));
        // The reward's receipt is pending, so the pending count goes from 1 to 2.
        assertEquals("0 2 0", counters(history));
        // A pull on the wallet reloads the receipts too, exactly once.
        swipe(tab(1));
        reloadedTo("12 5");
        swipe(history);
        reloadedTo("18 7");
    }

    @Test
    public void aRejectedReceiptListsItsReasonsAndOffersAnEmail() throws Exception {
        startWithRecentReceipts();
        // Row 2 is the three-hour-old receipt with status R.
        row(tab(2), R.id.mTransactionList, 2).performClick();
        ReceiptDisplayActivity display = Robolectric.buildActivity(ReceiptDisplayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View reason = display.findViewById(R.id.mReason);
        assertEquals(View.VISIBLE, reason.getVisibility());

        reason.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        View content = popup.getWindow().getDecorView();
        // The title string's %s is filled with the member's name.
        assertEquals(string(R.string.reject_title).replace("%s", "Aisyah Tan"), text(content, R.id.mRejectTitle));
        // Each backtick-separated reason becomes one row with "- " in front.
        assertEquals("[- Blurry image, - Wrong shop]", rows(content, R.id.mReasonList, R.id.mReasonDesc));

        content.findViewById(R.id.mEmail).performClick();
        Intent chooser = shadowOf(display).getNextStartedActivity();
        // The email Intent is wrapped in a chooser; the inner Intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto support@example.com", email.getAction() + " " + email.getData().getScheme() + " " + email.getData().getSchemeSpecificPart());
        // The subject ends with the receipt's sales id in parentheses.
        assertEquals("IVOVI Rejected Receipt (S0103)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with the receipt id and the member's name and lists the reasons one per
        // line.
        assertTrue(body, body.startsWith("# Receipt ID: S0103\n# Name: Aisyah Tan\n"));
        assertTrue(body, body.contains("# Possible reject reason(s): \n- Blurry image\n- Wrong shop\n"));
    }

    // merchant list tab
    @Test
    public void merchantListRefreshesAndItsRowsOpenTheMerchantAndItsGifts() throws Exception {
        start();
        View merchants = tab(3);
        assertEquals("Merchants", text(merchants, R.id.mTitle));
        assertEquals("[Kopi Corner, Buku Baru Books, Segar Mart]", rows(merchants, R.id.mMerchantList, R.id.mMerchantName));

        // Adds a fourth merchant on the server; the app shows it only after a refresh.
        reseed("merchant|HQ04|Teh Tarik House|1 Jalan Alor|50200|Kuala Lumpur|Kuala Lumpur|03-2000 0004|teh@example.com|Food & Beverage|Cafe|Teh.|{host}/images/m4.png|2024-01-01 00:00:00|2030-12-31 23:59:59");
        swipe(merchants);
        SwipeRefreshLayout swipe = merchants.findViewById(R.id.mSwipeContainer);
        // The spinner turns off once the merchant reply has been applied.
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals("[Kopi Corner, Buku Baru Books, Segar Mart, Teh Tarik House]", rows(merchants, R.id.mMerchantList, R.id.mMerchantName));

        // A row's gift button opens the gift screen with that row's Merchant as a parcelable extra
        // keyed by the class name.
        row(merchants, R.id.mMerchantList, 0).findViewById(R.id.mGift).performClick();
        Intent gifts = shadowOf(main).getNextStartedActivity();
        assertEquals(RedeemSingleMerchantGiftActivity.class.getName(), gifts.getComponent().getClassName());
        assertEquals("HQ01", ((Merchant) gifts.getParcelableExtra(Merchant.class.getName())).getMerchantHQID());

        row(merchants, R.id.mMerchantList, 0).performClick();
        MerchantSingleActivity shop = Robolectric.buildActivity(MerchantSingleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = shop.getWindow().getDecorView();
        // The title is filled in once the merchant's details load.
        idleUntil(() -> text(screen, R.id.mTitle).length() > 0);
        assertEquals("Kopi Corner", text(screen, R.id.mTitle));
        assertEquals("Coffee, toast and \"kopi\" since 1998.", text(screen, R.id.mDesc));
        assertEquals("[Kopi Corner KLCC, Kopi Corner Bangsar]", rows(screen, R.id.mOutletList, R.id.mOutletName));
        assertEquals("[Lot 2, Suria KLCC, 50088, Kuala Lumpur, 22 Jalan Telawi, 59100, Kuala Lumpur]", rows(screen, R.id.mOutletList, R.id.mAddress));
        assertEquals("[03-2161 0011, 03-2161 0012]", rows(screen, R.id.mOutletList, R.id.mContact));
    }

    // menu tab
    private AlertDialog changePin(String old, String pin, String confirm) {
        tab(4).findViewById(R.id.mChangePin).performClick();
        // Runs the dialog fragment's transaction so its AlertDialog becomes the latest.
        main.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return enterPin(dialog, old, pin, confirm);
    }

    private static AlertDialog enterPin(AlertDialog dialog, String old, String pin, String confirm) {
        ((EditText) dialog.findViewById(R.id.mOldPin)).setText(old);
        ((EditText) dialog.findViewById(R.id.mNewPin)).setText(pin);
        ((EditText) dialog.findViewById(R.id.mConfirmPin)).setText(confirm);
        // The positive button runs the checks; on any field error the dialog stays open with the
        // errors set on the fields.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Waits for the error dialog that follows the progress dialog and returns its message. */
    static String errorShown() {
        // ProgressDialog extends AlertDialog, so it is skipped, and the title must be the error
        // string.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && string(R.string.error).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String error(AlertDialog dialog, int id) {
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        // null when the field has no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void menuShowsTheMemberOpensItsScreensAndChangesThePin() throws Exception {
        start();
        View menu = tab(4);
        // Name and balance come from the stored member.
        assertEquals("Aisyah Tan 195.00 points", text(menu, R.id.mName) + " " + text(menu, R.id.mBalPoint));
        int[] entries = {R.id.mEditProfile, R.id.mPrivacy, R.id.mTerms};
        Class<?>[] screens = {ProfileActivity.class, MenuPrivacyActivity.class, MenuTermsConditionActivity.class};
        for (int i = 0; i < 3; i++) {
            menu.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        redeemCash("15");
        // Valid input closes the dialog before the server replies.
        AlertDialog dialog = changePin(PIN, "654321", "654321");
        assertFalse(dialog.isShowing());
        // After the PIN change the menu shows the reloaded balance, 195 - 15 = 180.00.
        idleUntil(() -> text(menu, R.id.mBalPoint).equals("180.00 points"));
        assertEquals(string(R.string.pin_changed_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("654321", server.member(EMAIL).get("pin"));
    }

    @Test
    public void changePinChecksItsFieldsAndShowsAWrongOldPin() {
        start();
        AlertDialog dialog = changePin("", "", "");
        String blank = string(R.string.err_blank_pin);
        // Each blank field gets the blank-PIN error.
        assertEquals(List.of(blank, blank, blank), List.of(error(dialog, R.id.mOldPin), error(dialog, R.id.mNewPin), error(dialog, R.id.mConfirmPin)));
        enterPin(dialog, PIN, "6543", "65432");
        // A 4-digit and a 5-digit PIN both fail the length check.
        assertEquals(string(R.string.err_wrong_pin_length), error(dialog, R.id.mNewPin));
        assertEquals(string(R.string.err_wrong_pin_length), error(dialog, R.id.mConfirmPin));
        enterPin(dialog, PIN, "654321", "654322");
        // Same length but different digits: only the confirm field gets an error.
        assertEquals(string(R.string.err_pin_not_match), error(dialog, R.id.mConfirmPin));
        assertTrue(dialog.isShowing());
        // Nothing reached the server while the local checks failed.
        assertEquals(PIN, server.member(EMAIL).get("pin"));

        // A wrong old PIN passes the local checks, so the dialog closes and the server's refusal
        // is shown instead.
        enterPin(dialog, "111111", "654321", "654321");
        assertFalse(dialog.isShowing());
        assertEquals("Old PIN is incorrect", errorShown());
        assertEquals(PIN, server.member(EMAIL).get("pin"));
    }
}
