/*
 * Shows store items as rows with an icon, title, description and a buy control, and runs a
 * purchase flow when a row is tapped. Each row's state lives in StoreInfo.isBuy. getRealView
 * derives it from the server's has_buy flag and a per-position SharedPreferences string, and
 * initBillType turns that state into button text, colours and clickability. Tapping state 2
 * encrypts an order request, shows a dialog through an APP_STORE_DIALOG broadcast and calls
 * storeBuy; on success it stores the order id and starts StoreBillService polling. States 3 and 4
 * send APP_STORE_BILL broadcasts instead. updateItem lets other code push a new state into a
 * visible row without rebinding the whole list.
 */
package com.jalnorix.mengju.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.StoreInfoResponse;
import com.jalnorix.mengju.connector.response.StoreResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.service.PollingUtils;
import com.jalnorix.mengju.service.StoreBillService;
import com.jalnorix.mengju.util.AESCoder;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreAdapter extends BaseListAdapter{
    /**
     * Used for preferences, resources and broadcasts. Only the two-argument constructor sets it,
     * and initBillType reads colours through it.
     */
    private Activity mActivity;
    /**
     * Used by updateItem to find the on-screen child for a data position. When it is null,
     * updateItem does nothing.
     */
    private ZrcListView mListView;

    public StoreAdapter(Activity activity,ZrcListView miew) {
        this.mActivity=activity;
        this.mListView=miew;
    }


    public StoreAdapter() {
    }

    @Override
    protected View getRealView(final int position, View convertView, final ViewGroup parent) {

        ListViewItem item;
        // A view that has no holder in its tag is handled like a missing view and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_store, null);
            item = new ListViewItem(convertView);
            convertView.setTag(item);
        } else item = (ListViewItem) convertView.getTag();

        final StoreInfoResponse.StoreInfo info = (StoreInfoResponse.StoreInfo) _data.get(position);

        String uri = "";
        // The first four positions get fixed drawable URIs, and any later position keeps an empty
        // uri. When an item at one of these positions is already bought, a flag in MyApplication
        // is set to "success" and APP_BUY_THEME is broadcast; this happens on every bind of that
        // row.
        if (position == 0) {
            uri = "res://drawable-hdpi/2130837996";

            if (info.has_buy) {
                MyApplication.getInstance().setStoreFu("success");
                UiUtils.sendReceiver(mActivity, AppConfig.APP_BUY_THEME);
            }
        } else if (1 == position) {
            uri = "res://drawable-hdpi/2130837998";
            if (info.has_buy) {
                MyApplication.getInstance().setStoreShen("success");
                UiUtils.sendReceiver(mActivity, AppConfig.APP_BUY_THEME);
            }
        } else if (2 == position) {
            uri = "res://drawable-hdpi/2130837997";
            if (info.has_buy) {
                MyApplication.getInstance().setStoreSao("success");
                UiUtils.sendReceiver(mActivity, AppConfig.APP_BUY_THEME);
            }
        } else if (3 == position) {
            uri = "res://drawable-hdpi/2130837588";
            if (info.has_buy) {
                MyApplication.getInstance().setStoreSao("success");
                UiUtils.sendReceiver(mActivity, AppConfig.APP_BUY_THEME);
            }
        }
        FrescoHelper.displayImageview(item.img_icon, uri, false, 0f);
        // This is the stored string for this row. An empty value means nothing is recorded, a
        // value containing '&' leads to state 4, and any other non-empty value leads to state 3.
        String type = SharedPreferencesUtils.getString(mActivity, "position" + position, "");
        Log.e("position" + position, type);
        item.tv_store_content.setText(info.desc);
        item.tv_store_name.setText(info.title);

        // The states are: 1 bought, 2 nothing stored, 3 stored without '&', 4 stored with '&'.
        // has_buy takes priority over any stored value. For example, has_buy false with a stored
        // "abc&1" gives state 4, which shows "重新确认".
        if (info.has_buy) {
            info.isBuy = 1;
        } else if (!"".equals(type) && type.contains("&")) {//下单了
            info.isBuy = 4;
        } else if (!"".equals(type) && !type.contains("&")) {
            info.isBuy = 3;
        } else {
            info.isBuy = 2;
        }
        initBillType(info.isBuy, item.btn_buy, item.rl_right, item.tv_price, info);

        // isBuy is read at tap time, so a state set later by updateItem applies to the next tap.
        item.rl_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (info.isBuy) {
                    case 1:
                        // An item that is already bought does nothing here; initBillType has also
                        // made rl_right unclickable for this state.
                        break;
                    case 2://立即购买
                        String result = "";
                        try {
                            // The request "id=<id>&nums=1" is AES-encrypted before sending. If
                            // encryption throws, result stays empty and the empty string is what
                            // gets sent.
                            result = AESCoder.encrypt(new String("id=" + info.id + "&nums=1").getBytes(), "<AES_KEY>");
                            Log.e("AESCoder", result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The "show" broadcast goes out before the network call so the dialog is
                        // visible while the request runs; each failure path then sends "hide".
                        sendReciver("show", "正在下单中！", position);

                        MainFactory.getInstance().storeBuy(result, new Callback<StoreResponse>() {

                            @Override
                            public void success(StoreResponse response, Response arg1) {
                                // Only code 1 counts as success. A null response or any other code
                                // hides the dialog with the failure message.
                                if (null == response || 1 != response.code) {
                                    sendReciver("hide", "下单失败！请重试", position);
                                    return;
                                }
                                String result = "";
                                try {
                                    // The returned order id is encrypted the same way and handed
                                    // to the polling service as its payload.
                                    result = AESCoder.encrypt(new String("orderId=" + response.data.order).getBytes(), "<AES_KEY>");
                                    Log.e("AESCoder", result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The order id is kept both in the static AppConstants field and
                                // in preferences under "orderId" plus the position.
                                AppConstants.STORE_ORDERID = response.data.order;

                                SharedPreferencesUtils.saveString(mActivity, "orderId"+position, response.data.order);
                                // Starts StoreBillService through PollingUtils with the interval
                                // argument 5 and the encrypted order id.
                                PollingUtils.startPollingService(mActivity, 5, StoreBillService.class,
                                        "com.jalnorix.mengju.service.StoreBillService", result);

                            }

                            @Override
                            public void failure(RetrofitError arg0) {
                                sendReciver("hide", "下单失败！请重试", position);
                            }
                        });
                        break;
                    case 3:
                        // States 3 and 4 make no server call here. They only broadcast "repay" or
                        // "reconfirm" along with the position, and the receiver acts on it.
                        sendBillReciver("repay", position);
                        break;
                    case 4:
                        sendBillReciver("reconfirm", position);
                        break;

                    default:
                        break;
                }
            }
        });
        return convertView;
    }


    /**
     * Broadcasts APP_STORE_BILL carrying "result" and "position" as an Integer, using the
     * application context rather than mActivity.
     */
    private void sendBillReciver(String msg, int position) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("result", msg);
        map.put("position", position);
        UiUtils.sendReceiver(MyApplication.getContext(), AppConfig.APP_STORE_BILL, map);
    }


    /**
     * Applies a state to one row in place. position is a data index, and the child index is
     * position minus the first visible position; for example, first visible 3 and position 5 give
     * child 2. A negative difference, meaning the row has scrolled above the screen, or a position
     * of -1 is skipped.
     */
    public void updateItem(int position, int type) {
        if (mListView == null||-1==position) return;

        int visiblePosition = mListView.getFirstVisiblePosition();

        if (position - visiblePosition >= 0) {

            View view = mListView.getChildAt(position - visiblePosition);
            // the row is not on screen
            if (view == null) return;

            Button btn_buy = (Button) view.findViewById(R.id.btn_buy);
            TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
            RelativeLayout rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
            // The item's isBuy is updated too, so the tap listener sees the new state until the
            // row is bound again and getRealView derives the state afresh.
            StoreInfoResponse.StoreInfo info = (StoreInfoResponse.StoreInfo) _data.get(position);
            info.isBuy = type;
            initBillType(type, btn_buy, rl_right, tv_price, info);
        }
    }


    /**
     * Only state 1 hides the button and makes rl_right unclickable. States 2 and 3 show the price
     * with a blue button labelled differently, and state 4 uses the failure colours and text. Any
     * other value leaves the widgets exactly as the recycled row had them.
     */
    private void initBillType(int buyType, Button btn_buy, RelativeLayout rl_right, TextView tv_price, StoreInfoResponse.StoreInfo info) {
        if (1 == buyType) {
            tv_price.setText("已购买");
            btn_buy.setVisibility(View.GONE);
            rl_right.setClickable(false);
        } else if (2 == buyType) {
            rl_right.setClickable(true);
            tv_price.setText(info.price + "￥");
            btn_buy.setVisibility(View.VISIBLE);
            btn_buy.setText("购买");
            btn_buy.setTextColor(mActivity.getResources().getColor(R.color.blue));
            btn_buy.setBackgroundResource(R.drawable.shape_store_normal);
        } else if (4 == buyType) {
            btn_buy.setVisibility(View.VISIBLE);
            rl_right.setClickable(true);
            btn_buy.setText("重新确认");
            btn_buy.setTextColor(mActivity.getResources().getColor(R.color.store_fail));
            btn_buy.setBackgroundResource(R.drawable.shape_store_fail);
            tv_price.setText("确认失败");
        } else if (3 == buyType) {
            rl_right.setClickable(true);
            tv_price.setText(info.price + "￥");
            btn_buy.setVisibility(View.VISIBLE);
            btn_buy.setText("重新购买");
            btn_buy.setTextColor(mActivity.getResources().getColor(R.color.blue));
            btn_buy.setBackgroundResource(R.drawable.shape_store_normal);
        }
    }

    /**
     * Broadcasts APP_STORE_DIALOG with "is_show" ("show" or "hide"), the title, and the position
     * as a String, unlike sendBillReciver, which sends an Integer.
     */
    private void sendReciver(String isShow, String title, int position) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("is_show", isShow);
        map.put("title", title);
        map.put("position", "" + position);
        UiUtils.sendReceiver(mActivity, AppConfig.APP_STORE_DIALOG, map);
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public class ListViewItem {
        public SimpleDraweeView img_icon;
        public Button btn_buy;
        public TextView tv_store_name, tv_store_content, tv_price;
        public RelativeLayout rl_right;

        public ListViewItem(View v) {
            img_icon = (SimpleDraweeView) v.findViewById(R.id.img_icon);
            btn_buy = (Button) v.findViewById(R.id.btn_buy);
            tv_price = (TextView) v.findViewById(R.id.tv_price);
            tv_store_name = (TextView) v.findViewById(R.id.tv_store_name);
            tv_store_content = (TextView) v.findViewById(R.id.tv_store_content);
            rl_right = (RelativeLayout) v.findViewById(R.id.rl_right);
        }
    }
}
