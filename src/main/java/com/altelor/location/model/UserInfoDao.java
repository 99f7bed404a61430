/*
 * Gson envelope whose data is a User, filled field by field from matching JSON names.
 */
package com.altelor.location.model;

public class UserInfoDao extends SuperInfo {

    private User data;

    public User getData() {
        return data;
    }
}
