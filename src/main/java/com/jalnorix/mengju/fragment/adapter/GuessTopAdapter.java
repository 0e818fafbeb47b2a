/*
 * Shows a ranking list of users, each row with a circular avatar, a nickname, a day count and a
 * rank number, all read straight from GuessTopDataInfo fields. The adapter keeps its own list,
 * which setData and setList both replace. Rows are built from item_guesstop and reused through a
 * ListViewItem holder kept in the view's tag. Rows have no click handling.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.entity.GuessTopInfo;

import java.util.List;

/**
 * listview的适配器
 * 
 */
public class GuessTopAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GuessTopInfo.GuessTopDataInfo> list;

	public GuessTopAdapter(Context mContext, List<GuessTopInfo.GuessTopDataInfo> list) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	public void setData(
			List<GuessTopInfo.GuessTopDataInfo> list) {
		this.list = list;
	}
	
	public void setList(
			List<GuessTopInfo.GuessTopDataInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return list != null?list.size():0;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListViewItem holder;
		// Inflation happens only for a null convertView; a reused view must already hold its
		// holder tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_guesstop, null);
			holder = new ListViewItem(
					convertView);
			convertView.setTag(holder);
		} else {
			holder = (ListViewItem) convertView.getTag();
		}

		GuessTopInfo.GuessTopDataInfo info = list.get(position);
		String images = info.avatar;
		// Avatars load through the circle variant of the image helper rather than the plain
		// displayImageview used by the other lists.
		FrescoHelper.displayImage2Cir(holder.top_img, images,null,mContext.getResources(), true);
		holder.top_username.setText(info.nickname);
		// The day count gets a unit suffix, and the rank becomes text by concatenation, e.g. rank
		// 3 shows "3".
		holder.top_day.setText(info.guess_pass+ "天");
		holder.tv_gtop_rank.setText(info.ranking + "");

		return convertView;
	}

	public class ListViewItem {
		public SimpleDraweeView top_img;
		
		public TextView top_username;
		public TextView top_day;
		public TextView tv_gtop_rank;
		 
		public ListViewItem(View view) {
			top_img = (SimpleDraweeView) view.findViewById(R.id.top_img);
			top_username = (TextView) view.findViewById(R.id.top_username);
			top_day = (TextView) view.findViewById(R.id.top_day);
			tv_gtop_rank = (TextView) view.findViewById(R.id.tv_gtop_rank);
		}
	}


}
