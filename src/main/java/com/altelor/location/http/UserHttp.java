/*
 * Wraps the app's HTTP calls for user accounts, charging stations and charging orders. Each method
 * builds its parameters, sends them through HttpUtils and waits for the reply string. It then
 * turns that string into a ReqResult with ChargingPileCommon.processResultCommonError. Account
 * calls (register, login, password reset, code sending, avatar upload, profile update) post the
 * shared body from getCommonBodyJs to paths under URL_HEAD. Verify-code login, station queries and
 * order calls go to a second base, using query parameters or a bare JSON body carrying
 * memberToken. No state is kept between calls beyond the URL strings, so the methods can be called
 * in any order.
 */
package com.altelor.location.http;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.model.ReqResult;
import com.altelor.location.model.User;
import com.altelor.location.utils.EncryptUtil;
import com.altelor.location.utils.HttpUtils;
import com.altelor.location.utils.StringUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHttp {

    /**
     * The one shared instance, created on the first getInstance call and reused after that.
     */
    private static UserHttp mInstance;

    /**
     * Static finals are assigned in textual order, and this one is computed at run time. It must
     * stay above the static URLs built from it, or they would begin with "null".
     */
    private static final String URL_HEAD = ServerAddress.of("http://203.0.113.10:8085") + "/service/app/user";
    /**
     * The upload and profile-update paths are instance fields, read only by uploadUserAvatar and
     * updateUser. The other paths are static.
     */
    private final String URL_UPLOAD_IMAGE = URL_HEAD + "/uploadUserAvatar";
    private final String URL_UPDATE_USER = URL_HEAD + "/update";
    private static final String URL_USER_REGISTER_URL = URL_HEAD + "/register";
    private static final String URL_USER_RESTPWD_URL = URL_HEAD + "/resetPwd";
    private static final String URL_USER_LOGIN_URL = URL_HEAD + "/login";
    private static final String URL_SMS_SEND_CODE_URL = URL_HEAD + "/sendCode";


    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static UserHttp getInstance() {
        if (null == mInstance) {
            mInstance = new UserHttp();
        }
        return mInstance;
    }

    /**
     * 获取短信验证码
     *
     * @param telephone
     * @return
     */
    public ReqResult getVerifyCode(String telephone) {
        String ret = "";
        // Starts as an error result with code "1", and is replaced only once the reply has been
        // parsed. If processResultCommonError throws a JSONException, the caller gets this
        // default.
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("telephone", telephone);
            // The phone number goes as a query parameter through HttpUtils.get on the second base,
            // unlike sendCode, which posts a JSON body to URL_HEAD.
            ret = HttpUtils.get(ServerAddress.of("http://203.0.113.20:88") + "/api/getVerifyCode/", params);
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 验证码登录
     *
     * @param telephone
     * @param verifyCode
     * @return
     */
    public ReqResult getLogin(String telephone, String verifyCode) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("telephone", telephone);
            params.put("verifyCode", verifyCode);
            ret = HttpUtils.get(ServerAddress.of("http://203.0.113.20:88") + "/api/login/", params);
            result = ChargingPileCommon.processResultCommonError(ret);
            String userJson = result.data;
            // Success means code "0" and a non-empty data string. Only then is data parsed as a
            // user object. If that JSON is malformed, the catch runs, but result already holds the
            // parsed reply, so the caller still sees the server's code and message.
            if (!StringUtils.isEmpty(userJson) && "0".equals(result.code)) {
                User userModel = new User(new JSONObject(userJson));
                userModel.loginFlag = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取充电站列表
     *
     * @param page          第几页
     * @param limit         每页个数
     * @param localLng      本地定位的经度
     * @param localLat      本地定位的纬度
     * @param selectValue   查询框模糊查询，为空时不传
     * @param distanceType  距离类型，为空时不传
     * @param equipmentType 设备类型，为空时不传
     * @param parkFeeType   停车费类型，为空时不传
     * @return
     */
    public ReqResult getChargeList(String page, String limit, String localLng,
                                   String localLat, String selectValue, String distanceType,
                                   String equipmentType, String parkFeeType) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        HashMap<String, String> params = new HashMap<>();
        try {
            // page, limit, localLng and localLat are always put, even when null or empty. The four
            // filters below are left out entirely when empty, so the server receives no such
            // parameter.
            params.put("page", page);
            params.put("limit", limit);
            params.put("localLng", localLng);
            params.put("localLat", localLat);
            if (!StringUtils.isEmpty(selectValue))
                params.put("selectValue", selectValue);
            if (!StringUtils.isEmpty(distanceType))
                params.put("distanceType", distanceType);
            if (!StringUtils.isEmpty(equipmentType))
                params.put("equipmentType", equipmentType);
            if (!StringUtils.isEmpty(parkFeeType))
                params.put("parkFeeType", parkFeeType);
            ret = HttpUtils.get(ServerAddress.of("http://203.0.113.20:88") + "/api/charge/getStationList/", params);
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取充电站详情
     *
     * @param stationId 充电站id
     * @param localLng  本地定位的经度
     * @param localLat  本地定位的纬度
     * @return
     */
    public ReqResult getChargeDetail(String stationId, String localLng, String localLat) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        HashMap<String, String> params = new HashMap<>();
        try {
            // The station id and the caller's coordinates are passed through as strings without
            // any range or format check.
            params.put("stationId", stationId);
            params.put("localLng", localLng);
            params.put("localLat", localLat);
            ret = HttpUtils.get(ServerAddress.of("http://203.0.113.20:88") + "/api/charge/getStationDetail/", params);
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 预约充电
     *
     * @param memberToken
     * @param connectorId
     * @return
     */
    public ReqResult postBookCharge(String memberToken, String connectorId) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        // A fresh JSONObject rather than getCommonBodyJs, so order calls carry only memberToken
        // and the order fields. With org.json, putting a null value leaves the key out, so a null
        // token is simply absent from the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberToken", memberToken);
            jsonObject.put("connectorId", connectorId);
            ret = HttpUtils.post(ServerAddress.of("http://203.0.113.20:88") + "/api/order/reserve/", jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取消预约充电
     *
     * @param memberToken
     * @param orderNo
     * @return
     */
    public ReqResult postCancleCharge(String memberToken, String orderNo) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberToken", memberToken);
            jsonObject.put("orderNo", orderNo);
            // Same body shape as the start and stop calls; only the path differs, so all three
            // share one parsing and error route.
            ret = HttpUtils.post(ServerAddress.of("http://203.0.113.20:88") + "/api/order/cancel/", jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 开始充电
     *
     * @param memberToken
     * @param orderNo
     * @return
     */
    public ReqResult postStartCharge(String memberToken, String orderNo) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberToken", memberToken);
            jsonObject.put("orderNo", orderNo);
            // The result is returned whatever its code, so callers must test result.code for "0"
            // themselves before treating charging as started.
            ret = HttpUtils.post(ServerAddress.of("http://203.0.113.20:88") + "/api/order/startCharge/", jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 结束充电
     *
     * @param memberToken
     * @param orderNo
     * @return
     */
    public ReqResult postFinishCharge(String memberToken, String orderNo) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberToken", memberToken);
            jsonObject.put("orderNo", orderNo);
            // Posts to the stopCharge path. A failed parse returns the default code "1" result,
            // the same as the other order calls.
            ret = HttpUtils.post(ServerAddress.of("http://203.0.113.20:88") + "/api/order/stopCharge/", jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取订单列表
     *
     * @param memberToken
     * @return
     */
    public ReqResult getOrderLists(String memberToken) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        JSONObject jsonObject = new JSONObject();
        try {
            // Although named get, this posts a JSON body. The token is its only field, so no
            // paging or filter values are sent.
            jsonObject.put("memberToken", memberToken);
            ret = HttpUtils.post(ServerAddress.of("http://203.0.113.20:88") + "/api/order/list/", jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取订单详情状态
     *
     * @param memberToken
     * @param orderNo
     * @return
     */
    public ReqResult getOrderStatusDetail(String memberToken, String orderNo) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberToken", memberToken);
            jsonObject.put("orderNo", orderNo);
            // Posts memberToken and orderNo as JSON. The order status comes back in result.data
            // for the caller to parse.
            ret = HttpUtils.post(ServerAddress.of("http://203.0.113.20:88") + "/api/order/detail/", jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ReqResult register(String phone, String pwd, String verifyCode) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");

        try {
            // Starts from the shared body from getCommonBodyJs, so any fields it already holds are
            // sent along with the user fields added below.
            JSONObject jsonObject = ChargingPileCommon.getCommonBodyJs();
            jsonObject.put("userName", phone);
            // The password is Base64-encoded first, and the MD5 of that string is what is sent.
            // register, login and resetPwd apply the same two steps in the same order, so the
            // value sent at login matches the one set at registration or reset.
            jsonObject.put("password", EncryptUtil.md5(EncryptUtil.encodeBase64(pwd)));
            jsonObject.put("verifyCode", verifyCode);
            ret = HttpUtils.post(URL_USER_REGISTER_URL, jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
            String userJson = result.data;
            // Same success rule as the other account calls: code "0" and non-empty data before the
            // user JSON is parsed. A parse failure here still returns the server's reply in
            // result.
            if (!StringUtils.isEmpty(userJson) && "0".equals(result.code)) {
                User userModel = new User(new JSONObject(userJson));
                userModel.loginFlag = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    public ReqResult login(String phone, String pwd) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");
        try {
            JSONObject jsonObject = ChargingPileCommon.getCommonBodyJs();
            jsonObject.put("userName", phone);
            jsonObject.put("password", EncryptUtil.md5(EncryptUtil.encodeBase64(pwd)));
            // The verifyCode key is kept with an empty value, so the login body has the same
            // fields as register and resetPwd.
            jsonObject.put("verifyCode", "");
            ret = HttpUtils.post(URL_USER_LOGIN_URL, jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
            String userJson = result.data;
            if (!StringUtils.isEmpty(userJson) && "0".equals(result.code)) {
                // The avatar download is called before this method returns, and only after a
                // successful reply with user data.
                User userModel = new User(new JSONObject(userJson));
                userModel.loginFlag = "1";
                //登录成功后，下载用户头像
                HttpUtils.downloadAvatarImage(userModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Same body and success handling as register; only the target path differs.
     */
    public ReqResult resetPwd(String phone, String pwd, String verifyCode) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");

        try {
            JSONObject jsonObject = ChargingPileCommon.getCommonBodyJs();
            jsonObject.put("userName", phone);
            jsonObject.put("password", EncryptUtil.md5(EncryptUtil.encodeBase64(pwd)));
            jsonObject.put("verifyCode", verifyCode);
            ret = HttpUtils.post(URL_USER_RESTPWD_URL, jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
            String userJson = result.data;
            if (!StringUtils.isEmpty(userJson) && "0".equals(result.code)) {
                User userModel = new User(new JSONObject(userJson));
                userModel.loginFlag = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * type is sent as a JSON number exactly as given. This method does not check its range.
     */
    public ReqResult sendCode(String phone, int type) {
        String ret = "";
        ReqResult result = ReqResult.getErrorReqResult("1", "Return is null");

        try {
            JSONObject jsonObject = ChargingPileCommon.getCommonBodyJs();
            jsonObject.put("phone", phone);
            jsonObject.put("type", type);
            ret = HttpUtils.post(URL_SMS_SEND_CODE_URL, jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 上传头像
     */
    public ReqResult uploadUserAvatar(File avatarFile) {
        // The upload runs outside the try, so only the parsing of its reply is guarded. "avatar"
        // is the field name handed to uploadFilePost.
        String ret = HttpUtils.uploadFilePost(URL_UPLOAD_IMAGE, "avatar", avatarFile);
        // Starts as null rather than the default error result, so the block below is what supplies
        // code "1" when parsing throws.
        ReqResult result = null;
        try {
            result = ChargingPileCommon.processResultCommonError(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also covers a null return from processResultCommonError, giving the caller a non-null
        // result with code "1".
        if (result == null) {
            result = new ReqResult();
            result.code = "1";
            result.message = "返回结果解析失败";
        }
        return result;
    }

    /**
     * 修改用户信息
     */
    public ReqResult updateUser( String avatarUrl,String name) {
        // Starts as an empty ReqResult. If getCommonBodyJs or parsing throws, this empty object is
        // returned with whatever defaults ReqResult sets.
        ReqResult result = new ReqResult();
        try {
            JSONObject jsonObject = ChargingPileCommon.getCommonBodyJs();
            jsonObject.put("avatarUrl", avatarUrl);
            jsonObject.put("name", name);
            String ret = HttpUtils.post(URL_UPDATE_USER, jsonObject.toString());
            result = ChargingPileCommon.processResultCommonError(ret);
            String userJson = result.data;
            // Same success rule as login: code "0" with non-empty data before the user JSON is
            // parsed.
            if (!StringUtils.isEmpty(userJson) && "0".equals(result.code)) {
                new User(new JSONObject(userJson)).loginFlag = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Because result starts non-null here, this runs only if processResultCommonError returned
        // null.
        if (result == null) {
            result = new ReqResult();
            result.code = "1";
            result.message = "返回结果解析失败";
        }
        return result;
    }

}
