/*
 * Shows a painter leaderboard in which each row has a round avatar, a nickname, a rank and a count
 * whose label depends on the constructor flag. Tapping a row opens that user's profile by id. Rows
 * reuse a holder stored in the view tag.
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
import com.jalnorix.mengju.connector.response.PaintTopResponse;
import com.jalnorix.mengju.util.UiUtils;

public class PaintTopAdapter extends BaseListAdapter {
	/**
	 * False unless set by the one-argument constructor; it only chooses the label appended to each
	 * row's count.
	 */
	private boolean isliked = false;
	
	public PaintTopAdapter(){
	}
	public PaintTopAdapter(boolean isliked){
		this.isliked = isliked;
	}

	@Override
	public View getRealView(int position, View convertView, final ViewGroup parent) {
		ListViewItem item = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guesstop, null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);

		} else {
			item = (ListViewItem) convertView.getTag();
		}

		final PaintTopResponse.PaintTopList info = (PaintTopResponse.PaintTopList) _data.get(position);

		String images = info.avatar; 
		FrescoHelper.displayImage2Cir(item.top_img, images, true);
		item.top_username.setText(info.nickname);
		if(isliked){
			// num 42 shows "42  Liked" when isliked is set, and "42  张" otherwise.
			item.top_day.setText(info.num + "  Liked");
		}else{
			item.top_day.setText(info.num + "  张");
		}
		
		// Appending "" turns the numeric rank into text; an int passed to setText would be read as
		// a string resource id.
		item.tv_gtop_rank.setText(info.ranking + "");

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The id is passed as a string; the profile opens with the same 13 and true
				// arguments that PaintListAdapter uses for avatar taps.
				UiUtils.showUserInfo2Param(parent.getContext(), 13, info.id + "", true);

			}
		});

		return convertView;
	}

	public class ListViewItem {

		public SimpleDraweeView top_img = null;
		public TextView top_username = null;
		public TextView top_day = null;
		public TextView tv_gtop_rank = null;

		public ListViewItem(View v) {
			top_img = (SimpleDraweeView) v.findViewById(R.id.top_img);
			top_username = (TextView) v.findViewById(R.id.top_username);
			top_day = (TextView) v.findViewById(R.id.top_day);
			tv_gtop_rank = (TextView) v.findViewById(R.id.tv_gtop_rank);
		}
	}

}
