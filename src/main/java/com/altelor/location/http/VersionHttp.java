/*
 * Asks the server whether a newer app version exists, posting the common body plus a client type
 * and the running version name and code. A successful reply is turned into a Version. The caller
 * passes a ReqResult that receives the reply's code and message, so when null comes back it can
 * tell a server error from a reply with no version data.
 */
package com.altelor.location.http;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.model.ReqResult;
import com.altelor.location.model.Version;
import com.altelor.location.utils.HttpUtils;
import com.altelor.location.utils.LogUtils;
import com.altelor.location.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionHttp {

    private static final String TAG = "VersionHttp";
    private static final String URL_HEAD = ServerAddress.of("http://203.0.113.10:8085") + "/service/app/";
    private static final String URL_CHECK_VERSION = URL_HEAD + "version/check";
    private static VersionHttp mInstance = null;

    public static VersionHttp getInstance() {
        if (null == mInstance) {
            mInstance = new VersionHttp();
        }
        return mInstance;
    }

    /**
     * 检查版本更新
     * @param result
     * @return
     */
    public Version checkVersion(ReqResult result) {
        // A null argument gets a local object, so the status it collects is then lost to the
        // caller.
        if (result == null) {
            result = new ReqResult();
        }
        String ret;
        JSONObject jsonObject = ChargingPileCommon.getCommonBodyJs();
        try {
            jsonObject.put("clientType", 0);
            jsonObject.put("versionName", ChargingPileCommon.getVersionName());
            jsonObject.put("versionCode", ChargingPileCommon.getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If building the body threw, the request is still sent with the fields added so far.
        ret = HttpUtils.post(URL_CHECK_VERSION,jsonObject.toString());
        try {
            ReqResult versionResult = ChargingPileCommon.processResultCommonError(ret);
            result.code = versionResult.code;
            result.message = versionResult.message;
            String versionStr = versionResult.data;
            // A Version is built only for code "0" with non-empty data; every other path returns
            // null.
            if ("0".equals(versionResult.code) && !StringUtils.isEmpty(versionStr)) {
                return new Version(new JSONObject(versionStr));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "checkVersion: " + e.toString());
            // Overwrites any code "0" already copied when the data string itself fails to parse,
            // so the caller never sees success alongside a null return.
            result.code = "2";
            result.message = "返回值解析失败";
        }
        return null;
    }
}
