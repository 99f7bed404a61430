/*
 * Gson envelope whose data is a list of stations; it is null when the reply has no data.
 */
package com.altelor.location.model;

import java.util.List;

public class MapModelListDao extends SuperInfo {

    private List<ChargeItem> data;

    public List<ChargeItem> getData() {
        return data;
    }
}
