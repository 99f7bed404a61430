/*
 * Exercises the wallet and order screens under Robolectric against the backend that UserHttp talks
 * to. Each test first shapes server state through UserHttp (booking, starting, finishing or
 * cancelling charges for TOKEN1). It then opens a screen, either from the home drawer or built
 * directly, and checks list rows, text fields, toasts and started intents. The assertions show
 * that the account starts at 100.00 with one top-up record. The recharge tests share static state:
 * WXAPIFactory.lastReq and the paid flag of the PayTask in stubs. One test clears lastReq before
 * use and the other restores the flag in a finally block.
 */
package com.altelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.altelor.location.http.UserHttp;
import com.altelor.location.model.MessageEvent;
import com.altelor.location.ui.ActivityAccountBalance;
import com.altelor.location.ui.ActivityNewOrderList;
import com.altelor.location.ui.ActivityOrderStatus;
import com.altelor.location.ui.ActivityRecordDetail;
import com.altelor.location.ui.ActivityWallet;
import com.altelor.location.ui.ActivityWalletCharge;
import com.altelor.location.ui.ActivityWalletRecords;
import com.altelor.location.ui.HomeActivity;
import com.altelor.location.utils.StringUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xmch.xmcharge.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Order list; wallet, records and record detail; recharge through PayUtils. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppHarness {

    /**
     * Logs in as PHONE1 and grants location before HomeActivity is built, then clicks one drawer
     * entry and returns the screen that click started. The generic T lets each caller assign that
     * screen to its own type without a cast, so a wrong type fails only at the assignment.
     */
    private static <T extends Activity> T fromDrawer(int entry) throws Exception {
        login(PHONE1, TOKEN1, "张三");
        grantLocation();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entry).performClick();
        return next(home);
    }

    /**
     * getString throws JSONException when the data has no orderNo, so a refused booking fails the
     * test here rather than later.
     */
    private static String book(String connectorId) throws Exception {
        return new JSONObject(UserHttp.getInstance().postBookCharge(TOKEN1, connectorId).data).getString("orderNo");
    }

    /** A settled charge of about a second on a 120 kW connector: the wallet pays it and records a spend. */
    private static JSONObject spend() throws Exception {
        String no = book("XM0201");
        UserHttp.getInstance().postStartCharge(TOKEN1, no);
        // Lets 1.5 s of wall-clock time pass between start and finish, which gives the charge its
        // length.
        Thread.sleep(1500);
        UserHttp.getInstance().postFinishCharge(TOKEN1, no);
        // Returns the server's finished order so that callers compare the screens against its own
        // totalFee, times and fees instead of recomputing them.
        return new JSONObject(UserHttp.getInstance().getOrderStatusDetail(TOKEN1, no).data);
    }

    /**
     * Passing a null convertView makes the adapter build the row from its current data, which is
     * why the waits call row again on every poll instead of keeping an old row.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Waits with the clock moving, for screens that answer after a delay. */
    private static void waitTicking(BooleanSupplier done) {
        // Robolectric's main-looper clock moves only when told to, so each poll advances it 100 ms
        // and runs whatever came due before checking.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    private static void waitToast(String text) {
        // Only the latest toast is compared, so a stale toast with the same text would also pass;
        // the recharge steps therefore each expect a different text.
        waitTicking(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A null amount leaves the chargenum extra null, which rechargeRules uses for the
     * missing-amount case.
     */
    private static ActivityWalletCharge charge(String amount) {
        return Robolectric.buildActivity(ActivityWalletCharge.class,
                new Intent(app(), ActivityWalletCharge.class).putExtra("chargenum", amount)).setup().get();
    }

    @Test
    public void orderListFromDrawerOpensOrderStatus() throws Exception {
        // Books before the list opens, so the first load holds exactly this one order.
        String no = book("XM0101");
        ActivityNewOrderList orders = fromDrawer(R.id.ll_order);
        ListView list = orders.findViewById(R.id.lv_orders);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("订单号：" + no, text(row, R.id.tv_order_no));
        assertEquals("预约中", text(row, R.id.tv_status));
        assertEquals("充电站：软件园充电站", text(row, R.id.tv_station));
        // A booked order opens ActivityOrderStatus with its number as orderId and status 10.
        row.performClick();
        ActivityOrderStatus status = next(orders);
        assertEquals(no, status.getIntent().getStringExtra("orderId"));
        assertEquals(10, status.getIntent().getIntExtra("status", 0));
    }

    /** Reloads on "CANCLE" and "FINISH"; charging opens as 20, a cancelled order opens nothing. */
    @Test
    public void orderListReloadsOnOrderEvents() throws Exception {
        String first = book("XM0101");
        ActivityNewOrderList orders = fromDrawer(R.id.ll_order);
        ListView list = orders.findViewById(R.id.lv_orders);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The server change alone is not waited on; the posted event is what the test expects to
        // trigger the reload.
        UserHttp.getInstance().postCancleCharge(TOKEN1, first);
        EventBus.getDefault().post(new MessageEvent("CANCLE"));
        waitFor(() -> "已取消".equals(text(row(list, 0), R.id.tv_status)));
        String second = book("XM0102");
        UserHttp.getInstance().postStartCharge(TOKEN1, second);
        EventBus.getDefault().post(new MessageEvent("FINISH"));
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The newer order is at index 0, so the list shows the newest order first.
        assertEquals("充电中", text(row(list, 0), R.id.tv_status));
        row(list, 0).performClick();
        // getNextStartedActivity removes the intent it returns, so the null check below sees only
        // what the cancelled row's click started.
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(second, intent.getStringExtra("orderId"));
        assertEquals(20, intent.getIntExtra("status", 0));
        row(list, 1).performClick();
        assertNull(shadowOf(orders).getNextStartedActivity());
    }

    @Test
    public void walletBalanceRecordsAndRecordDetails() throws Exception {
        JSONObject order = spend();
        String fee = order.getString("totalFee");
        ActivityWallet wallet = fromDrawer(R.id.ll_wallet);
        // BigDecimal keeps two decimals, so the text matches the screen: a fee of "1.5" gives
        // "98.50元" and a fee of "0.67" gives "99.33元".
        String balance = new BigDecimal("100.00").subtract(new BigDecimal(fee)).toPlainString() + "元";
        waitFor(() -> balance.equals(text(wallet, R.id.tv_surplus)));
        click(wallet, R.id.tv_money_detail);
        ActivityWalletRecords records = next(wallet);
        ListView list = records.findViewById(R.id.lv_records);
        // Two records: the spend, listed first, and the existing top-up of 100.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View spendRow = row(list, 0);
        assertEquals("消费", text(spendRow, R.id.tv_record_type));
        // The list drops trailing zeros ("+100元"), while the detail screen shows the amount as the
        // server sent it ("100.00元").
        assertEquals("-" + StringUtils.subZeroAndDot(fee) + "元", text(spendRow, R.id.tv_wallet_account));
        assertEquals("+100元", text(row(list, 1), R.id.tv_wallet_account));

        spendRow.performClick();
        ActivityRecordDetail detail = next(records);
        assertEquals("消费详情", text(detail, R.id.tv_title));
        assertEquals(fee + "元", text(detail, R.id.tv_account));
        // Only the first detail field is polled; the others are expected to be filled by the same
        // answer.
        waitFor(() -> order.optString("startTime").equals(text(detail, R.id.tv_out_starttime)));
        assertEquals(order.getString("endTime"), text(detail, R.id.tv_out_endtime));
        assertEquals(order.getString("chargeFee") + "元", text(detail, R.id.tv_out_elect));
        assertEquals(order.getString("serviceFee") + "元", text(detail, R.id.tv_out_service));
        assertEquals(order.getString("useTime"), text(detail, R.id.tv_out_chargetime));

        row(list, 1).performClick();
        ActivityRecordDetail topUp = next(records);
        assertEquals("充值详情", text(topUp, R.id.tv_title));
        assertEquals("100.00元", text(topUp, R.id.tv_account));
        assertEquals("支付宝", text(topUp, R.id.tv_in_type));
        assertEquals("2024050110000001", text(topUp, R.id.tv_in_num));
        assertEquals("P20240501100000001", text(topUp, R.id.tv_in_ordernum));
    }

    /** The type panel opens and closes, and each label fetches its trade type. */
    @Test
    public void recordTypePanelFilters() throws Exception {
        // One spend beside the existing top-up gives every single-type filter exactly one row.
        spend();
        // Logs in here because the records screen is built directly rather than reached from the
        // drawer.
        login(PHONE1, TOKEN1, "张三");
        ActivityWalletRecords records = Robolectric.buildActivity(ActivityWalletRecords.class).setup().get();
        ListView list = records.findViewById(R.id.lv_records);
        View panel = records.findViewById(R.id.rl_label);
        waitFor(() -> list.getAdapter().getCount() == 2);
        click(records, R.id.ll_type);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(records, R.id.view_bg);
        assertEquals(View.GONE, panel.getVisibility());
        // Each pair is a label view and its trade type. Type 2 keeps only the "+" top-up row, type
        // 1 only the "-" spend row, and type 0 both; label1 comes last so the list returns to two
        // rows.
        int[][] labels = {{R.id.tv_label2, 2}, {R.id.tv_label3, 1}, {R.id.tv_label1, 0}};
        for (int[] label : labels) {
            click(records, R.id.ll_type);
            assertEquals(View.VISIBLE, panel.getVisibility());
            click(records, label[0]);
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(text(records, label[0]), text(records, R.id.tv_type));
            if (label[1] == 0) {
                waitFor(() -> list.getAdapter().getCount() == 2);
            } else {
                waitFor(() -> list.getAdapter().getCount() == 1
                        && text(row(list, 0), R.id.tv_wallet_account).startsWith(label[1] == 2 ? "+" : "-"));
            }
        }
        click(records, R.id.ll_type);
        // tv_label4 is expected to show no records for this account.
        click(records, R.id.tv_label4);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /** Recharge by Alipay then WeChat: the stand-ins answer unpaid, the failure shows, the balance stays. */
    @Test
    public void rechargeUnpaidShowsFailureAndKeepsBalance() throws Exception {
        // Cleared so that the WeChat check below sees only the request made by this test.
        WXAPIFactory.lastReq = null;
        ActivityWallet wallet = fromDrawer(R.id.ll_wallet);
        waitFor(() -> "100.00元".equals(text(wallet, R.id.tv_surplus)));
        click(wallet, R.id.tv_charge);
        ActivityAccountBalance amount = next(wallet);
        assertEquals("100.00元", text(amount, R.id.tv_surplus));
        ((EditText) amount.findViewById(R.id.et_amount)).setText("50");
        click(amount, R.id.tv_next);
        ActivityWalletCharge charge = next(amount);
        assertEquals("50元", text(charge, R.id.tv_total_fee));
        assertEquals("充值账号" + PHONE1, text(charge, R.id.tv_charge_account));
        // Alipay is the default method: the PayTask in stubs answers 6001 with the memo 用户取消, and
        // the screen toasts that memo.
        click(charge, R.id.tv_charge_confirm);
        waitToast("用户取消");
        click(charge, R.id.rl_wechat);
        click(charge, R.id.tv_charge_confirm);
        waitToast("支付失败");
        // Choosing WeChat sends a PayReq, and the test expects its prepayId, issued by the server,
        // to start with "P".
        assertTrue(((PayReq) WXAPIFactory.lastReq).prepayId.startsWith("P"));
        assertFalse(charge.isFinishing());
        // A freshly built wallet reloads the balance from the server, showing that the 50 was not
        // credited.
        ActivityWallet again = Robolectric.buildActivity(ActivityWallet.class).setup().get();
        waitFor(() -> "100.00元".equals(text(again, R.id.tv_surplus)));
    }

    /** Empty amount refused on both screens; the server refuses a zero amount; a paid answer closes the screen. */
    @Test
    public void rechargeRules() throws Exception {
        login(PHONE1, TOKEN1, "张三");
        ActivityAccountBalance amount = Robolectric.buildActivity(ActivityAccountBalance.class).setup().get();
        click(amount, R.id.tv_next);
        // An empty amount is refused at once, with no wait, and starts no screen.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(amount).getNextStartedActivity());
        // With no amount the confirm screen refuses locally; "0" reaches the server, whose refusal
        // arrives later, hence waitToast.
        click(charge(null), R.id.tv_charge_confirm);
        assertEquals("请确认充值金额是否正确！", ShadowToast.getTextOfLatestToast());
        click(charge("0"), R.id.tv_charge_confirm);
        waitToast("充值金额不正确");
        ActivityWalletCharge paid = charge("10");
        // The paid flag is static and would outlive this test, so it is reset in finally even if
        // the wait fails; the screen's finish may follow a delayed post, hence waitTicking.
        PayTask.setPaidForTest(true);
        try {
            click(paid, R.id.tv_charge_confirm);
            waitTicking(paid::isFinishing);
        } finally {
            PayTask.setPaidForTest(false);
        }
    }
}
