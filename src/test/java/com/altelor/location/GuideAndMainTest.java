/*
 * Tests for the guide screen and for MainActivity's three pages. They check the guide's page rings
 * and start button, the home page's markers, station card, filters and search, and the scan page's
 * check for an unfinished order. MainActivity is always built through controller(), which grants
 * location and other permissions first. Pages are reached by their index in the fragment manager.
 * Orders are created directly through OrderHttp against the StubServer that AppHarness restarts
 * for each test, so no state carries over between tests.
 */
package com.altelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.demo.MainActivity;
import com.altelor.location.http.OrderHttp;
import com.altelor.location.model.ReqResult;
import com.altelor.location.ui.ActivityGuide;
import com.altelor.location.ui.ActivityOrderDetail;
import com.altelor.location.ui.FragmentHome;
import com.altelor.location.ui.FragmentNearby;
import com.altelor.location.widget.ControlScrollViewPager;
import com.baidu.mapapi.map.MapView;
import com.xmch.xmcharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideAndMainTest extends AppHarness {

    /**
     * Reports which drawable resource the ring ImageView was created from, so the assertion can
     * tell the highlighted ring from the plain ones.
     */
    private static int ring(ImageView img) {
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guideRingsFollowThePageAndStartOpensMain() throws Exception {
        ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class).setup().get();
        ControlScrollViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] rings = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};
        View start = guide.findViewById(R.id.start);
        // Pages are visited out of order so the rings must follow the current page, not the number
        // of page changes.
        for (int page : new int[]{0, 2, 1, 3}) {
            pager.setCurrentItem(page);
            for (int i = 0; i < 4; i++) {
                // Exactly one ring, the one at the current index, shows icon_free_ring; the other
                // three show icon_total_ring.
                assertEquals(i == page ? R.drawable.icon_free_ring : R.drawable.icon_total_ring,
                        ring(guide.findViewById(rings[i])));
            }
            // The start button appears only on the last page, index 3, and is gone on the others.
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, start.getVisibility());
        }
        start.performClick();
        assertTrue(guide.isFinishing());
        // Starting from the guide stores showGuide as "1" in the app's preferences before main
        // opens.
        assertEquals("1", app().getSharedPreferences(ChargingPileCommon.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("showGuide", null));
        MainActivity main = next(guide);
        ControlScrollViewPager pages = main.findViewById(R.id.viewpager);
        assertEquals(3, pages.getAdapter().getCount());
    }

    static MainActivity main() {
        return controller().get();
    }

    static ActivityController<MainActivity> controller() {
        grantLocation();
        // Permissions beyond grantLocation's set are granted up front so MainActivity's setup does
        // not stop at permission requests.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static Fragment page(MainActivity main, int i) {
        // Index follows the fragment manager's list; the tests use 0 as the home page, 1 as the
        // nearby page and 2 as the scan page.
        return main.getSupportFragmentManager().getFragments().get(i);
    }

    /** Selects the scan page and runs the delayed reply of its unfinished-order check. */
    static void selectScan(MainActivity main) {
        ControlScrollViewPager pager = main.findViewById(R.id.viewpager);
        // Moving to page 0 first makes the jump to page 2 a real page change, so the page's
        // selection handling runs again even if page 2 was already current.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        // This three-second limit lets the wait end quietly when neither an activity start nor a
        // toast comes, which the no-order test expects; waitFor alone would throw after ten
        // seconds.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> {
            // Advancing the looper clock in 100 ms steps lets the delayed reply handling run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
                    || System.currentTimeMillis() > end;
        });
    }

    @Test
    public void mainShowsStationsOnAFixCardOnTapAndScanPageOpensUnfinishedOrder() throws Exception {
        login(PHONE1, TOKEN1, "张三");
        MainActivity main = main();
        FragmentHome home = (FragmentHome) page(main, 0);
        assertTrue(page(main, 1) instanceof FragmentNearby);
        fix(LAT, LNG);
        // Without filters, five markers appear once the position arrives.
        waitFor(() -> markers(home.mMapView).size() == 5);
        markers(home.mMapView).get(0).performClick();
        View card = home.getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals("软件园充电站", text(card, R.id.tv_marker_name));
        assertEquals("直流2/2", text(card, R.id.tv_marker_direct));
        assertEquals("交流1/2", text(card, R.id.tv_marker_interflow));
        card.findViewById(R.id.ll_item).performClick();
        // Tapping the card starts the station page with the tapped station's id, "1" for the first
        // marker.
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        ReqResult result = new ReqResult();
        // Code "0" means the server accepted the order, so the scan page will find an unfinished
        // order for this user.
        OrderHttp.getInstance().create(2, 4, 1, 0, result);
        assertEquals("0", result.code);
        selectScan(main);
        ActivityOrderDetail detail = next(main);
        assertEquals("充电桩：会展中心2号交流桩", text(detail, R.id.tv_stub_name));
        assertEquals("状态：充电中", text(detail, R.id.tv_status));
    }

    @Test
    public void homeFiltersAndSearchReloadAndAFailedLoadToasts() throws Exception {
        MainActivity main = main();
        View home = page(main, 0).getView();
        MapView map = home.findViewById(R.id.bmapView);
        fix(LAT, LNG);
        waitFor(() -> markers(map).size() == 5);
        // Each radio press reloads from the server: the first distance option leaves 3 markers and
        // the first type option narrows to 2. Cancel resets only the type, bringing back 3.
        home.findViewById(R.id.rb_dis1).performClick();
        waitFor(() -> markers(map).size() == 3);
        home.findViewById(R.id.rb_type1).performClick();
        waitFor(() -> markers(map).size() == 2);
        home.findViewById(R.id.tv_cancle).performClick();
        waitFor(() -> markers(map).size() == 3);
        EditText search = home.findViewById(R.id.et_search);
        search.setText(" 会展 ");
        // The surrounding spaces must not stop the search from matching the single station.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> markers(map).size() == 1);
        // With the server gone, the next reload fails with the "Return is null" toast and the
        // marker shown before stays on the map.
        server.stop();
        home.findViewById(R.id.rb_dis6).performClick();
        waitFor(() -> "Return is null".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, markers(map).size());
    }

    /** The list before any fix, the home page's view made anew, and a scan-page reply after main closed. */
    @Test
    public void listBeforeAFixNewHomeViewAndClosingMain() throws Exception {
        // Clears the static last position that earlier tests may have left, so the list opens
        // without one and its lat extra is null.
        FragmentHome.sLatLng = null;
        login(PHONE1, TOKEN1, "张三");
        ActivityController<MainActivity> controller = controller();
        MainActivity main = controller.get();
        Fragment home = page(main, 0);
        home.getView().findViewById(R.id.tv_list).performClick();
        assertNull(shadowOf(main).getNextStartedActivity().getStringExtra("lat"));
        // Detaching and attaching destroys and recreates the fragment's view, running its view
        // setup a second time on the same fragment.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();

        OrderHttp.getInstance().create(2, 4, 1, 0, new ReqResult());
        ((ControlScrollViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The order check's request is allowed to finish first; only then is main destroyed,
        // before its delayed reply is run.
        waitForTasks();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After destroy, the delayed reply must not start the order detail.
        assertNull(shadowOf(main).getNextStartedActivity());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Destroy must also have removed every location listener registered with LocationManager.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void scanPageWithoutAnOrderStaysAndARefusalToasts() throws Exception {
        login(PHONE2, TOKEN2, "李四");
        MainActivity main = main();
        selectScan(main);
        // The second seeded user has no unfinished order, so the scan page neither starts anything
        // nor toasts.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        // The server does not know this token, so the same check now fails with the "请先登录" toast.
        login(PHONE2, "unknown", "李四");
        selectScan(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
