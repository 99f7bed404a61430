/*
 * Posts charging-order requests and turns the reply's data into model objects. Each call starts
 * from the common memberToken body and sends it through HttpUtils.post in the private post helper,
 * which is synchronous. The reply's code and message are copied into the caller's ReqResult, and
 * data is parsed with Gson only when the code is "0". A null return means no object; the reason is
 * in the ReqResult.
 */
package com.altelor.location.http;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.model.ChargeOrder;
import com.altelor.location.model.ChargeOrderRealtimeResponse;
import com.altelor.location.model.ReqResult;
import com.altelor.location.utils.HttpUtils;
import com.altelor.location.utils.LogUtils;
import com.altelor.location.utils.StringUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHttp {

    private static final String TAG = "OrderHttp";
    /**
     * Resolved once when the class loads, so any xmcharge.server override must be set before
     * OrderHttp is first used.
     */
    private static final String URL_HEAD = ServerAddress.of("http://203.0.113.10:8085") + "/service/app/";
    private static final String URL_CREATE_ORDER = URL_HEAD + "order/create";
    private static final String URL_UNFINISHED_ORDER = URL_HEAD + "order/unfinished";
    private static OrderHttp mInstance = null;

    /**
     * A lazily created shared instance; the class keeps no per-call state.
     */
    public static OrderHttp getInstance() {
        if (null == mInstance) {
            mInstance = new OrderHttp();
        }
        return mInstance;
    }

    /**
     * 创建充电订单
     */
    public ChargeOrder create(int stubId, int chargeType, int gunNum, int limit, ReqResult result) {
        JSONObject jsonObject = ChargingPileCommon.getCommonBodyJs();
        try {
            jsonObject.put("stubId", stubId);
            jsonObject.put("chargeType", chargeType);
            jsonObject.put("gunNum", gunNum);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = post(URL_CREATE_ORDER, jsonObject, result);
        // Gson maps the order JSON onto ChargeOrder by field name.
        return data == null ? null : new Gson().fromJson(data, ChargeOrder.class);
    }

    /**
     * 查询未完成的订单
     */
    public ChargeOrderRealtimeResponse unfinished(ReqResult result) {
        String data = post(URL_UNFINISHED_ORDER, ChargingPileCommon.getCommonBodyJs(), result);
        // A success code with empty data also returns null, so check result.code to tell an empty
        // reply from a failure.
        return data == null ? null : new Gson().fromJson(data, ChargeOrderRealtimeResponse.class);
    }

    private String post(String url, JSONObject jsonObject, ReqResult result) {
        // A local ReqResult stands in when the caller passes none, so the code below needs no null
        // checks.
        if (result == null) {
            result = new ReqResult();
        }
        String ret = HttpUtils.post(url, jsonObject.toString());
        try {
            ReqResult orderResult = ChargingPileCommon.processResultCommonError(ret);
            result.code = orderResult.code;
            result.message = orderResult.message;
            // Both conditions are needed: a "0" with empty data returns null while result still
            // shows success.
            if ("0".equals(orderResult.code) && !StringUtils.isEmpty(orderResult.data)) {
                return orderResult.data;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, url + ": " + e.toString());
            // Code "2" with a fixed message marks a null or unparseable reply, so callers always
            // see a code other than "0".
            result.code = "2";
            result.message = "返回值解析失败";
        }
        return null;
    }
}
