/*
 * Checks the result of a store purchase order with the server and reports it by broadcast. Each
 * start sends the intent's code extra to storeBuyIApp. A reply with a non-empty result is
 * broadcast as APP_STORE_BILL with that result. After five replies without one, an order_fail
 * result is broadcast instead. The reply count lives in the instance field nums, so it is shared
 * by every start of the same service instance.
 */
package com.jalnorix.mengju.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.connector.response.StoreOrderResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.UiUtils;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商店购买订单结果的后台查验业务
 */
public class StoreBillService extends Service {


    public static final String ACTION = "com.jalnorix.mengju.service.StoreBillService";
    /**
     * Replies since the last broadcast; failures and replies without a result both count, and it
     * goes back to 0 after either broadcast.
     */
    private int nums = 0;

    @Override
    public void onCreate() {
        Log.e("onCreate", "onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
       final String code = intent.getStringExtra("code");
       Logger.d("code=" + code + "STORE_BILLS_CODE=" + AppConstants.STORE_BILLS_CODE);
       MainFactory.getInstance().storeBuyIApp(code, new Callback<StoreOrderResponse>() {
          @Override
          public void success(StoreOrderResponse response, Response response2) {
             // Example: four starts fail (nums 1 to 4) and the fifth reply carries a result, so
             // the result is broadcast and nums returns to 0; had it no result, order_fail would
             // be broadcast.
             nums++;
             Logger.d("storeBuyIApp===nums:" + nums);
             // A result in any reply is reported; the fifth reply without one broadcasts order_fail.
             if (response != null && 1 == response.code && response.data.result != null && !"".equals(response.data.result)) {
                HashMap<String, Object> actionData = new HashMap<String, Object>();
                actionData.put("result", response.data.result);
                UiUtils.sendReceiver(MyApplication.getContext(), AppConfig.APP_STORE_BILL, actionData);
                nums = 0;
             } else if (5 == nums) {
                final HashMap<String, Object> actionData2 = new HashMap<String, Object>();
                actionData2.put("result", "order_fail");
                nums = 0;
                UiUtils.sendReceiver(MyApplication.getContext(), AppConfig.APP_STORE_BILL, actionData2);
             }
          }

          @Override
          public void failure(RetrofitError error) {
             // A network or HTTP failure counts the same as a reply without a result.
             nums++;
             Logger.d("storeBuyIApp===nums:" + nums);
             if (5 == nums) {
                final HashMap<String, Object> actionData2 = new HashMap<String, Object>();
                actionData2.put("result", "order_fail");
                nums = 0;
                UiUtils.sendReceiver(MyApplication.getContext(), AppConfig.APP_STORE_BILL, actionData2);
             }
          }
       });
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
       Logger.d("onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {

       return null;
    }
}
