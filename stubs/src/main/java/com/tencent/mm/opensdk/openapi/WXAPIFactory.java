// Stand-in for the WeChat open SDK (billing): WeChat is absent, so requests are recorded and refused (unpaid) unless a test calls setPaidForTest(true).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static volatile boolean paid;
    public static volatile BaseReq lastReq;

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Follows the pay flag here; WeChat's registerApp reports registration only, not
                // payment.
                return paid;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return paid;
            }
        };
    }
}
