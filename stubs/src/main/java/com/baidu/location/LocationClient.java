// Stand-in for the Baidu location SDK (a device): hands on to Android's LocationManager (a fix every scan span) and fills the city from Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static Geocoder testGeocoder;
    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener androidListener = this::deliver;

    public LocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * This static hook has no SDK counterpart: once set, every client looks up addresses with this
     * geocoder instead of Android's.
     */
    public static void setGeocoderForTest(Geocoder geocoder) {
        testGeocoder = geocoder;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        try {
            Location last = null;
            for (String provider : option.openGps ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER} : new String[]{LocationManager.NETWORK_PROVIDER}) {
                if (!manager.getAllProviders().contains(provider)) continue;
                manager.requestLocationUpdates(provider, option.scanSpan, 0, androidListener, Looper.getMainLooper());
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            if (last != null) deliver(last);
        } catch (SecurityException e) {
            // no location permission: no fix
        }
    }

    public void stop() {
        manager.removeUpdates(androidListener);
    }

    private void deliver(Location location) {
        String city = null;
        if (option.isNeedAddress) {
            try {
                // The city comes from Android's Geocoder, looked up on each fix, rather than from
                // the SDK's own address service.
                List<Address> addresses = (testGeocoder != null ? testGeocoder : new Geocoder(context)).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) city = addresses.get(0).getLocality();
            } catch (IOException e) {
                // no geocoder answer: no city
            }
        }
        BDLocation bdLocation = new BDLocation(location, city);
        for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(bdLocation);
    }
}
