/*
 * Shows the store list, loads it page by page, and runs a pay-then-confirm flow for an item. Two
 * broadcast receivers drive it: the dialog broadcast sets position and shows or hides a wait
 * dialog, and the store-bill broadcast carries either a status word or a transaction id. A
 * transaction id starts IAppPay. A verified payment saves an "orderId=...&..." string, which
 * handleRecycle encrypts and hands to a polling service that reports back through the store-bill
 * broadcast. The field position picks both the adapter item and the preference keys "position"+n
 * and "orderId"+n across all callbacks, so it must be set before a result arrives.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.StoreAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.response.StoreInfoResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.service.PollingUtils;
import com.jalnorix.mengju.service.StoreBillService;
import com.jalnorix.mengju.util.AESCoder;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import com.jalnorix.mengju.widget.EmptyLayout;

public class StoreFragment extends BaseListFragment2 {
    /**
     * Set by casting in onAttach, so attaching this fragment to any other activity type throws
     * ClassCastException.
     */
    private UserInfoActivity mActivity;
    private StoreAdapter mAdapter;
    private String result;
    /**
     * Stays -1 until a dialog, repay or reconfirm broadcast sets it; the receivers and the pay
     * callback all read it.
     */
    private int position = -1;
    private BroadcastReceiver storeReciver, dialofReciver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (UserInfoActivity) activity;
        mActivity.setFragmentTitle("商店");
        mActivity.setFragmentTitleColor(1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter exists only after this point, so the receivers and getListAdapter depend on
        // onViewCreated having run.
        mAdapter = new StoreAdapter(getActivity(), this.mListView);
        initReciver();
    }

    private void initReciver() {
        // Unregisters any earlier receivers first, so a repeated onViewCreated does not leave two
        // copies answering each broadcast.
        if (storeReciver != null) UiUtils.destroyReceiver(mActivity, storeReciver);
        if (dialofReciver != null) UiUtils.destroyReceiver(mActivity, dialofReciver);
        storeReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_STORE_BILL, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                // Kept in a field because the pay callback later reads it as the transaction id
                // when it builds the confirm string.
                result = intent.getStringExtra("result");
                hideWaitDialog();
                if ("fail".equals(result)) {//查询订单失败
                    UiUtils.toast(MyApplication.getContext(), "支付成功,确认订单失败！");
                    PollingUtils.stopPollingService(mActivity, StoreBillService.class, "com.jalnorix.mengju.service.StoreBillService");
                    mAdapter.updateItem(position, 4);
                } else if ("success".equals(result)) {
                    UiUtils.toast(MyApplication.getContext(), "支付成功");
                    // Clears both saved entries so the item no longer has a pending order that
                    // could be repaid or reconfirmed.
                    SharedPreferencesUtils.saveString(mActivity,"position" + position, "");
                    SharedPreferencesUtils.saveString(mActivity,"orderId" + position, "");
                    PollingUtils.stopPollingService(mActivity, StoreBillService.class, "com.jalnorix.mengju.service.StoreBillService");
                    // Only positions 0, 1 and 2 set an application flag; any other position just
                    // updates the adapter item.
                    if (0 == position) MyApplication.getInstance().setStoreFu("success");
                    else if (1 == position) MyApplication.getInstance().setStoreShen("success");
                    else if (2 == position) MyApplication.getInstance().setStoreSao("success");
                    UiUtils.sendReceiver(mActivity, AppConfig.APP_BUY_THEME);
                    mAdapter.updateItem(position, 1);
                } else if ("order_fail".equals(result)) {
                    String fail_code = SharedPreferencesUtils.getString(mActivity,"position" + position,"");
                    // A saved value without "&" means no combined order string was stored, so the
                    // order itself failed and the item goes to state 2. A value like
                    // "orderId=O5&transId=T1" means payment happened but confirmation failed,
                    // which gives state 4.
                    if ("".equals(fail_code)||!fail_code.contains("&")) {
                    	UiUtils.toast(mActivity, "获取订单失败！请重试");
                    	mAdapter.updateItem(position, 2);
					}else {
						UiUtils.toast(mActivity,"确认订单失败！请重试");
						mAdapter.updateItem(position, 4);
					}
                    PollingUtils.stopPollingService(mActivity, StoreBillService.class, "com.jalnorix.mengju.service.StoreBillService");
                } else if ("repay".equals(result)) {
                    // Repay reuses the saved "transid=..." string, and passing it as type makes
                    // the pay callback build the order id from "orderId"+position.
                    position = Integer.parseInt(intent.getStringExtra("position"));
                    String type = SharedPreferencesUtils.getString(mActivity, "position" + position,"");
                    String code = type + "&appid=YOUR_APP_ID";
                    startPay(mActivity, code,type);
                } else if("reconfirm".equals(result)){
                    position = Integer.parseInt(intent.getStringExtra("position"));
                    // Reconfirm resends the saved combined string to polling without paying again.
                    String code = SharedPreferencesUtils.getString(mActivity, "position" + position,"");
                    handleRecycle(code);
                }else{
                	//保存交易号并发起支付
                	SharedPreferencesUtils.saveString(mActivity, "position" + position,"transid="+result);
                	// Any other result is taken as a transaction id, e.g. "T1" is saved as
                	// "transid=T1" and paid with "transid=T1&appid=...". The empty type tells the
                	// callback to use AppConstants.STORE_ORDERID.
                	String code = "transid="+result + "&appid=YOUR_APP_ID";
                    startPay(mActivity, code,"");
                    PollingUtils.stopPollingService(mActivity, StoreBillService.class, "com.jalnorix.mengju.service.StoreBillService");
				}
            }
        });
        dialofReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_STORE_DIALOG, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                String isShow = intent.getStringExtra("is_show");
                String title = intent.getStringExtra("title");
                // Integer.parseInt throws NumberFormatException if the position extra is missing
                // or not numeric.
                position = Integer.parseInt(intent.getStringExtra("position"));
                if ("show".equals(isShow)) {
                    showWaitDialog(title);
                } else {
                    UiUtils.toast(mActivity, title);
                    hideWaitDialog();
                }
            }
        });
    }

    /**
     * Result code 0 is checked against the signature and leads to confirmation. Code 2 marks the
     * item state 3 and keeps the saved entry. Any other code clears the entry and marks state 2 so
     * a new order is placed.
     */
    public void startPay(Activity activity, String param,final String type) {
        IAppPay.startPay(activity, param, new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signvalue, String resultInfo) {
                switch (resultCode) {
                    case 0: {
                        boolean payState =
                                IAppPayOrderUtils.checkPayResult(signvalue, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCaVwh8eqyXKIMF0+q34eS2o2vqkCJuCUWwI+F77aTtmjfld15/1XZlSUymve4oqJGSPCXSJHTrUPRQ1aWKRfcAVT/IOrXGtuOT4eHnsm7cw3b+SsnIgPHDlnTDSc7AUXYmi44NlBzQruL7mnW4K5L6bhF+L4lywYzMBclOPGFrfwIDAQAB");
                        if (payState) {
                            String code = "";
                            // With type "" the code becomes e.g. "orderId=O5&transId=T1". With
                            // type "transid=T1" and a saved order id O5 it becomes
                            // "orderId=O5&transid=T1".
                            if ("".equals(type)) {
                            	code ="orderId="+ AppConstants.STORE_ORDERID + "&transId="+result;
								//将orderId 和 transId 进行拼接
                            	SharedPreferencesUtils.saveString(mActivity, "position" + position, code);
							}else {
								 String orderId = SharedPreferencesUtils.getString(mActivity, "orderId" + position,"");
								 code = "orderId=" + orderId +"&" + type;
	                             SharedPreferencesUtils.saveString(mActivity, "position" + position, code);
							}
                            handleRecycle(code);
                        } else {
                            SharedPreferencesUtils.saveString(mActivity,"position" + position,"");
                            mAdapter.updateItem(position,2);
                            UiUtils.toast(MyApplication.getContext(), resultInfo + "将重新下单");
                        }
                        break;
                    }
                    case 2: {
                        // Only this branch checks for an unset position before updating the
                        // adapter.
                        if(-1!=position){
                        mAdapter.updateItem(position,3);
                        UiUtils.toast(MyApplication.getContext(), resultInfo);
                        }
                        break;
                    }
                    default:
                    {
                        SharedPreferencesUtils.saveString(mActivity,"position" + position,"");
                        mAdapter.updateItem(position,2);
                        UiUtils.toast(MyApplication.getContext(), resultInfo + "将重新下单");
                    }
                }
            }
        });
    }

    /**
     * Encrypts the confirm string with AESCoder and starts the polling service with interval
     * argument 5. If encryption throws, the trace is printed and neither the dialog nor polling
     * starts.
     */
    private void handleRecycle(String id) {
        try {
            String oiderID = AESCoder.encrypt(id.getBytes(), "YOUR_AES_KEY");
            showWaitDialog("确认支付中...");
            PollingUtils.startPollingService(mActivity, 5, StoreBillService.class, "com.jalnorix.mengju.service.StoreBillService", oiderID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops polling and unregisters both receivers so no broadcast reaches this fragment after
    	// it is destroyed.
    	PollingUtils.stopPollingService(mActivity, StoreBillService.class, "com.jalnorix.mengju.service.StoreBillService");
    	UiUtils.destroyReceiver(mActivity, dialofReciver);
        UiUtils.destroyReceiver(mActivity, storeReciver);
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Paging cursor: the id of the last item received, sent with the next request.
     */
    private String lastId = "";

    @Override
    public void requestList(int page) {
        // Page 0 resets the cursor so the request starts from the beginning.
        if (page == 0) {
            lastId = "";
            super.setCurrrentPage();
        }
        MainFactory.getInstance().getProduct(lastId, new Callback<StoreInfoResponse>() {
            @Override
            public void success(StoreInfoResponse storeInfoResponse, Response response) {
                mListView.setRefreshSuccess("加载成功");
                if (storeInfoResponse != null && 1 == storeInfoResponse.code) {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    // The cursor moves only when more than one item comes back; with exactly one
                    // item it keeps its previous value.
                    if (storeInfoResponse.data.size() > 1) {
                        lastId = storeInfoResponse.data.get(storeInfoResponse.data.size() - 1).id;
                    }
                    executeOnLoadDataSuccess(storeInfoResponse.data);
                } else {
                    // A null response or a code other than 1 is handled the same as a network
                    // failure.
                    executeOnLoadDataError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                executeOnLoadDataError();
            }
        });
    }

}
