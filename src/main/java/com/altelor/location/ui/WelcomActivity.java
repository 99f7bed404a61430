/*
 * Splash screen that asks for location and storage permissions and then opens HomeActivity.
 * onCreate requests whichever of the four permissions are missing and starts a background version
 * check alongside. When HomeActivity starts, this activity finishes itself.
 */
package com.altelor.location.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.altelor.location.demo.LocationApplication;
import com.altelor.location.http.VersionHttp;
import com.altelor.location.model.ReqResult;
import com.xmch.xmcharge.R;

import java.util.ArrayList;

public class WelcomActivity extends AbsListViewBaseActivity {
    private String permissionInfo;
    /**
     * Holds the last intent built by nextActivity.
     */
    private Intent intent = null;
    /**
     * Request code that ties onRequestPermissionsResult to the request made in getPermissions.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    private static boolean sSplashShown;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcom);
        // When permissions are asked for, onRequestPermissionsResult moves on after the user's
        // answer; otherwise this moves on at once.
        boolean asked = getPermissions();
        // Started whatever the permission state and never awaited, so the home screen may open
        // before the version reply arrives.
        checkVersion();
        if (!asked) {
            nextActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs VersionHttp.checkVersion on the application's limitedTaskExecutor, off the main thread,
     * and assigns the result to sVersion. The ReqResult it is given is not read afterwards.
     */
    private void checkVersion() {
        LocationApplication.getInstance().limitedTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult reqResult = new ReqResult();
                sVersion = VersionHttp.getInstance().checkVersion(reqResult);
            }
        });
    }

    private void init() {
        if (!sSplashShown) {
            View contentView = findViewById(R.id.content_view);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
            alphaAnimation.setDuration(2000);
            alphaAnimation.setAnimationListener(mAnimationListener);
            contentView.setAnimation(alphaAnimation);
            alphaAnimation.start();
        } else {
            nextActivity();
        }

        sSplashShown = true;
    }

    /**
     * Starts HomeActivity and finishes this activity, so Back from the home screen does not return
     * to the splash.
     */
    private void nextActivity() {
        intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            openMainUi();
        }
    };

    public void openMainUi() {
        nextActivity();
    }

    /**
     * 动态权限申请; returns whether a request was made.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean getPermissions() {
        // Below API level M permissions are granted at install, so nothing is asked and the method
        // returns false. Permissions already granted are left out. For example, with only the two
        // storage permissions missing, the request holds just those two; with none missing, no
        // request is made and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            // 定位精确位置
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }
        } else {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on whatever the user chose: granted or denied, the answer to request 127 opens the
        // home screen. Other request codes are ignored.
        if (requestCode == SDK_PERMISSION_REQUEST) {
            nextActivity();
        }
    }

}
