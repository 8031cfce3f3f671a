/*
 * Tests the screens that the other redeem tests skip: the single-merchant router, the merchant PIN
 * step, three screens that are only opened, and the old auto-scrolling redeem banner. Each test
 * drives real activities under Robolectric against the test server set up by ServerTestCase. It
 * reuses RedeemTest's view helpers, and it uses next() to take over the activity a screen starts.
 * Tests that call loggedIn() need it first, because the screens read the stored session and member
 * info.
 */
package com.ixbevan.ivovi;

import static com.ixbevan.ivovi.RedeemTest.click;
import static com.ixbevan.ivovi.RedeemTest.find;
import static com.ixbevan.ivovi.RedeemTest.next;
import static com.ixbevan.ivovi.RedeemTest.successPopup;
import static com.ixbevan.ivovi.RedeemTest.text;
import static com.ixbevan.ivovi.RedeemTest.type;
import static com.ixbevan.ivovi.RedeemTest.withKopiKlcc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixbevan.ivovi.model.Gift;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** The screens that the other test classes don't pass through. */
public class OtherScreensTest extends ServerTestCase {

    /**
     * The extras are keyed by string resources rather than literals, so they match whatever keys
     * the activity reads; gift may be null for non-GIFT types.
     */
    private RedeemSingleMerchantActivity singleMerchant(String qr, String type, Gift gift) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedeemSingleMerchantActivity.class)
                .putExtra(string(R.string.merchant_code), qr).putExtra(string(R.string.redeem_type), type).putExtra(Gift.class.getName(), gift);
        RedeemSingleMerchantActivity single = Robolectric.buildActivity(RedeemSingleMerchantActivity.class, intent).setup().get();
        // The merchant lookup finishes asynchronously, so this waits until either a forward has
        // been queued or the browse layout's name view exists. peekNextStartedActivity leaves the
        // intent queued so that next() can still consume it.
        idleUntil(() -> shadowOf(single).peekNextStartedActivity() != null || single.findViewById(R.id.mName) != null);
        return single;
    }

    @Test
    public void singleMerchantLooksUpTheMerchantCodeThenGoesOnByRedeemType() {
        loggedIn();
        // The stored member info gives a point balance of 195.00, which the gift path shows later
        // as mBalPoint.
        prefs().edit().putString(string(R.string.pref_member_info), "{\"balancePoint\":\"195.00\"}").commit();
        RedeemSingleMerchantActivity cashSingle = singleMerchant("QR-D0101-KOPI-KLCC", "CASH", null);
        RedeemCashActivity cash = next(cashSingle, RedeemCashActivity.class);
        assertEquals("Kopi Corner", text(cash, R.id.mName));
        assertEquals("Cash balance: RM 165.00", text(cash, R.id.mBalCash));
        // CASH forwards and finishes the router, while GIFT below keeps it alive underneath the
        // PIN screen.
        assertTrue(cashSingle.isFinishing());

        Gift gift = new Gift();
        gift.setGiftID("G03");
        gift.setGiftName("Canvas Tote Bag");
        gift.setPointNeeded("50.00");
        RedeemSingleMerchantActivity giftSingle = singleMerchant("QR-D0201-BUKU-CHULIA", "GIFT", gift);
        RedeemUserPinActivity pin = next(giftSingle, RedeemUserPinActivity.class);
        assertEquals("Buku Baru Books", text(pin, R.id.mName));
        assertEquals("Canvas Tote Bag (ID: G03)", text(pin, R.id.mGiftName));
        assertFalse(giftSingle.isFinishing());
        // behind the PIN screen: the merchant and its gifts, no cash
        assertEquals("Buku Baru Books 195.00", text(giftSingle, R.id.mName) + " " + text(giftSingle, R.id.mBalPoint));
        assertEquals(View.GONE, find(giftSingle, R.id.mCashLayout).getVisibility());

        // An empty redeem type matches neither branch, so the router stays put, shows cash and the
        // merchant's two gifts, and starts nothing.
        RedeemSingleMerchantActivity browse = singleMerchant("QR-D0101-KOPI-KLCC", "", null);
        assertEquals(View.VISIBLE, find(browse, R.id.mCashLayout).getVisibility());
        assertEquals(2, ((RecyclerView) find(browse, R.id.mGiftList)).getAdapter().getItemCount());
        assertNull(shadowOf(browse).getNextStartedActivity());
    }

    @Test
    public void merchantPinScreenRedeemsWithTheMembersPinItWasGiven() {
        loggedIn();
        // The member's PIN arrives as an extra from an earlier step, so this screen only asks for
        // the merchant's PIN.
        Intent intent = withKopiKlcc(RedeemMerchantPinActivity.class).putExtra(string(R.string.amount), "20.00")
                .putExtra(string(R.string.user_pin), PIN).putExtra(string(R.string.redeem_type), "CASH");
        RedeemMerchantPinActivity pin = Robolectric.buildActivity(RedeemMerchantPinActivity.class, intent).setup().get();
        // The member PIN is shown masked, one asterisk per digit of the six-digit PIN.
        assertEquals("Your PIN: ******", text(pin, R.id.mUserPinNo));
        assertEquals("Cash redemption: RM 20.00", text(pin, R.id.mCashAmt));
        type(pin, R.id.mPinNo, "111111");
        click(pin, R.id.mConfirm);

        Dialog popup = successPopup();
        assertEquals("RM 20.00", text(popup, R.id.mGift));
        assertEquals("(145.00 points)", text(popup, R.id.mBalPoint));
        // The popup's remaining balance must agree with what the server now holds for this member
        // at HQ01.
        assertEquals(new BigDecimal("145.00"), server.balance(EMAIL, "HQ01"));
        click(popup, R.id.mClose);
        assertTrue(pin.isFinishing());
    }

    @Test
    public void notificationChangePinAndTransactionScreensOpen() {
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(string(R.string.notification), text(notification, R.id.mTitle));
        // These screens only need to open without error: the change-PIN screen puts one root view
        // into content, and the transaction screen leaves content empty.
        assertEquals(1, ((ViewGroup) find(Robolectric.buildActivity(MenuChangePINActivity.class).setup().get(), android.R.id.content)).getChildCount());
        assertEquals(0, ((ViewGroup) find(Robolectric.buildActivity(TransactionSingleActivity.class).setup().get(), android.R.id.content)).getChildCount());
    }

    @Test
    public void oldRedeemBannerMovesOnByItselfAndLeadsToTheItem() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OldRedeemFragment banner = new OldRedeemFragment();
        // All live threads are captured before the fragment is attached, so timers() can pick out
        // the one it starts.
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
        timers = timers(timers);
        ViewPager pager = banner.getView().findViewById(R.id.redeem_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager moves from page 0 to page 1 with no input, which proves the timer drives it.
        idleUntil(() -> pager.getCurrentItem() == 1);

        click(banner.getView(), R.id.mBeauty);
        OldRedeemListActivity list = next(host, OldRedeemListActivity.class);
        click(list, R.id.mMassage);
        OldRedeemItemActivity item = next(list, OldRedeemItemActivity.class);
        // The item screen starts its button's frame animation as soon as it opens.
        assertTrue(((AnimationDrawable) item.findViewById(R.id.mRedeem).getBackground()).isRunning());
        click(list, R.id.mBack);
        assertTrue(list.isFinishing());

        // Removing the fragment must stop its timer; each thread gets up to 2000 ms to end before
        // the test fails.
        host.getSupportFragmentManager().beginTransaction().remove(banner).commitNow();
        for (Thread timer : timers) {
            timer.join(2000);
            assertFalse(timer.isAlive());
        }
    }

    /** The timer threads started since the threads before were listed. */
    private static List<Thread> timers(List<Thread> before) {
        // java.util.Timer names its threads "Timer-" plus a number, so the name prefix plus
        // absence from the earlier snapshot isolates the new ones. Exactly one is required, so a
        // leftover or extra timer fails here.
        List<Thread> timers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && !before.contains(t)) timers.add(t);
        }
        assertEquals(1, timers.size());
        return timers;
    }
}
