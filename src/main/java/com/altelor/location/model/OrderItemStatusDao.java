/*
 * Gson envelope carrying a single OrderItem as data, for replies about one order.
 */
package com.altelor.location.model;

public class OrderItemStatusDao extends SuperInfo {

    private OrderItem data;

    public OrderItem getData() {
        return data;
    }
}
