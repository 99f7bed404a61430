/*
 * Holds one wallet transaction record behind getters only, with no setter or constructor filling
 * the fields here. Every field except the int tradeType is a String, so tradeFee and createTime
 * stay unparsed text that callers must convert or show as is.
 */
package com.altelor.location.model;

import java.io.Serializable;

public class WalletRecordInfo implements Serializable {

    /**
     * Numeric type code; tradeTypeName holds the matching display text separately.
     */
    private int tradeType;
    private String tradeTypeName;
    private String tradeFee;
    private String createTime;
    private String orderNo;
    private String payTypeName;
    private String flowNo;
    private String tradeNo;

    public int getTradeType() {
        return tradeType;
    }

    public String getTradeTypeName() {
        return tradeTypeName;
    }

    public String getTradeFee() {
        return tradeFee;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public String getFlowNo() {
        return flowNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
