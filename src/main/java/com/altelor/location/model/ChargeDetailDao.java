/*
 * Gson envelope whose data is a station's full detail as ChargeNewNewDetails.
 */
package com.altelor.location.model;

public class ChargeDetailDao extends SuperInfo {

    private ChargeNewNewDetails data;

    public ChargeNewNewDetails getData() {
        return data;
    }
}
