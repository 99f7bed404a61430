/*
 * Tells whether a package is installed by scanning every installed package for an exact name
 * match.
 */
package com.altelor.location.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class Utils {

    /** Whether the package is installed. */
    public static boolean isAvilible(Context context, String packageName) {
        // Flag 0 asks for basic PackageInfo only, which still carries packageName.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
