/*
 * Fills each row of a list of likes with the liker's nickname, a relative time, a painter badge
 * and a circular avatar. The row's item is taken from the inherited _data list by position. Each
 * row's child views are cached in a ListViewItem holder kept as the view's tag, so recycled rows
 * skip the lookups.
 */
package com.jalnorix.mengju.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.PaintZanResponse;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;

public class ZanDialogAdapter extends BaseListAdapter {

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ListViewItem lvi;
		// A view without a holder tag is inflated afresh, so only rows built here are reused.
		if(convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.dialog_zan_item, null);
			lvi = new ListViewItem(convertView);
			convertView.setTag(lvi);
		} else {
			lvi = (ListViewItem) convertView.getTag();
		}
		// Every element of _data must be a PanintZanList, or this cast throws ClassCastException.
		PaintZanResponse.PanintZanList zanList = (PaintZanResponse.PanintZanList) _data.get(position); 
		lvi.tv_name.setText(zanList.nickname);
		// A zero timestamp shows a fixed literal instead of a formatted time. Both branches set
		// the text, so a recycled row never keeps an old time.
		if (0 != zanList.timestamp) {
			String time=StringUtils.friendly_time(DateUtil.formatYMDHMSDate(zanList.timestamp));
			lvi.tv_time.setText(time);
		}else lvi.tv_time.setText("10-21");
		// The match is exact and case-sensitive, and a null role hides the badge. Setting GONE
		// also clears a badge left on a recycled row.
		if ("painter".equals(zanList.role)) {
			lvi.iv_ispainter.setVisibility(View.VISIBLE);
		}else lvi.iv_ispainter.setVisibility(View.GONE);
		FrescoHelper.displayImage2Cir(lvi.sdv_user, zanList.avatar, true);
		return convertView;
	}
	/**
	 * Holds the four child views, so findViewById runs once per inflated row.
	 */
	private class ListViewItem {
		public SimpleDraweeView sdv_user;
		public TextView tv_time;
		public TextView tv_name;
		public ImageView iv_ispainter;
		public ListViewItem(View v) {
			sdv_user = (SimpleDraweeView) v.findViewById(R.id.sdv_user);
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			iv_ispainter = (ImageView) v.findViewById(R.id.iv_ispainter);
		}
	}
}
