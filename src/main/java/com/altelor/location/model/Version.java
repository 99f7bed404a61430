/*
 * Version info read from JSON. An absent versionCode gives 0 and an absent versionName gives "".
 */
package com.altelor.location.model;

import org.json.JSONObject;

public class Version {

    public int versionCode;
    public String versionName;

    public Version(JSONObject json) {
        versionCode = json.optInt("versionCode");
        versionName = json.optString("versionName");
    }
}
