/*
 * Shared helpers for the HTTP and UI code. They build the base request body and unwrap the
 * server's code/msg/data envelope into a ReqResult. They also read package version info, write to
 * the app's private preferences file, and make small checks for password shape, connectivity and
 * external storage. Most of them go through the LocationApplication singleton, so its onCreate
 * must have run before they are used.
 */
package com.altelor.location.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.altelor.location.demo.LocationApplication;
import com.altelor.location.model.ReqResult;
import com.altelor.location.provider.AccountProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargingPileCommon {

    /**
     * Name of the private SharedPreferences file that saveSharedPrefer writes to.
     */
    public static final String PREFS_NAME = "xmcharge";

    /** The body every /service/app/ request starts from: the current user's memberToken ("" when logged out). */
    public static JSONObject getCommonBodyJs() {
        // A new object is built on each call, so callers can add their own keys without affecting
        // other requests.
        JSONObject js = new JSONObject();
        String token = AccountProvider.getCurrentUser().memberToken;
        try {
            js.put("memberToken", token == null ? "" : token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    private static PackageInfo packageInfo() {
        LocationApplication app = LocationApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, an empty PackageInfo is returned, so
            // getVersionName gives null and getVersionCode gives 0 instead of throwing.
            return new PackageInfo();
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    /** {"code","msg","data"} -> ReqResult(code, message, data as text). */
    public static ReqResult processResultCommonError(String ret) throws JSONException {
        if (ret == null) {
            // A null body becomes a JSONException, so callers handle it on the same path as
            // malformed JSON.
            throw new JSONException("response is null");
        }
        JSONObject js = new JSONObject(ret);
        ReqResult result = new ReqResult();
        // optString yields "" for missing keys, so a reply without a code never equals "0".
        result.code = js.optString("code");
        result.message = js.optString("msg");
        Object data = js.opt("data");
        // data may be an object, an array or a scalar, and it is kept as JSON text for a later
        // Gson parse. For example, {"data":{"id":5}} gives the text {"id":5}. An absent or JSON
        // null value becomes Java null.
        result.data = data == null || data == JSONObject.NULL ? null : data.toString();
        return result;
    }

    public static void saveSharedPrefer(String key, String value) {
        // apply writes asynchronously and reports no failure.
        LocationApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /** At least 6 characters, one of them neither a letter nor a digit. */
    public static boolean validPwd(String pwd) {
        // pwd must not be null. (?s) lets the dot match newlines, so a symbol anywhere counts. For
        // example, "abc12!" passes, "abcdef" fails for lack of a symbol, and "a!b" fails on
        // length.
        return pwd.length() >= 6 && pwd.matches("(?s).*[^A-Za-z0-9].*");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both count as
        // offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The external storage root, or null when it is not mounted. */
    public static String getSdcardDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    public static AlertDialog.Builder getWhiteThemDialogBuilder(Context context) {
        // The light device-default alert theme is applied regardless of the calling activity's
        // theme.
        return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}
