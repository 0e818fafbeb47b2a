/*
 * Started service that asks the server, via UserConnector's store purchase call with the
 * store-bills code, for a bill to reissue and broadcasts the returned transaction number to the
 * app under Config.APP_STORE_BILL. onCreate builds the connector that onStart then uses. The
 * callback forwards the number only when the response code is 1 and the result is non-empty;
 * otherwise it does nothing.
 */
package com.jalnorix.mengju.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.response.StoreOrderResponse;
import com.jalnorix.mengju.person.UserConnector;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.UiUtils;

import java.util.HashMap;

public class StoreReBillService extends Service {

    public static final String ACTION = "com.jalnorix.mengju.service.StoreReBillService";
    private UserConnector userConn;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        // Created here so userConn is set before onStart runs its query.
        userConn = new UserConnector(MyApplication.getContext());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        //补发账单询问
        userConn.storeBuyIApp(AppConstants.STORE_BILLS_CODE, new ConnectionCallback<StoreOrderResponse>() {
            @Override
            public void result(StoreOrderResponse response) {//交易流水号
                if (null != response && 1 == response.code) {
                    if (null == response.data.result || "".equals(response.data.result)) {
                        //交易号为空，属于异常，不处理
                        return;
                    }
                    //成功返回数据，交易号不为空
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Receivers of APP_STORE_BILL read the transaction number under the key
                    // transId.
                    map.put("transId", response.data.result);
                    UiUtils.sendReceiver(MyApplication.getContext(), Config.APP_STORE_BILL, map);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
