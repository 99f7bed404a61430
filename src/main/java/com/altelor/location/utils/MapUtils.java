package com.altelor.location.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MapUtils {

    /** Opens driving directions to (lat, lng) in the Baidu Map app. */
    public static void startNaviBaidu(Context context, String lat, String lng) {
        // lat and lng are inserted unencoded, e.g. "24.4" and "118.1" give latlng:24.4,118.1.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:目的地&mode=driving"));
        // With the package set, only that app can answer; if it isn't installed, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage("com.baidu.BaiduMap");
        context.startActivity(intent);
    }

    /** Opens the Baidu Map app's download page. */
    public static void installBaiduMap(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://map.baidu.com/zt/client/index/")));
    }
}
