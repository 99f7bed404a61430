/*
 * Shared base for the Robolectric tests. Before every test it restarts the StubServer and
 * publishes its address in the xmcharge.server system property. It then offers helpers that build
 * activities, grant permissions, install a geocoder answer, push GPS positions, and read or click
 * views. Replies arrive on real worker threads while the UI runs on Robolectric's main looper, so
 * tests poll with waitFor. It keeps draining the looper until a condition holds or ten wall-clock
 * seconds pass. The static server and port outlive each test, so every restart reuses the port
 * chosen by the first one.
 */
package com.altelor.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altelor.location.demo.LocationApplication;
import com.altelor.location.model.User;
import com.altelor.location.provider.AccountProvider;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.Marker;
import com.mining.app.zxing.view.MipcaActivityCapture;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server (fresh state, same port, for each test) and drives the app's screens. */
public abstract class AppHarness {

    /** Seeded users of stubs/stub-data.json: 张三 (balance 100.00) and 李四 (balance 0.50). */
    public static final String PHONE1 = "13800000001", TOKEN1 = "8f14e45fceea167a5a36dedd4bea2543";
    public static final String PHONE2 = "13800000002", TOKEN2 = "c9f0f895fb98ab9159f51fd0297e236d";
    /**
     * Position the tests pass to fix; the expected marker counts, distances and the lat/lng extras
     * all assume this point.
     */
    public static final double LAT = 24.4800, LNG = 118.0890;

    /**
     * Static so the next test can find and stop the server the previous test started.
     */
    static StubServer server;
    /**
     * Zero until the first start; afterwards it holds the bound port, which every later start asks
     * for again.
     */
    static int port;

    @Before
    public void startServer() throws Exception {
        // The previous test's server must be stopped before a new one is started on the same port.
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(port);
        port = server.port();
        // Set before any activity is built, so that the app's first request already goes to this
        // port.
        System.setProperty("xmcharge.server", "http://127.0.0.1:" + port);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds, while replies arrive on worker threads. */
    public static void waitFor(BooleanSupplier done) {
        // Wall-clock deadline rather than the looper's clock, because the replies come from real
        // threads that the looper clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything posted to the main thread so far, including callbacks that worker
            // threads posted since the previous pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives worker threads real time to answer between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's background tasks have run, and runs what they posted that is due. */
    public static void waitForTasks() {
        // The cast fails with ClassCastException if the app's executor is not a
        // ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) LocationApplication.getInstance().limitedTaskExecutor;
        // getTaskCount includes queued and running tasks, so equality means every submitted task
        // has finished. For example, 3 submitted and 2 completed keeps polling. Each pass also
        // idles the main looper, so what the tasks posted runs as well.
        waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    /**
     * Writes the account straight through AccountProvider, so tests skip the login screen; the
     * server only accepts the token if it knows it.
     */
    public static void login(String phone, String token, String nickName) {
        User user = new User();
        user.telephone = phone;
        user.memberToken = token;
        user.nickName = nickName;
        AccountProvider.saveLoginInfo(user);
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the recorded queue, so a second call
        // returns the following one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent, so a caller expecting a different T gets a
        // ClassCastException at the assignment.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() drives create, start and resume with the original intent attached, as the real
        // start would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every reverse lookup on this geocoder answers with one address whose locality is 厦门市. It
        // is handed to LocationClient so the city shown on screen comes from it.
        Geocoder geocoder = new Geocoder(app());
        Address address = new Address(Locale.CHINA);
        address.setLocality("厦门市");
        ((ShadowGeocoder) Shadow.extract(geocoder)).setFromLocation(Collections.singletonList(address));
        LocationClient.setGeocoderForTest(geocoder);
    }

    /** A GPS fix handed to the location stand-in through Android's LocationManager. */
    public static void fix(double lat, double lng) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled GPS provider the simulated location would not reach the listeners
        // registered for it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Both clocks are stamped with the present, so the position carries current times rather
        // than zero.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Idling delivers the listener callbacks on the main thread before fix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The marker views that the map stand-in shows. */
    public static List<View> markers(View mapView) {
        List<View> markers = new ArrayList<>();
        // Expects the map's first child to be a layer with one child per drawn item. Only children
        // tagged with a Marker are kept, which leaves out the my-location dot.
        ViewGroup layer = (ViewGroup) ((ViewGroup) mapView).getChildAt(0);
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i).getTag() instanceof Marker) {
                markers.add(layer.getChildAt(i));
            }
        }
        return markers;
    }

    /** Types text into the scanner that from started for a result, confirms it and hands the result back. */
    public static void scan(Activity from, String text) {
        // The intent the caller started for the scanner; reading it consumes it from the queue.
        Intent started = shadowOf(from).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, started).setup().get();
        // The scanner's content view holds a form whose first child is the text field and second
        // the confirm button.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText(text);
        form.getChildAt(1).performClick();
        // Delivers the scanner's result code and data to from's result handler, as if the scanner
        // had finished normally.
        shadowOf(from).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity from) {
        // The one-element array lets the lambda keep the intent it consumed, since calling
        // getNextStartedActivity again would return the next one or null.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}
