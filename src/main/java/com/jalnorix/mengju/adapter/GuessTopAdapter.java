/*
 * Fills a ranking list where each _data entry is a GuessTopInfo.GuessTopDataInfo, showing a round
 * avatar, nickname, days passed and rank. Rows are reused through the view tag, which holds the
 * looked-up views.
 */
package com.jalnorix.mengju.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.GuessTopInfo;

public class GuessTopAdapter extends BaseListAdapter {

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		ListViewItem item = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_guesstop, null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}
		
		GuessTopInfo.GuessTopDataInfo info = (GuessTopInfo.GuessTopDataInfo) _data.get(position);
		String images = info.avatar;
		FrescoHelper.displayImage2Cir(item.top_img,images,true);
		item.top_username.setText(info.nickname);
		// The day count gets a "天" suffix, e.g. 12 becomes "12天".
		item.top_day.setText(info.guess_pass+"天");
		// Concatenating with "" turns the rank into text; an int passed straight to setText would
		// pick the overload that takes a resource id.
		item.tv_gtop_rank.setText(info.ranking+"");
		return convertView;
	}

	public class ListViewItem {
		public SimpleDraweeView top_img;
		public TextView top_username;
		public TextView top_day;
		public TextView tv_gtop_rank;

		public ListViewItem(View v) {
			top_img = (SimpleDraweeView) v.findViewById(R.id.top_img);
			top_username = (TextView) v.findViewById(R.id.top_username);
			top_day = (TextView) v.findViewById(R.id.top_day);
			tv_gtop_rank = (TextView) v.findViewById(R.id.tv_gtop_rank);
		}
	}
}
