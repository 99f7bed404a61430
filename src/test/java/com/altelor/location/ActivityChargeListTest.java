/*
 * Robolectric tests for the station list. Each test first gets a location fix on the home map,
 * then opens the list from it. The fields list and rows are set by open, so every test must call
 * it before the helpers that read them. Filters, search, pull-to-refresh and scanning each make a
 * request to the stub server, and the tests await the new row count or object instead of asserting
 * at once.
 */
package com.altelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altelor.location.model.ChargeItem;
import com.altelor.location.ui.ActivityChargeDetail;
import com.altelor.location.ui.ActivityChargeList;
import com.altelor.location.ui.ActivityOrderStatus;
import com.altelor.location.ui.HomeActivity;
import com.xmch.xmcharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ActivityChargeListTest extends AppHarness {

    private ActivityChargeList list;
    private ListView rows;

    /** The map with a fix, then its tv_list, waiting for all five stations. */
    private void open() throws Exception {
        grantLocation();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        fix(LAT, LNG);
        // Waiting for map markers shows the fix has been handled, so the list opens with a
        // position it can use for distance.
        waitFor(() -> !markers(home.findViewById(R.id.mapview)).isEmpty());
        home.findViewById(R.id.tv_list).performClick();
        list = next(home);
        rows = list.findViewById(R.id.charge_list);
        waitFor(() -> rows.getAdapter().getCount() == 5);
    }

    private void click(int id) {
        list.findViewById(id).performClick();
    }

    private String row(int position, int id) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    /**
     * Setting the text alone does nothing; the search action from the keyboard is what triggers
     * the query. An empty text clears the search.
     */
    private void search(String text) {
        EditText search = list.findViewById(R.id.et_search);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void waitForRows(int count) {
        waitFor(() -> rows.getAdapter().getCount() == count);
    }

    private void refresh() {
        SwipeRefreshLayout layout = list.findViewById(R.id.refresh_layout);
        // Refreshing is turned on before onRefresh is called directly. Its return to false then
        // marks the end of the reload.
        layout.setRefreshing(true);
        list.onRefresh();
        waitFor(() -> !layout.isRefreshing());
    }

    @Test
    public void listFromMapShowsStationsRefreshesOpensDetailAndReturnsToMap() throws Exception {
        open();
        assertEquals("厦门市", text(list, R.id.tv_city));
        assertEquals("软件园充电站", row(0, R.id.tv_name));
        assertEquals("直流2/2", row(0, R.id.tv_direct));
        assertEquals("交流1/2", row(0, R.id.tv_interflow));
        assertEquals("¥1.00", row(2, R.id.tv_price));
        assertEquals("¥1.5", row(2, R.id.tv_old_price));
        assertEquals("商场站", row(2, R.id.tv_tag1));
        // A row view is taken from position 2 to be reused as the recycled convertView for row 0.
        View recycled = rows.getAdapter().getView(2, null, rows);
        // The price of item 0 is emptied through reflection, so rebinding a row that showed
        // "¥1.00" must clear the text rather than leave it stale.
        Field price = ChargeItem.class.getDeclaredField("elecPrice");
        price.setAccessible(true);
        price.set(rows.getAdapter().getItem(0), "");
        assertEquals("", ((TextView) rows.getAdapter().getView(0, recycled, rows).findViewById(R.id.tv_price)).getText().toString());
        Object first = rows.getAdapter().getItem(0);
        refresh();
        // A refresh swaps in new item objects rather than keeping the old ones.
        assertTrue(first != rows.getAdapter().getItem(0));
        rows.getAdapter().getView(1, null, rows).performClick();
        Intent detail = nextStarted(list);
        assertEquals(ActivityChargeDetail.class.getName(), detail.getComponent().getClassName());
        // Row 1 opens the detail screen for station id "2" and passes the fix's latitude as a
        // string.
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals(String.valueOf(LAT), detail.getStringExtra("lat"));
        click(R.id.tv_map);
        assertTrue(list.isFinishing());
    }

    @Test
    public void distanceSearchTypeAndFeeFiltersReloadTheRows() throws Exception {
        open();
        click(R.id.ll_distance);
        // The 5 km radius leaves 3 of the 5 stations. Searching then narrows those 3 to 1, and
        // clearing the search brings them back.
        click(R.id.rb_dis1);
        assertEquals("距离5km", text(list, R.id.tv_distance));
        waitForRows(3);
        search("万达");
        waitForRows(1);
        search("");
        waitForRows(3);
        click(R.id.ll_selects);
        // The type filter and the fee filter each reload at once, narrowing 3 to 2 and then to 1.
        click(R.id.rb_type1);
        waitForRows(2);
        click(R.id.rb_fee2);
        waitForRows(1);
        assertEquals("会展中心充电站", row(0, R.id.tv_name));
        Object shown = rows.getAdapter().getItem(0);
        // Confirming reloads again. A new first item with the same count shows the filters were
        // kept.
        click(R.id.tv_sure);
        waitFor(() -> rows.getAdapter().getItem(0) != shown);
        assertEquals(1, rows.getAdapter().getCount());
        click(R.id.ll_selects);
        // Cancel closes the popup, and the list returns to the 3 stations inside the distance
        // filter.
        click(R.id.tv_cancle);
        assertEquals(View.GONE, list.findViewById(R.id.rl_pop).getVisibility());
        waitForRows(3);
    }

    @Test
    public void scannedCodeBooksFromTheListAndSecondBookingShowsServerRefusal() throws Exception {
        login(PHONE1, TOKEN1, "张三");
        open();
        click(R.id.rl_scan);
        // Scanning first asks for the camera. Granting it and feeding the result back by hand lets
        // the scan go on.
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Earlier starts are cleared so that nextStarted returns the order screen the scan opens.
        shadowOf(list).clearNextStartedActivities();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A code with the "hlht" prefix books the connector it names. After a refresh, station 0
        // shows one DC connector fewer.
        scan(list, "hlhtXYZXM0101.1");
        Intent order = nextStarted(list);
        assertEquals(ActivityOrderStatus.class.getName(), order.getComponent().getClassName());
        assertEquals(10, order.getIntExtra("status", 0));
        refresh();
        assertEquals("直流1/2", row(0, R.id.tv_direct));
        click(R.id.rl_scan);
        // A code without the prefix is rejected on the spot, so the toast can be asserted without
        // waiting.
        scan(list, "XM0102.1");
        assertEquals("该二维码不正确，请换一个再试", ShadowToast.getTextOfLatestToast());
        click(R.id.rl_scan);
        scan(list, "hlht12.345678");
        click(R.id.rl_scan);
        // A well-formed code for another connector reaches the server, which refuses a second
        // booking while the first order is still open.
        scan(list, "hlhtXYZXM0102.1");
        waitFor(() -> "您有未完成的订单".equals(ShadowToast.getTextOfLatestToast()));
    }
}
