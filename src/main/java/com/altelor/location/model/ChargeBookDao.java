/*
 * Gson shape of a reply whose data object holds only an order number, with code and msg inherited
 * from SuperInfo.
 */
package com.altelor.location.model;

public class ChargeBookDao extends SuperInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String orderNo;

        public String getOrderNo() {
            return orderNo;
        }
    }
}
