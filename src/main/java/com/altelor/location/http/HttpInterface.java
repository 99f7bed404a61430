/*
 * Wraps each backend call as a static method that builds parameters and hands a caller-supplied
 * AbsHttpResponse to one shared AsyncHttpClient. Every request is asynchronous, and its result
 * arrives later through that handler's callbacks. Two styles are used. Phone, station,
 * verification-code and login calls go through sendCustomRequst as GET requests with the
 * parameters in the query string. Order, booking, charging, payment and wallet calls POST a JSON
 * body built from RequestParams. The handler's generic type decides which model class Gson fills
 * from the reply, so one endpoint can be read with different handler types.
 */
package com.altelor.location.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.altelor.location.demo.LocationApplication;
import com.altelor.location.model.ChargeBookDao;
import com.altelor.location.model.ChargeDetailDao;
import com.altelor.location.model.MapModelListDao;
import com.altelor.location.model.OrderItemDao;
import com.altelor.location.model.OrderItemStatusDao;
import com.altelor.location.model.PayEntityDao;
import com.altelor.location.model.StringDao;
import com.altelor.location.model.SuperInfo;
import com.altelor.location.model.UserInfoDao;
import com.altelor.location.model.WalletRecordDao;
import com.altelor.location.model.WalletSurplusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpInterface {

	private static LocationApplication application = LocationApplication.getInstance();
	/**
	 * One client serves every method here, so any setting applied to it affects all requests.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/** 获取客服电话 **/
	public static void getServicePhone(AbsHttpResponse<StringDao> responseHandler) {
		// The map is empty, so sendCustomRequst strips the lone trailing '?' and the GET goes to
		// the bare path.
		HashMap<String, String> params = new HashMap<>();
		StringBuffer sb = new StringBuffer().append(ServerAddress.of("http://203.0.113.10:88") + "/api/home/getTelephone/");
		sendCustomRequst(params, sb.toString(), responseHandler);
	}

	/*** 地图页面 -- 获取充电站列表 ***/
	public static void getHome(HashMap<String, String> params, AbsHttpResponse<MapModelListDao> responseHandler) {
		// The caller's map goes straight into the query string; it must not be null, because
		// sendCustomRequst iterates its entries.
		StringBuffer sb = new StringBuffer().append(ServerAddress.of("http://203.0.113.10:88") + "/api/charge/getStationList/");
		sendCustomRequst(params, sb.toString(), responseHandler);
	}

	/*** 充值桩详情 ***/
	public static void getChargeDetail(String stationId, String localLng, String localLat, AbsHttpResponse<ChargeDetailDao> responseHandler) {
		StringBuffer sb = new StringBuffer().append(ServerAddress.of("http://203.0.113.10:88") + "/api/charge/getStationDetail/");
		HashMap<String, String> params = new HashMap<>();
		// Values are concatenated unchanged into the URL; a null value appears as the text null.
		params.put("stationId", stationId);
		params.put("localLng", localLng);
		params.put("localLat", localLat);
		sendCustomRequst(params, sb.toString(), responseHandler);
	}

	/*** 获取验证码 ***/
	public static void getVerifyCode(String telephone, AbsHttpResponse<SuperInfo> responseHandler) {
		StringBuffer sb = new StringBuffer().append(ServerAddress.of("http://203.0.113.10:88") + "/api/getVerifyCode/");
		HashMap<String, String> params = new HashMap<>();
		params.put("telephone", telephone);
		sendCustomRequst(params, sb.toString(), responseHandler);
	}

	/*** 使用验证码获取登陆信息 ***/
	public static void getLogin(String telephone, String code, AbsHttpResponse<UserInfoDao> responseHandler) {
		StringBuffer sb = new StringBuffer().append(ServerAddress.of("http://203.0.113.10:88") + "/api/login/");
		HashMap<String, String> params = new HashMap<>();
		params.put("telephone", telephone);
		params.put("verifyCode", code);
		sendCustomRequst(params, sb.toString(), responseHandler);
	}

	/*** 获取用户的订单列表 ***/
	public static void getOrderLists(String memberToken, int page, AbsHttpResponse<OrderItemDao> responseHandler) {

		RequestParams params = new RequestParams();
		// Makes loopj send the parameters as a JSON object in the POST body instead of form
		// fields, so page and limit travel as JSON numbers.
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		params.put("page", page);
		// The page size is fixed at 10 here, unlike postWalletRecords, where the caller picks
		// limit; page is passed through without checks.
		params.put("limit", 10);

		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/order/list/", params, responseHandler);
	}

	/*** 获取用户的订单详情 -- 预定状态 ***/
	public static void getBoookingOrderStatusDetail(String memberToken, String orderNo, AbsHttpResponse<OrderItemStatusDao> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		params.put("orderNo", orderNo);
		// The three order-detail calls send identical parameters and parse into
		// OrderItemStatusDao; only the path differs, selecting the booking, charging or
		// awaiting-payment view.
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/order/detail/", params, responseHandler);
	}

	/*** 获取用户的订单详情 -- 充电中状态 ***/
	public static void getChargeingOrderStatusDetail(String memberToken, String orderNo, AbsHttpResponse<OrderItemStatusDao> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		params.put("orderNo", orderNo);
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/order/orderDetail4Charging", params, responseHandler);
	}

	/*** 获取用户的订单详情 -- 待支付状态 ***/
	public static void getWaitPayOrderStatusDetail(String memberToken, String orderNo, AbsHttpResponse<OrderItemStatusDao> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		params.put("orderNo", orderNo);
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/order/orderDetail4WaitPay", params, responseHandler);
	}

	/*** 预定充电 ***/
	public static void postBookCharge(String memberToken, String connectorId, AbsHttpResponse<ChargeBookDao> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		// Booking is keyed by a connector id, whereas the cancel, start and stop calls below act
		// on an existing orderNo.
		params.put("connectorId", connectorId);
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/order/reserve/", params, responseHandler);
	}

	/*** 取消充电 ***/
	public static void postCancleCharge(String memberToken, String orderNo, AbsHttpResponse<SuperInfo> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		params.put("orderNo", orderNo);
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/order/cancel/", params, responseHandler);
	}

	/*** 开始充电 ***/
	public static void postStartCharge(String memberToken, String orderNo, AbsHttpResponse<SuperInfo> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		params.put("orderNo", orderNo);
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/order/startCharge/", params, responseHandler);
	}

	/*** 结束充电 ***/
	public static void postFinishCharge(String memberToken, String orderNo, AbsHttpResponse<SuperInfo> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		params.put("orderNo", orderNo);
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/order/stopCharge/", params, responseHandler);
	}

	/*** 钱包充值 ***/
	public static void postWalletCharge(int payType, String payFee, String memberToken, AbsHttpResponse<PayEntityDao> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("payType", payType);
		// payType is sent as a number and payFee as the caller's string, without parsing.
		params.put("payFee", payFee);
		params.put("memberToken", memberToken);
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/pay/prepay/", params, responseHandler);
	}

	/*** 钱包充值,Ali的情况下,返回数据解析为StringDao ***/
	public static void postWalletAliCharge(int payType, String payFee, String memberToken, AbsHttpResponse<StringDao> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("payType", payType);
		params.put("payFee", payFee);
		params.put("memberToken", memberToken);
		// Same endpoint and body as postWalletCharge; only the handler type differs, so the reply
		// is parsed into StringDao rather than PayEntityDao.
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/pay/prepay/", params, responseHandler);
	}

	/*** 获取钱包余额 ***/
	public static void postWalletSurplus(String memberToken, AbsHttpResponse<WalletSurplusInfo> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/account/wallet/", params, responseHandler);
	}

	/*** 获取钱包充值记录 ***/
	public static void postWalletRecords(String memberToken, String tradeType, int page, int limit, AbsHttpResponse<WalletRecordDao> responseHandler) {
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("memberToken", memberToken);
		params.put("tradeType", tradeType);
		params.put("page", page);
		// Both paging values come from the caller.
		params.put("limit", limit);
		asyncHttpClient.post(ServerAddress.of("http://203.0.113.10:88") + "/api/account/walletList/", params, responseHandler);
	}

	/** Appends the params as a query string to the url and sends a GET request. **/
	private static void sendCustomRequst(HashMap<String, String> params, String url, AbsHttpResponse<?> responseHandler) {
		// Starting with '?' lets every parameter be appended uniformly as key=value&.
		String requestUrl = url + "?";
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// Keys are collected first and then looked up again; their order follows HashMap
		// iteration, not the order the caller put them in.
		ArrayList<String> keyList = new ArrayList<>();
		while (iterator.hasNext()) {
			keyList.add("" + iterator.next().getKey());
		}
		for (int i = 0; i < keyList.size(); i++) {
			requestUrl += keyList.get(i) + "=" + params.get(keyList.get(i)) + "&";
		}
		// Drops the final character, which is the trailing '&' after the last pair, or the lone
		// '?' when the map was empty. For example, {telephone=123} gives url?telephone=123& and
		// then url?telephone=123.
		requestUrl = requestUrl.substring(0, requestUrl.length() - 1);
		// The parsed result or failure reaches responseHandler asynchronously; nothing is returned
		// here.
		asyncHttpClient.get(requestUrl, responseHandler);
	}
}
