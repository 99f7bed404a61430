/*
 * Base activity that puts every instance into the shared FragmentHome.activityList from onCreate
 * until onDestroy, so clearAllActivityExceptOne can finish the others. Each activity also owns one
 * lazily created progress dialog, reused by every showProgressBar call, and the class holds the
 * static sVersion that other screens read.
 */
package com.altelor.location.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.altelor.location.model.Version;

import java.util.ArrayList;

public class AbsListViewBaseActivity extends FragmentActivity {

    /** The newer version found by the splash screen, or null. */
    public static Version sVersion;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHome.activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        FragmentHome.activityList.remove(this);
        super.onDestroy();
    }

    public void showProgressBar(String msg, boolean cancelable) {
        // Created once per activity and reused, so later calls only change its message and
        // cancelability.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    public void closeProgressBar() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** Finishes every open activity of this kind except those of the given class. */
    public void clearAllActivityExceptOne(Class cls) {
        // Iterates a copy so that entries removed from activityList cannot disturb the loop.
        for (Object activity : new ArrayList<Object>(FragmentHome.activityList)) {
            // Compares exact classes, so subclasses of cls are finished too.
            if (activity.getClass() != cls) {
                ((Activity) activity).finish();
            }
        }
    }
}
