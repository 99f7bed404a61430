/*
 * Live readings of an order in progress, all kept as strings, so Gson stores JSON numbers or text
 * alike without conversion.
 */
package com.altelor.location.model;

import java.io.Serializable;

public class ChargeOrderRealtime implements Serializable {

    private String power;
    private String totalFee;
    private String useTime;

    public String getPower() {
        return power;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getUseTime() {
        return useTime;
    }
}
