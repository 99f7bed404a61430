/*
 * Gson envelope whose data is plain text, such as the Alipay order string used by PayUtils.aliPay.
 */
package com.altelor.location.model;

public class StringDao extends SuperInfo {

    private String data;

    public String getData() {
        return data;
    }
}
