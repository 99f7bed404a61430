/*
 * A charging order as returned by order creation or inside the unfinished-order reply. Gson fills
 * it from matching JSON names, so absent fields are null or 0. id is a long and createTime stays
 * as text.
 */
package com.altelor.location.model;

import java.io.Serializable;

public class ChargeOrder implements Serializable {

    private long id;
    private String orderNo;
    private String stubName;
    private String chargeTypeDesc;
    private int gunNum;
    private String statusName;
    private String createTime;

    public long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getStubName() {
        return stubName;
    }

    public String getChargeTypeDesc() {
        return chargeTypeDesc;
    }

    public int getGunNum() {
        return gunNum;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
