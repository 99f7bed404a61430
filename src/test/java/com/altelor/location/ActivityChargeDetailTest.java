/*
 * Robolectric tests for the station detail screen, which loads one station from the stub server by
 * id. open and row are static because the order-status tests reuse them to reach a booking. Each
 * test walks through the connector tabs, fee rows, gallery, navigation and booking through the
 * intents the screen starts. Booking state persists on the server between opens, so a second open
 * shows fewer free connectors.
 */
package com.altelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altelor.location.ui.ActivityChargeDetail;
import com.altelor.location.ui.ActivityChargeFeeDetail;
import com.altelor.location.ui.ActivityLogin;
import com.altelor.location.ui.ActivityOrderStatus;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.widget.showimage.ImagePagerActivity;
import com.xmch.xmcharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityChargeDetailTest extends AppHarness {

    /** Opens station id with the user's fix, as the map and the list do, and waits for its data. */
    static ActivityChargeDetail open(String id) {
        // The coordinates travel as strings, turned into text by concatenating with an empty
        // string, the same way callers pass them.
        Intent intent = new Intent(app(), ActivityChargeDetail.class)
                .putExtra("id", id).putExtra("lng", LNG + "").putExtra("lat", LAT + "");
        ActivityChargeDetail detail = Robolectric.buildActivity(ActivityChargeDetail.class, intent).setup().get();
        // A non-empty name is the sign that the station's data has arrived and been bound.
        waitFor(() -> text(detail, R.id.tv_name).length() > 0);
        return detail;
    }

    static View row(ActivityChargeDetail detail, int i, int id) {
        ListView list = detail.findViewById(R.id.lv_detail);
        // A null convertView makes the adapter inflate and bind a fresh row, so this reads
        // whatever the current tab's data says at position i.
        return list.getAdapter().getView(i, null, list).findViewById(id);
    }

    @Test
    public void showsStationTabsFeesGalleryAndNavigation() throws Exception {
        ActivityChargeDetail detail = open("1");
        assertEquals("软件园充电站", text(detail, R.id.tv_name));
        assertEquals("直流  空闲2/共2", text(detail, R.id.tv_direct));
        assertEquals("交流  空闲1/共2", text(detail, R.id.tv_interflow));
        assertEquals("1号直流桩  A枪", ((TextView) row(detail, 0, R.id.tv_name)).getText().toString());
        // Tapping a tab swaps the list between AC and DC connectors. Row 1 of the AC tab is
        // offline, so its book button is not clickable.
        detail.findViewById(R.id.tv_interflow).performClick();
        assertEquals("3号交流桩  A枪", ((TextView) row(detail, 1, R.id.tv_name)).getText().toString());
        assertEquals("离线", ((TextView) row(detail, 1, R.id.tv_available)).getText().toString());
        assertFalse(row(detail, 1, R.id.tv_book).isClickable());
        // Switching back to DC shows gun B of pile 1 again at row 1.
        detail.findViewById(R.id.tv_direct).performClick();
        assertEquals("1号直流桩  B枪", ((TextView) row(detail, 1, R.id.tv_name)).getText().toString());

        detail.findViewById(R.id.tv_fee_detail).performClick();
        ActivityChargeFeeDetail fees = next(detail);
        ViewGroup rows = fees.findViewById(R.id.ll_item);
        assertEquals(3, rows.getChildCount());
        int current = 0;
        for (int i = 0; i < 3; i++) {
            // Counts the rows whose tag is visible. Exactly one of the three fee periods is marked
            // as the current one.
            current += rows.getChildAt(i).findViewById(R.id.tv_tag).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, current);
        assertEquals("00:00 - 08:00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals("0.75元/度", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());

        // The cover opens the gallery on the first of the station's two images, so its title reads
        // "1/2".
        detail.findViewById(R.id.iv_cover).performClick();
        ImagePagerActivity gallery = next(detail);
        assertEquals("1/2", text(gallery, R.id.tv_title));

        // Without the Baidu Map app installed, navigation falls back to opening the map web page.
        detail.findViewById(R.id.tv_navigation).performClick();
        assertEquals("http://map.baidu.com/zt/client/index/", shadowOf(detail).getNextStartedActivity().getDataString());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Once the package is registered with the shadow package manager, navigation targets the
        // app directly, with the station's coordinates as the destination.
        shadowOf(app().getPackageManager()).installPackage(baidu);
        detail.findViewById(R.id.tv_navigation).performClick();
        Intent navi = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        assertTrue(navi.getDataString(), navi.getDataString().contains("destination=latlng:24.485,118.095"));
    }

    @Test
    public void bookingNeedsLoginOpensTheOrderAndShowsARefusal() throws Exception {
        // The user is cleared explicitly, because login state is static and can survive from
        // another test.
        AccountProvider.clearLoginInfo();
        ActivityChargeDetail detail = open("1");
        row(detail, 0, R.id.tv_book).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        login(PHONE1, TOKEN1, "张三");
        row(detail, 0, R.id.tv_book).performClick();
        // With a user logged in, booking starts the order screen in status 10 with an order id.
        Intent started = nextStarted(detail);
        assertEquals(ActivityOrderStatus.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("status", 0));
        assertTrue(started.getStringExtra("orderId").length() > 0);

        login(PHONE2, TOKEN2, "李四");
        ActivityChargeDetail again = open("1");
        // The first user's booking took one DC connector, so the second user sees one free of two.
        // Tapping that same row is then refused by the server with a toast, and no screen opens.
        assertEquals("直流  空闲1/共2", text(again, R.id.tv_direct));
        row(again, 0, R.id.tv_book).performClick();
        waitFor(() -> "该充电枪当前不可预约".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
