/*
 * One charging order as listed or polled, filled by Gson from matching JSON names with no
 * constructor logic. Times, fees and the countdown stay as text. orderStatus and showStartCharge
 * are ints whose values nothing here interprets, and orderStatusName carries the display text.
 * Absent fields are null or 0.
 */
package com.altelor.location.model;

public class OrderItem {

    private String orderNo;
    private String stationName;
    private int orderStatus;
    private String orderStatusName;
    private String createTime;
    private String expiryTime;
    private String countDown;
    /**
     * showStartCharge is an int flag, so a JSON boolean in this field fails the parse.
     */
    private int showStartCharge;
    private String startTime;
    private String endTime;
    private String useTime;
    private String chargeFee;
    private String serviceFee;
    private String totalFee;

    public String getOrderNo() {
        return orderNo;
    }

    public String getStationName() {
        return stationName;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public String getCountDown() {
        return countDown;
    }

    public int getShowStartCharge() {
        return showStartCharge;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getChargeFee() {
        return chargeFee;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public String getTotalFee() {
        return totalFee;
    }
}
