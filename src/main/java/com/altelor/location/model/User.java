/*
 * Identity of the current user. The JSON constructor reads four keys with optString, so absent
 * ones become "" rather than null. That constructor never sets loginFlag, and the no-arg form
 * leaves every field null.
 */
package com.altelor.location.model;

import org.json.JSONObject;

public class User {

    public String memberToken;
    public String telephone;
    public String nickName;
    public String headImage;
    public String loginFlag;

    public User() {
    }

    public User(JSONObject json) {
        memberToken = json.optString("memberToken");
        telephone = json.optString("telephone");
        nickName = json.optString("nickName");
        headImage = json.optString("headImage");
    }
}
