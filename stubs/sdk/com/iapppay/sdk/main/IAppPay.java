// Stand-in for the iapppay billing SDK, which no registry serves: there is no payment channel, so
// every payment ends unpaid.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    /** 未支付：不是 0（已支付）也不是 2（订单待支付），调用方按失败处理、重新下单 */
    private static final int PAY_FAIL = 4;

    private IAppPay() {
    }

    public static void init(Activity activity, int screenType, String appId) {
    }

    /** 结果像真实 SDK 一样稍后在主线程回调，没有签名 */
    public static void startPay(Activity activity, String param, final IPayResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(PAY_FAIL, null, "支付未完成，");
            }
        });
    }
}
