/*
 * Looks up a charging stub by MAC address. It posts the memberToken body plus macAddress to
 * stub/detail and copies the reply's code and message into the caller's ReqResult. It returns a
 * Gson-parsed Stub only when the code is "0" and data is non-empty, and null otherwise.
 */
package com.altelor.location.http;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.model.ReqResult;
import com.altelor.location.model.Stub;
import com.altelor.location.utils.HttpUtils;
import com.altelor.location.utils.LogUtils;
import com.altelor.location.utils.StringUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class StubHttp {

    private static final String TAG = "StubHttp";
    /**
     * Built when the class loads, so any server override must be set before that.
     */
    private static final String URL_HEAD = ServerAddress.of("http://203.0.113.10:8085") + "/service/app/";
    private static final String URL_STUB_DETAIL = URL_HEAD + "stub/detail";
    private static StubHttp mInstance = null;

    public static StubHttp getInstance() {
        if (null == mInstance) {
            mInstance = new StubHttp();
        }
        return mInstance;
    }

    /**
     * 根据MAC地址查询充电桩
     */
    public Stub detailWithMacAddress(String macAddress, ReqResult result) {
        // When result is null, a local instance absorbs the code and message.
        if (result == null) {
            result = new ReqResult();
        }
        String ret;
        JSONObject jsonObject = ChargingPileCommon.getCommonBodyJs();
        try {
            // If macAddress is null, JSONObject.put drops the key from the body instead of sending
            // a null value.
            jsonObject.put("macAddress", macAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ret = HttpUtils.post(URL_STUB_DETAIL, jsonObject.toString());
        try {
            ReqResult stubResult = ChargingPileCommon.processResultCommonError(ret);
            result.code = stubResult.code;
            result.message = stubResult.message;
            String stubStr = stubResult.data;
            // A success code with empty data returns null while result.code is still "0".
            if ("0".equals(stubResult.code) && !StringUtils.isEmpty(stubStr)) {
                return new Gson().fromJson(stubStr, Stub.class);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "detailWithMacAddress: " + e.toString());
            // Reached for a null or malformed reply, and code "2" keeps it apart from success.
            result.code = "2";
            result.message = "返回值解析失败";
        }
        return null;
    }
}
