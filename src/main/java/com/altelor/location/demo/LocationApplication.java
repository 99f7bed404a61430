/*
 * Application singleton, reachable through getInstance once onCreate has run, that owns the thread
 * pool shared by background tasks such as the Alipay call.
 */
package com.altelor.location.demo;

import android.app.Application;

import com.baidu.mapapi.model.LatLng;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationApplication extends Application {

    private static LocationApplication sInstance;

    /**
     * Fixed at three threads, so further tasks wait in the queue instead of starting new threads.
     */
    public ExecutorService limitedTaskExecutor = Executors.newFixedThreadPool(3);
    /** The last location fix. */
    public LatLng sLatLng;

    public static LocationApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
