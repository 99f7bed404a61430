/*
 * Gson target of OrderHttp.unfinished: the open order and its realtime readings, either of which
 * is null when the reply omits it.
 */
package com.altelor.location.model;

public class ChargeOrderRealtimeResponse {

    private ChargeOrder chargeOrder;
    private ChargeOrderRealtime chargeOrderRealtime;

    public ChargeOrder getChargeOrder() {
        return chargeOrder;
    }

    public ChargeOrderRealtime getChargeOrderRealtime() {
        return chargeOrderRealtime;
    }
}
