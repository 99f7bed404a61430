/*
 * Tests for HomeActivity, the single-screen map. start() grants location, builds the activity,
 * pushes a position and waits for all five markers, so every test begins with a loaded map. Filter
 * panels, search and sort trigger reloads that are observed only through the marker views under
 * the map's first layer. Permission flows are answered by calling onRequestPermissionsResult
 * directly with the last recorded request. Scanning goes through AppHarness.scan, and the service
 * phone is fetched from the server before dialling.
 */
package com.altelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.altelor.location.provider.AccountProvider;
import com.altelor.location.ui.ActivityChargeDetail;
import com.altelor.location.ui.ActivityLogin;
import com.altelor.location.ui.ActivityOrderStatus;
import com.altelor.location.ui.HomeActivity;
import com.baidu.mapapi.map.Marker;
import com.xmch.xmcharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppHarness {

    /**
     * Rebuilt by start() in every test.
     */
    private HomeActivity home;
    /**
     * The map view whose first child layer holds the markers and the location dot.
     */
    private View map;

    /** Home with a fix near the seeded stations, waiting for their markers (all five without filters). */
    private void start() {
        grantLocation();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        map = home.findViewById(R.id.mapview);
        fix(LAT, LNG);
        waitFor(() -> markers(map).size() == 5);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return home.findViewById(id).getVisibility();
    }

    private void search(String text) {
        EditText search = home.findViewById(R.id.et_search);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Runs action and waits until the markers are redrawn from the server's answer. */
    private void reload(Runnable action) {
        // A reload is detected by the first marker view being replaced, so a redraw that keeps the
        // same count is still seen. This relies on each reload creating new views.
        View first = markers(map).get(0);
        action.run();
        waitFor(() -> markers(map).isEmpty() || markers(map).get(0) != first);
    }

    /** The my-location dot's distance from the map's centre, in pixels. */
    private float dotOffset() {
        // The only untagged child of the layer is taken as the location dot. Its offset is the sum
        // of absolute translations, so a translation of (6, -8) gives 14.
        ViewGroup layer = (ViewGroup) ((ViewGroup) map).getChildAt(0);
        for (int i = 0; i < layer.getChildCount(); i++) {
            View v = layer.getChildAt(i);
            if (!(v.getTag() instanceof Marker)) {
                return Math.abs(v.getTranslationX()) + Math.abs(v.getTranslationY());
            }
        }
        throw new AssertionError("no location dot");
    }

    private void grantLast(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Cleared so that nextStarted later sees only what the permission answer started.
        shadowOf(home).clearNextStartedActivities();
        // Passes a single result value, which fits requests for one permission such as the camera
        // or phone ones.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void firstFixCentresMapFillsCityLoadsMarkersAndBackToLocationRecentres() {
        start();
        // The service phone is loaded at start, so waiting for it also lets that request finish.
        waitFor(() -> "0592-5960000".equals(AccountProvider.getServicePhone()));
        assertEquals("厦门市", text(home, R.id.tv_city));
        // The first position centres the map, leaving the dot at the centre.
        assertEquals(0, dotOffset(), 0.01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fix(LAT + 0.01, LNG + 0.01);
        // A later position moves the dot without recentring: it is more than 10 px from the centre
        // until back_to_location is pressed.
        assertTrue(dotOffset() > 10);
        click(R.id.back_to_location);
        assertEquals(0, dotOffset(), 0.01);
    }

    @Test
    public void distanceOptionSearchAndSortLabelReloadWithTheFilters() {
        start();
        click(R.id.ll_distance);
        assertEquals(View.VISIBLE, visibility(R.id.ll_distance_pop));
        click(R.id.rb_dis1);
        // Picking a distance updates the label and closes the popup. The 5 km option then leaves
        // three markers.
        assertEquals("距离5km", text(home, R.id.tv_distance));
        assertEquals(View.GONE, visibility(R.id.rl_pop));
        waitFor(() -> markers(map).size() == 3);
        search("会展");
        waitFor(() -> markers(map).size() == 1);
        // A blank search clears the keyword and restores the count under the distance filter
        // alone.
        search(" ");
        waitFor(() -> markers(map).size() == 3);
        click(R.id.ll_price);
        click(R.id.rb_price2);
        assertEquals("价格最低", text(home, R.id.tv_price));
        assertEquals(View.GONE, visibility(R.id.rl_pop));
    }

    @Test
    public void typeAndFeePanelFiltersConfirmKeepsThemAndCancelResets() {
        start();
        click(R.id.ll_selects);
        assertEquals(View.VISIBLE, visibility(R.id.ll_selector_pop));
        click(R.id.rb_type1);
        // The type option alone leaves 4 markers, and adding the fee option leaves 1.
        waitFor(() -> markers(map).size() == 4);
        click(R.id.rb_fee1);
        waitFor(() -> markers(map).size() == 1);
        // Confirming reloads with both filters kept, so the count stays at 1 and the popup closes.
        reload(() -> click(R.id.tv_sure));
        assertEquals(1, markers(map).size());
        assertEquals(View.GONE, visibility(R.id.rl_pop));
        click(R.id.ll_selects);
        click(R.id.rb_type3);
        reload(() -> click(R.id.tv_sure));
        assertEquals(2, markers(map).size());
        click(R.id.ll_selects);
        click(R.id.tv_cancle);
        // Cancel drops every panel filter, bringing back all five markers.
        waitFor(() -> markers(map).size() == 5);
    }

    @Test
    public void markerTapShowsStationCardThatOpensItsDetail() {
        start();
        // The third marker is the station with id "3", whose card values follow.
        markers(map).get(2).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.rl_bottom));
        assertEquals("湖里万达充电站", text(home, R.id.tv_marker_name));
        assertEquals("厦门市湖里区仙岳路4666号", text(home, R.id.tv_marker_address));
        assertEquals("直流0/0", text(home, R.id.tv_marker_direct));
        assertEquals("交流2/2", text(home, R.id.tv_marker_interflow));
        // The three tag views are read together as one string.
        assertEquals("商场站停车免费10:00-22:00", text(home, R.id.tv_marker_tag2) + text(home, R.id.tv_marker_tag3) + text(home, R.id.tv_marker_tag4));
        assertEquals("¥1.00", text(home, R.id.tv_marker_price));
        assertEquals("¥1.5", text(home, R.id.tv_marker_old_price));
        // The original price is drawn struck through.
        assertTrue((((TextView) home.findViewById(R.id.tv_marker_old_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("4.2km", text(home, R.id.tv_marker_distance));
        click(R.id.ll_item);
        Intent detail = nextStarted(home);
        assertEquals(ActivityChargeDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
        // The extras carry the position pushed in start(), converted with String.valueOf.
        assertEquals(String.valueOf(LAT), detail.getStringExtra("lat"));
        assertEquals(String.valueOf(LNG), detail.getStringExtra("lng"));
        assertEquals(View.GONE, visibility(R.id.rl_bottom));
    }

    @Test
    public void scannedCodeBooksItsConnectorWhichTheCardThenCountsBusy() {
        login(PHONE1, TOKEN1, "张三");
        start();
        markers(map).get(0).performClick();
        assertEquals("直流2/2", text(home, R.id.tv_marker_direct));
        click(R.id.rl_scan);
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Granted in the application as well as through the callback, so any later check of the
        // live permission state also passes.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        grantLast(PackageManager.PERMISSION_GRANTED);
        scan(home, "hlhtXYZXM0101.1");
        Intent order = nextStarted(home);
        assertEquals(ActivityOrderStatus.class.getName(), order.getComponent().getClassName());
        // Booking opens the order status page with status 10 and a non-empty order number.
        assertEquals(10, order.getIntExtra("status", 0));
        assertNotEquals("", order.getStringExtra("orderId"));
        // An empty search forces a reload, so the card reads the connector counts after the
        // booking.
        reload(() -> search(""));
        markers(map).get(0).performClick();
        // The booked connector now counts as busy: free direct-current connectors drop from 2/2 to
        // 1/2.
        assertEquals("直流1/2", text(home, R.id.tv_marker_direct));
    }

    @Test
    public void scanNeedsCameraAndLoginRejectsWrongCodesAndShowsServerRefusal() {
        start();
        click(R.id.rl_scan);
        // A refused camera permission only toasts; the second tap, with the camera granted but
        // nobody logged in, opens the login page.
        grantLast(PackageManager.PERMISSION_DENIED);
        assertEquals("未授权相机权限，无法使用扫描功能，请到系统设置中手动设置", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.rl_scan);
        assertEquals(ActivityLogin.class.getName(), nextStarted(home).getComponent().getClassName());
        login(PHONE1, TOKEN1, "张三");
        click(R.id.rl_scan);
        scan(home, "XM0101.1");
        // A code without the expected prefix is rejected locally with a toast.
        assertEquals("该二维码不正确，请换一个再试", ShadowToast.getTextOfLatestToast());
        click(R.id.rl_scan);
        scan(home, "hlht1.2345678");
        click(R.id.rl_scan);
        scan(home, "hlhtXYZXM0202.1");
        // The server refuses this connector, and its message is shown as a toast without opening
        // any page.
        waitFor(() -> "该充电枪当前不可预约".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void customerServiceDialsTheServicePhoneOnceCallingIsAllowed() {
        start();
        // The dial intent uses the phone loaded from the server, so the test waits for it first.
        waitFor(() -> AccountProvider.getServicePhone() != null);
        click(R.id.ll_customer_service);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Refusing CALL_PHONE only toasts; granting it afterwards starts an ACTION_DIAL intent
        // with a tel: URI.
        grantLast(PackageManager.PERMISSION_DENIED);
        assertEquals("未授权拨打电话权限，无法拨打", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        grantLast(PackageManager.PERMISSION_GRANTED);
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0592-5960000", dial.getData().toString());
    }
}
