/*
 * Persists login state in the app's private SharedPreferences, with the User stored as Gson JSON
 * under one key and the service phone under another. Nothing is cached in memory: every read looks
 * the preferences up again and reparses the JSON, so login status always reflects the last save or
 * clear. The saved User is the one ActivityLogin receives from the server.
 */
package com.altelor.location.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.demo.LocationApplication;
import com.altelor.location.model.User;
import com.altelor.location.utils.StringUtils;
import com.google.gson.Gson;

/**
 * The logged-in user (as Gson JSON) and the service phone, in the application's SharedPreferences.
 */
public class AccountProvider {

    private static final String KEY_USER = "login_user";
    private static final String KEY_SERVICE_PHONE = "service_phone";

    /**
     * Resolves the preferences through LocationApplication.getInstance() on each call instead of
     * holding a reference.
     */
    private static SharedPreferences prefs() {
        return LocationApplication.getInstance().getSharedPreferences(ChargingPileCommon.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogined() {
        // Logged in means the stored user has a non-empty memberToken; with nothing stored, the
        // new empty User decides the answer.
        return !StringUtils.isEmpty(getCurrentUser().memberToken);
    }

    /** Never null: an empty User when nobody is logged in. */
    public static User getCurrentUser() {
        String json = prefs().getString(KEY_USER, null);
        return json == null ? new User() : new Gson().fromJson(json, User.class);
    }

    public static void saveLoginInfo(User user) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so an immediate getCurrentUser sees the new user.
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void clearLoginInfo() {
        // Removes only the user; the service phone stays across logout.
        prefs().edit().remove(KEY_USER).apply();
    }

    public static void saveServicePhone(String phone) {
        prefs().edit().putString(KEY_SERVICE_PHONE, phone).apply();
    }

    public static String getServicePhone() {
        return prefs().getString(KEY_SERVICE_PHONE, null);
    }
}
