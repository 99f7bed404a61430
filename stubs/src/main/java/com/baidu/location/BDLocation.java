// Stand-in for the Baidu location SDK (a device): one fix, made from an Android Location and Geocoder's city.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location location;
    private final String city;

    BDLocation(Location location, String city) {
        this.location = location;
        this.city = city;
    }

    /**
     * Gives Android's raw latitude, unlike the SDK, which converts it to the chosen coordinate
     * type.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public String getCity() {
        return city;
    }
}
