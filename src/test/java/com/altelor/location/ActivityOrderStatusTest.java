/*
 * Robolectric tests that follow an order from booking through cancel, charge, stop and payment.
 * The order screen polls the stub server on main-looper timers, so the helper until moves the
 * looper clock forward a second at a time while real time passes for the HTTP replies. book,
 * answer and chargeAndStop build on one another, and the tests combine them with the detail-screen
 * helpers. Each test logs in first, because booking needs a user.
 */
package com.altelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.model.SuperInfo;
import com.altelor.location.model.UserInfoDao;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.ui.ActivityChargeDetail;
import com.altelor.location.ui.ActivityOrderStatus;
import com.altelor.location.ui.ActivityWallet;
import com.xmch.xmcharge.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.Header;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityOrderStatusTest extends AppHarness {

    /**
     * Records the message of every MessageEvent posted while an instance is registered, in order.
     */
    public static class Events {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            seen.add(event.getMessage());
        }
    }

    /** Lets the polling clock run a second at a time (real time passes too) until done holds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 real seconds. Each pass advances the looper by one simulated second
        // and sleeps 50 ms, so replies from other threads can land between ticks.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Books the first connector shown on the detail screen and opens the order. */
    static ActivityOrderStatus book(ActivityChargeDetail detail) throws Exception {
        ActivityChargeDetailTest.row(detail, 0, R.id.tv_book).performClick();
        // The book tap answers asynchronously, so the test waits for the start request before
        // building the order screen from it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ActivityOrderStatus order = next(detail);
        // The end-time text beginning with "请于" shows the booking data has loaded.
        waitFor(() -> text(order, R.id.tv_endtime).startsWith("请于"));
        return order;
    }

    static void answer(ActivityOrderStatus order, int tap, int button) {
        order.findViewById(tap).performClick();
        // Pending fragment transactions are run first; otherwise the dialog fragment shown by the
        // tap could not yet be found under its tag.
        order.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) order.getFragmentManager().findFragmentByTag("dlg");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Idling runs whatever the button click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BigDecimal fee(ActivityOrderStatus order) {
        // Takes off the first two characters of the fee text and parses the rest, so the label
        // must keep a two-character prefix before the number.
        return new BigDecimal(text(order, R.id.tv_fee).substring(2));
    }

    static void chargeAndStop(ActivityOrderStatus order) throws Exception {
        assertTrue(order.findViewById(R.id.tv_start).isClickable());
        order.findViewById(R.id.tv_start).performClick();
        // Stopping is only attempted once the charging panel is visible and the fee has gone above
        // zero.
        until(() -> order.findViewById(R.id.ll_charging_status).getVisibility() == View.VISIBLE
                && fee(order).signum() > 0);
        answer(order, R.id.tv_finish, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void bookChargeStopAndPayFromTheWallet() throws Exception {
        login(PHONE1, TOKEN1, "张三");
        ActivityChargeDetail detail = ActivityChargeDetailTest.open("1");
        ActivityOrderStatus order = book(detail);
        assertEquals("预约中", text(order, R.id.tv_title));
        String countdown = text(order, R.id.tv_countdowntime);
        // A changing countdown shows the booking screen is polling.
        until(() -> !countdown.equals(text(order, R.id.tv_countdowntime)));

        chargeAndStop(order);
        until(() -> order.findViewById(R.id.tv_backhome).getVisibility() == View.VISIBLE);
        assertEquals("支付成功", text(order, R.id.tv_title));
        BigDecimal fee = fee(order);
        assertTrue(fee.signum() > 0);

        ActivityWallet wallet = Robolectric.buildActivity(ActivityWallet.class).setup().get();
        // "0.00元" is treated as the wallet before its balance arrives. After payment the balance
        // must be exactly 100.00 minus the fee shown on the order.
        waitFor(() -> !"0.00元".equals(text(wallet, R.id.tv_surplus)));
        assertEquals(new BigDecimal("100.00").subtract(fee) + "元", text(wallet, R.id.tv_surplus));

        // Back-home closes both the order and the detail screen beneath it.
        order.findViewById(R.id.tv_backhome).performClick();
        assertTrue(order.isFinishing() && detail.isFinishing());
    }

    @Test
    public void cancellingABookingFreesItsConnector() throws Exception {
        login(PHONE1, TOKEN1, "张三");
        ActivityOrderStatus order = book(ActivityChargeDetailTest.open("1"));
        // The negative answer leaves the booking and the screen as they were.
        answer(order, R.id.tv_cancle, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(order.isFinishing());
        Events events = new Events();
        // The listener is registered only around the confirming answer, so the single "CANCLE" it
        // records comes from this cancel.
        EventBus.getDefault().register(events);
        try {
            answer(order, R.id.tv_cancle, DialogInterface.BUTTON_POSITIVE);
            waitFor(order::isFinishing);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals("订单取消成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("[CANCLE]", events.seen.toString());
        // Reopening the station shows both DC connectors free again.
        assertEquals("直流  空闲2/共2", text(ActivityChargeDetailTest.open("1"), R.id.tv_direct));
    }

    @Test
    public void leavingABookingStopsItsPolling() throws Exception {
        login(PHONE1, TOKEN1, "张三");
        ActivityChargeDetail detail = ActivityChargeDetailTest.open("1");
        ActivityChargeDetailTest.row(detail, 0, R.id.tv_book).performClick();
        ActivityController<ActivityOrderStatus> controller = Robolectric.buildActivity(ActivityOrderStatus.class, nextStarted(detail)).setup();
        ActivityOrderStatus order = controller.get();
        waitFor(() -> text(order, R.id.tv_endtime).startsWith("请于"));
        order.findViewById(R.id.iv_back).performClick();
        // After back and destroy, the test sleeps and then idles once, so requests already in
        // flight finish before the countdown is read.
        controller.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String countdown = text(order, R.id.tv_countdowntime);
        // Three more real seconds of simulated ticks must not change the countdown, which shows
        // the polling stopped with the screen.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(countdown, text(order, R.id.tv_countdowntime));
    }

    @Test
    public void aWalletTooLowLeavesTheOrderSettling() throws Exception {
        String phone = "13900000030";
        // A fresh user is created by chaining a code request into a code login. lastCode can only
        // be read inside the first success callback, once the code exists.
        HttpInterface.getVerifyCode(phone, new AbsHttpResponse<SuperInfo>(SuperInfo.class) {
            public void onSuccess(int status, Header[] headers, String body, SuperInfo info) {
                HttpInterface.getLogin(phone, StubServer.lastCode(phone), new AbsHttpResponse<UserInfoDao>(UserInfoDao.class) {
                    public void onSuccess(int status, Header[] headers, String body, UserInfoDao user) {
                        AccountProvider.saveLoginInfo(user.getData());
                    }

                    public void onFailure(int status, Header[] headers, Throwable e, String body, UserInfoDao user) {
                    }
                });
            }

            public void onFailure(int status, Header[] headers, Throwable e, String body, SuperInfo info) {
            }
        });
        // The login result is saved from the callback, so the test waits for it before booking.
        waitFor(AccountProvider::isLogined);
        // Station "2" is used here, unlike the other tests.
        ActivityOrderStatus order = book(ActivityChargeDetailTest.open("2"));
        chargeAndStop(order);
        until(() -> "结算中，请稍等".equals(text(order, R.id.tv_title))
                && order.findViewById(R.id.ll_finish_status).getVisibility() == View.VISIBLE);
        // Ten more simulated seconds pass, yet the order stays in settling and back-home stays
        // hidden. The total charging time is still shown.
        for (int i = 0; i < 10; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("结算中，请稍等", text(order, R.id.tv_title));
        assertEquals(View.GONE, order.findViewById(R.id.tv_backhome).getVisibility());
        assertFalse(text(order, R.id.tv_total_time).isEmpty());
    }
}
