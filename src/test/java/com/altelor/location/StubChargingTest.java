/*
 * Tests for charging from the stub detail screen and for the UserHttp and VersionHttp calls. The
 * screen tests log in, reach ActivityStubDetail by a scan result or a mac_address extra, wait
 * until its name is filled, and then work the mode, gun and start controls. Input checks are read
 * from alert dialogs, and server refusals are read from toasts. The HTTP tests call the client
 * methods directly against the restarted StubServer, chaining booking, start, finish and cancel,
 * and reading the order statuses back.
 */
package com.altelor.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.altelor.location.demo.MainActivity;
import com.altelor.location.http.UserHttp;
import com.altelor.location.http.VersionHttp;
import com.altelor.location.model.ReqResult;
import com.altelor.location.ui.ActivityOrderDetail;
import com.altelor.location.ui.ActivityStubDetail;
import com.mining.app.zxing.view.MipcaActivityCapture;
import com.xmch.xmcharge.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StubChargingTest extends AppHarness {

    /**
     * A filled stub name is the sign that the detail request has answered and the screen is
     * populated.
     */
    private static ActivityStubDetail loaded(ActivityStubDetail detail) {
        waitFor(() -> text(detail, R.id.stub_name).length() > 0);
        return detail;
    }

    @Test
    public void scanOpensStubAndAValidOrderOpensOrderDetail() throws Exception {
        login(PHONE1, TOKEN1, "张三");
        MainActivity main = GuideAndMainTest.main();
        GuideAndMainTest.page(main, 2).getView().findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // The scanned text comes back under the "result" extra; here it is a MAC address the
        // server has a stub for.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "0A1B2C3D4E5F"));
        ActivityStubDetail detail = loaded(next(main));
        assertEquals("会展中心2号交流桩", text(detail, R.id.stub_name));
        assertEquals("按金额/充满为止", text(detail, R.id.charge_model));
        // This stub offers only amount and charge-to-full modes and one gun, so the power, time
        // and gun B controls are hidden.
        for (int id : new int[]{R.id.charge_by_power, R.id.charge_by_time, R.id.gun_b_panel}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
        detail.findViewById(R.id.charge_to_full).performClick();
        detail.findViewById(R.id.gun_a_panel).performClick();
        detail.findViewById(R.id.start_charge).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ActivityOrderDetail order = next(detail);
        // The detail screen closes itself once the order detail is opened.
        assertTrue(detail.isFinishing());
        assertEquals("充电方式：充满为止", text(order, R.id.tv_charge_type));
        assertEquals("枪号：1", text(order, R.id.tv_gun_num));
    }

    @Test
    public void stubChecksShowTheirMessagesAndServerRefusalToasts() throws Exception {
        login(PHONE1, TOKEN1, "张三");
        ActivityStubDetail none = Robolectric.buildActivity(ActivityStubDetail.class,
                new Intent().putExtra("mac_address", "000000000000")).setup().get();
        // No stub matches this address, so after the lookup finishes, pressing start shows no
        // dialog at all.
        waitForTasks();
        none.findViewById(R.id.charge_to_full).performClick();
        none.findViewById(R.id.gun_a_panel).performClick();
        none.findViewById(R.id.start_charge).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Booking this connector beforehand makes gun B of the next stub show as occupied and
        // disabled.
        assertEquals("0", UserHttp.getInstance().postBookCharge(TOKEN1, "XM0102").code);
        ActivityStubDetail detail = loaded(Robolectric.buildActivity(ActivityStubDetail.class,
                new Intent().putExtra("mac_address", "A1B2C3D4E5F6")).setup().get());
        assertFalse(detail.findViewById(R.id.gun_b_panel).isEnabled());
        assertEquals("占用", text(detail, R.id.gun_b_status));
        EditText amount = detail.findViewById(R.id.charge_amount_input);
        // Each row holds the view to press (0 for none), the text for the visible input (null to
        // leave it) and the expected dialog message. Rows build on each other, so gun A stays
        // selected after the second row.
        Object[][] cases = {
                {0, null, "请至少选择一个充电枪"},
                {R.id.gun_a_panel, null, "请选择一种充电方式"},
                {R.id.charge_by_amount, "0", "请输入正确格式的充电金额"},
                {R.id.charge_by_amount, "5元", "请输入正确格式的充电金额"},
                {R.id.charge_by_time, "", "请输入正确格式的充电时间"},
                {R.id.charge_by_power, "0", "请输入正确格式的充电电量"}};
        for (Object[] c : cases) {
            if ((int) c[0] != 0) {
                detail.findViewById((int) c[0]).performClick();
            }
            if (c[1] != null) {
                visibleInput(detail).setText((String) c[1]);
            }
            // Reset so the assertion reads the dialog from this press and not one left over from a
            // previous row.
            ShadowAlertDialog.reset();
            detail.findViewById(R.id.start_charge).performClick();
            assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // Switching to the time and power modes cleared the amount typed in earlier rows.
        assertEquals("", amount.getText().toString());
        detail.findViewById(R.id.charge_by_amount).performClick();
        amount.setText("5");
        detail.findViewById(R.id.start_charge).performClick();
        // The booking made above left this user with an open order, so the server refuses the
        // start and nothing opens.
        waitFor(() -> "您有未完成的订单".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void userAndVersionCallsAnswerFromTheServer() throws Exception {
        UserHttp http = UserHttp.getInstance();
        String lng = String.valueOf(LNG), lat = String.valueOf(LAT);
        assertEquals("0", http.getVerifyCode(PHONE1).code);
        // lastCode returns the code the server produced for this phone, so the login succeeds with
        // it.
        String token = new JSONObject(http.getLogin(PHONE1, StubServer.lastCode(PHONE1)).data).getString("memberToken");
        assertEquals(TOKEN1, token);
        // With the distance argument "5", three stations come back, nearest first.
        JSONArray near = new JSONArray(http.getChargeList("1", "10", lng, lat, "", "5", "0", "0").data);
        assertEquals(3, near.length());
        assertEquals("软件园充电站", near.getJSONObject(0).getString("stationName"));
        JSONObject station = new JSONObject(http.getChargeDetail("2", lng, lat).data);
        assertEquals("会展中心充电站", station.getString("stationName"));
        String no = new JSONObject(http.postBookCharge(token, "XM0103").data).getString("orderNo");
        assertEquals("0", http.postStartCharge(token, no).code);
        // Order status goes from 20 after start to 50 after finish, while a cancelled order reads
        // 40.
        assertEquals(20, new JSONObject(http.getOrderStatusDetail(token, no).data).getInt("orderStatus"));
        assertEquals("0", http.postFinishCharge(token, no).code);
        assertEquals(50, new JSONObject(http.getOrderStatusDetail(token, no).data).getInt("orderStatus"));
        String no2 = new JSONObject(http.postBookCharge(token, "XM0103").data).getString("orderNo");
        assertEquals("0", http.postCancleCharge(token, no2).code);
        JSONArray orders = new JSONArray(http.getOrderLists(token).data);
        // The order list puts the newest order first.
        assertEquals(no2, orders.getJSONObject(0).getString("orderNo"));
        assertEquals(40, orders.getJSONObject(0).getInt("orderStatus"));
        assertEquals(no, orders.getJSONObject(1).getString("orderNo"));

        login(PHONE1, token, "张三");
        File picture = File.createTempFile("avatar", ".jpg");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(picture.toPath(), bytes);
        String url = http.uploadUserAvatar(picture).data;
        JSONObject user = new JSONObject(http.updateUser(url, "张三丰").data);
        assertEquals("张三丰", user.getString("nickName"));
        // External storage must be mounted for login to save the avatar as avatar.jpg there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReqResult login = http.login(PHONE1, "abc123!");
        assertEquals(url, new JSONObject(login.data).getString("headImage"));
        // The downloaded avatar must hold exactly the bytes that were uploaded.
        assertArrayEquals(bytes, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "avatar.jpg").toPath()));
        assertEquals("1.1.0", VersionHttp.getInstance().checkVersion(new ReqResult()).versionName);
    }

    @Test
    public void userCallsCarryTheServerRefusals() throws Exception {
        UserHttp http = UserHttp.getInstance();
        http.getVerifyCode(PHONE2);
        // Prefixing x makes the code wrong on purpose.
        assertEquals("验证码错误", http.getLogin(PHONE2, "x" + StubServer.lastCode(PHONE2)).message);
        assertEquals("用户名或密码错误", http.login(PHONE2, "abc123!").message);
        // An unknown token is refused with code "2".
        assertEquals("2", http.postBookCharge("unknown", "XM0101").code);
        String no = new JSONObject(http.postBookCharge(TOKEN2, "XM0101").data).getString("orderNo");
        // Once the second user has booked this connector, the first user's booking is refused.
        assertEquals("该充电枪当前不可预约", http.postBookCharge(TOKEN1, "XM0101").message);
        http.postStartCharge(TOKEN2, no);
        // A started order can no longer be cancelled, and another user's order number is not
        // found.
        assertEquals("订单当前状态不能取消", http.postCancleCharge(TOKEN2, no).message);
        assertEquals("订单不存在", http.postFinishCharge(TOKEN1, no).message);
        server.stop();
        // With the server stopped, the call reports "Return is null" instead of throwing.
        assertEquals("Return is null", http.getOrderLists(TOKEN2).message);
    }

    private static EditText visibleInput(Activity activity) {
        // Returns the first visible input in this fixed order; only one mode's input is expected
        // to be shown at a time.
        for (int id : new int[]{R.id.charge_amount_input, R.id.charge_time_input, R.id.charge_power_input}) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                return activity.findViewById(id);
            }
        }
        throw new AssertionError("no input shown");
    }
}
