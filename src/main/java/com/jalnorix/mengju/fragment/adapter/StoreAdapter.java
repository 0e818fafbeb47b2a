/*
 * Shows store items from _data, which BaseListAdapter holds, and drives their purchase flow
 * through broadcasts. getRealView derives each item's isBuy state from the server flag has_buy and
 * a per-position string saved in SharedPreferences, then initBillType styles the price and buy
 * button to match. Tapping the right-hand area either places an order through UserConnector,
 * stores the returned order id and starts StoreBillService polling, or broadcasts APP_STORE_BILL
 * asking for a repay or reconfirm. updateItem lets other code push a new state into an on-screen
 * row without rebinding the whole list.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.response.StoreInfoResponse;
import com.jalnorix.mengju.connector.response.StoreResponse;
import com.jalnorix.mengju.person.UserConnector;
import com.jalnorix.mengju.service.PollingUtils;
import com.jalnorix.mengju.service.StoreBillService;
import com.jalnorix.mengju.util.AESCoder;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;

public class StoreAdapter extends BaseListAdapter {

	private UserConnector userConn;
	private Activity mActivity;
	/**
	 * The list whose visible children updateItem restyles in place.
	 */
	private ZrcListView mListView;

	public StoreAdapter(Activity mActivity, ZrcListView xListView) {
		userConn = new UserConnector(mActivity);
		this.mActivity = mActivity;
		this.mListView = xListView;
	}

	/**
	 * Leaves userConn, mActivity and mListView null; updateItem then returns at once because of
	 * its mListView check.
	 */
	public StoreAdapter() {
		super();
	}

	@Override
	protected View getRealView(final int position, View convertView, ViewGroup parent) {
		ListViewItem item = null;
		// The tag is checked as well, so a convertView that carries no holder is replaced by a
		// fresh inflation.
		if (convertView != null && convertView.getTag() != null) {
			item = (ListViewItem) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);
		}
		final StoreInfoResponse.StoreInfo info = (StoreInfoResponse.StoreInfo) _data.get(position);

		String iconUri = "";
		// Only positions 0, 1 and 2 get a fixed local drawable URI; later positions keep the empty
		// iconUri. When the item is bought, the matching application flag is set and APP_BUY_THEME
		// is broadcast, and this happens again on every bind of that row.
		if (0 == position) {
			iconUri = "res://drawable-hdpi/2130837961";
			if (info.has_buy) {
				MyApplication.getInstance().setStoreFu("success");
				UiUtils.sendReceiver(mActivity, Config.APP_BUY_THEME);
			}
		} else if (1 == position) {
			iconUri = "res://drawable-hdpi/2130837963";
			if (info.has_buy) {
				MyApplication.getInstance().setStoreShen("success");
				UiUtils.sendReceiver(mActivity, Config.APP_BUY_THEME);
			}

		} else if (2 == position) {
			iconUri = "res://drawable-hdpi/2130837962";
			if (info.has_buy) {
				MyApplication.getInstance().setStoreSao("success");
				UiUtils.sendReceiver(mActivity, Config.APP_BUY_THEME);
			}
		}
		FrescoHelper.displayImageview(item.img_icon, iconUri, null, mActivity.getResources(), false, 0);
		// Saved under keys such as "position0"; the empty default means no bill is pending for
		// this position.
		String billcode = SharedPreferencesUtils.getString(mActivity, "position" + position, "");
		Log.e("position" + position, billcode);
		item.tv_store_content.setText(info.desc);
		item.tv_store_name.setText(info.title);
		// has_buy wins over any saved bill. Otherwise a bill "a&b" gives 4 (reconfirm), a bill
		// "abc" without "&" gives 3 (repay), and an empty bill gives 2 (not bought).
		if (info.has_buy) {
			info.isBuy = 1;
		} else if (!"".equals(billcode) && billcode.contains("&")) {//重新确认
			info.isBuy = 4;
		} else if (!"".equals(billcode) && !billcode.contains("&")) {//重新购买
			info.isBuy = 3;
		} else {
			info.isBuy = 2;
		}
		initBillType(info.isBuy, item.btn_buy, item.rl_right, item.tv_price, info);

		// A new listener is set on each bind, so a recycled row always acts on its current item;
		// info.isBuy is read at click time, and state 1 has no case because initBillType makes the
		// area unclickable.
		item.rl_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (info.isBuy) {
					case 2:
						String myinfo = "";
						try {
							// For id 7 this is "id=7&nums=1". If encryption throws, myinfo stays
							// "" and the order request is still sent with it.
							String params = "id=" + info.id + "&nums=1";
							myinfo = AESCoder.encrypt(new String(params).getBytes(), "AES_KEY_PLACEHOLDER");
							Log.e("AESCoder", myinfo);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// The dialog is shown before the request; this method itself sends "hide"
						// only when the order fails.
						sendReciver("show", "正在下单中！", position);
						userConn.storeBuy(myinfo, new ConnectionCallback<StoreResponse>() {
							@Override
							public void result(StoreResponse response) {
								// An order counts as placed only for a non-null response whose
								// code is 1.
								if (null != response && 1 == response.code) {
									String billcodeStr = "";
									try {
										String info = "orderId=" + response.data.order;
										billcodeStr = AESCoder.encrypt(new String(info).getBytes(), "AES_KEY_PLACEHOLDER");
										Log.e("AESCoder", billcodeStr);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Static fields shared with other code, so a later order
									// overwrites both values.
									AppConstants.STORE_BILLS_CODE = billcodeStr;
									AppConstants.STORE_ORDERID = response.data.order;
									// Stored under "orderId" plus the position, a different key
									// from the "position" plus position bill read above.
									SharedPreferencesUtils.saveString(mActivity,  "orderId" + position, response.data.order);
									PollingUtils.startPollingService(mActivity, 5, StoreBillService.class, "com.jalnorix.mengju.service.StoreBillService");
								} else {
									sendReciver("hide", "下单失败！请重试", position);
								}
							}
						});
						break;
					case 3:
						sendBillReciver("repay", position);
						break;
					case 4:
						sendBillReciver("reconfirm", position);
						break;
				}
			}
		});
		return convertView;
	}

	/**
	 * Uses the application context and puts position as an Integer, while sendReciver puts it as a
	 * String, so receivers must read the two payloads differently.
	 */
	private void sendBillReciver(String msg, int position) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("result", msg);
		map.put("position", position);
		UiUtils.sendReceiver(MyApplication.getContext(), Config.APP_STORE_BILL, map);
	}

	/**
	 * -1 means no row. Adapter position 5 with first visible position 3 maps to child index 2; a
	 * row above the visible range gives a negative difference and is skipped. The isBuy set here
	 * lasts only until the next bind, which recomputes it from has_buy and the saved bill.
	 */
	public void updateItem(int position, int type) {
		if (mListView == null || -1 == position)
			return;
		int visiblePosition = mListView.getFirstVisiblePosition();
		if (position - visiblePosition >= 0) {
			View view = mListView.getChildAt(position - visiblePosition);
			// the row is not on screen
			if (view == null)
				return;
			Button btn_buy = (Button) view.findViewById(R.id.btn_buy);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			RelativeLayout rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
			StoreInfoResponse.StoreInfo info = (StoreInfoResponse.StoreInfo) _data.get(position);
			info.isBuy = type;
			initBillType(type, btn_buy, rl_right, tv_price, info);
		}
	}

	/**
	 * Values other than 1 to 4 leave the row as it was. State 1 hides the button and disables
	 * clicks, while state 4 shows a failure text in place of the price.
	 */
	private void initBillType(int isBill, Button btn_buy, RelativeLayout rl_right, TextView tv_price, StoreInfoResponse.StoreInfo info) {
		if (1 == isBill) {//已购买成功
			tv_price.setText("已购买");
			btn_buy.setVisibility(View.GONE);
			rl_right.setClickable(false);
		} else if (2 == isBill) {//未购买
			rl_right.setClickable(true);
			tv_price.setText(info.price + "￥");
			btn_buy.setVisibility(View.VISIBLE);
			btn_buy.setText("购买");
			btn_buy.setTextColor(mActivity.getResources().getColor(R.color.blue));
			btn_buy.setBackgroundResource(R.drawable.shape_store_normal);
		} else if (4 == isBill) {//确认失败
			btn_buy.setVisibility(View.VISIBLE);
			rl_right.setClickable(true);
			btn_buy.setText("重新确认");
			btn_buy.setTextColor(mActivity.getResources().getColor(R.color.store_fail));
			btn_buy.setBackgroundResource(R.drawable.shape_store_fail);
			tv_price.setText("确认失败");
		} else if (3 == isBill) {//重新购买
			rl_right.setClickable(true);
			tv_price.setText(info.price + "￥");
			btn_buy.setVisibility(View.VISIBLE);
			btn_buy.setText("重新购买");
			btn_buy.setTextColor(mActivity.getResources().getColor(R.color.blue));
			btn_buy.setBackgroundResource(R.drawable.shape_store_normal);
		}
	}

	/**
	 * Payload for APP_STORE_DIALOG: is_show is "show" or "hide", plus a title and the position as
	 * a String.
	 */
	private void sendReciver(String isShow, String title, int position) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("is_show", isShow);
		map.put("title", title);
		map.put("position", position + "");
		UiUtils.sendReceiver(mActivity, Config.APP_STORE_DIALOG, map);
	}

	public class ListViewItem {
		public Button btn_buy;
		public TextView tv_price, tv_store_name, tv_store_content;
		public SimpleDraweeView img_icon;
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
