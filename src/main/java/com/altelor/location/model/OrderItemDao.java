/*
 * Gson envelope whose data is a list of OrderItem; it is null when absent.
 */
package com.altelor.location.model;

import java.util.List;

public class OrderItemDao extends SuperInfo {

    private List<OrderItem> data;

    public List<OrderItem> getData() {
        return data;
    }
}
