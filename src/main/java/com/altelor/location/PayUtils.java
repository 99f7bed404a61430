/*
 * Starts a wallet top-up in two steps: post the pay type, fee and current user's memberToken to
 * the server, then hand the returned order to a payment SDK. Both paths treat only reply code "0"
 * as success. aliPay runs Alipay's blocking PayTask.payV2 on the application's shared three-thread
 * executor, then returns the parsed result to PayCallback on the UI thread. weChatPay copies the
 * server's fields into a PayReq and sends it to the WeChat app, and reports nothing back. Every
 * failure path ends in showFailure's toast.
 */
package com.altelor.location;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.altelor.location.demo.LocationApplication;
import com.altelor.location.http.AbsHttpResponse;
import com.altelor.location.http.HttpInterface;
import com.altelor.location.model.PayEntityDao;
import com.altelor.location.model.PayResult;
import com.altelor.location.model.StringDao;
import com.altelor.location.provider.AccountProvider;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * Wallet recharge: a prepay order from the server, then Alipay or WeChat pay.
 */
public class PayUtils {

    /**
     * Receives the Alipay outcome and is always invoked on the UI thread.
     */
    public interface PayCallback {
        void afterAliPay(PayResult result);
    }

    /**
     * callback is only called after the server returned code "0" and Alipay ran. Every other
     * outcome shows a toast and never calls it.
     */
    public static void aliPay(final Activity activity, int payType, String fee, final PayCallback callback) {
        HttpInterface.postWalletAliCharge(payType, fee, AccountProvider.getCurrentUser().memberToken, new AbsHttpResponse<StringDao>(StringDao.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, StringDao response) {
                // A null body or any code other than "0" shows the server's msg, or the fallback
                // text when msg is missing.
                if (response == null || !"0".equals(response.getCode())) {
                    showFailure(activity, response == null ? null : response.getMsg());
                    return;
                }
                final String orderInfo = response.getData();
                // payV2 blocks until the user finishes in Alipay, so it must run off the main
                // thread; the pool's three threads are shared with other work.
                LocationApplication.getInstance().limitedTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                        // The callback may touch views, so the result is posted back to the main
                        // thread before it is wrapped in a PayResult.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.afterAliPay(new PayResult(result));
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, StringDao errorResponse) {
                // Transport and parse failures carry no usable server message, so the fallback
                // text is shown.
                showFailure(activity, null);
            }
        });
    }

    public static void weChatPay(final Activity activity, int payType, String fee) {
        HttpInterface.postWalletCharge(payType, fee, AccountProvider.getCurrentUser().memberToken, new AbsHttpResponse<PayEntityDao>(PayEntityDao.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PayEntityDao response) {
                // Unlike aliPay, a success code with a missing data object also counts as failure,
                // because every PayReq field comes from it.
                if (response == null || !"0".equals(response.getCode()) || response.getData() == null) {
                    showFailure(activity, response == null ? null : response.getMsg());
                    return;
                }
                PayEntityDao.PayEntity data = response.getData();
                // The app id arrives in the reply, so the API is created and registered with that
                // id on every call before the request is sent.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, data.getAppid());
                api.registerApp(data.getAppid());
                PayReq req = new PayReq();
                req.appId = data.getAppid();
                req.partnerId = data.getPartnerid();
                req.prepayId = data.getPrepayid();
                // packageValue is filled from the JSON key "package" through PayEntityDao's
                // annotation.
                req.packageValue = data.getPackageValue();
                req.nonceStr = data.getNoncestr();
                req.timeStamp = data.getTimestamp();
                req.sign = data.getSign();
                // A true return only means the request was handed to WeChat. No payment result is
                // reported by this method.
                if (!api.sendReq(req)) {
                    showFailure(activity, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PayEntityDao errorResponse) {
                showFailure(activity, null);
            }
        });
    }

    /** The server's message, or "支付失败" when there is none. */
    private static void showFailure(Activity activity, String msg) {
        // An empty message is treated the same as null.
        Toast.makeText(activity, msg == null || msg.length() == 0 ? "支付失败" : msg, Toast.LENGTH_SHORT).show();
    }
}
