/*
 * Shows a news list of InfoEntity rows in three layouts chosen by each entry's type: a top layout
 * that also shows a date, a normal layout and a bottom layout. getViewTypeCount lets the list
 * recycle rows per type, so a convertView handed back always has the layout of the requested type.
 * A new ViewHolder is built and its views looked up on every getView, with nothing kept in the
 * view tag.
 */
package com.jalnorix.mengju.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.entity.InfoEntity;
import com.jalnorix.mengju.entity.NewsAds;
import com.jalnorix.mengju.util.TagColorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoAdapter extends BaseAdapter {

	public NewsAds newsAds = new NewsAds();
	public List<InfoEntity> listDatas = new ArrayList<InfoEntity>();
	public Context mContext;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd");

	public InfoAdapter(List<InfoEntity> _listDatas, NewsAds news,
			Context mContext) {
		super();
		this.mContext = mContext;
		setList(_listDatas);
		setAds(news);
	}

	public void setAds(NewsAds news) {
		if (news != null) {
			newsAds = news;
		}
	}

	/**
	 * Appends to the current list rather than replacing it, so clearList must come first for a
	 * fresh load; null is ignored.
	 */
	public void setList(List<InfoEntity> _listDatas) {
		if (_listDatas != null) {
			listDatas.addAll(_listDatas);
		}
	}

	public void clearList() {
		listDatas.clear();
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the top layout, 2 the bottom layout, and 1 or any other value the normal
		// layout.
		return listDatas.get(position).type == 0 ? 0
				: listDatas.get(position).type == 1 ? 1
						: listDatas.get(position).type == 2 ? 2
								: 1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is rebuilt every call, so its hasTime flag starts false for each row.
		ViewHolder holder = new ViewHolder();
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_info_top, null);
			}
			// Only the top layout looks up tv_time, so other rows leave it null and setItem skips
			// the date.
			holder.setHasTime();
			break;
		case 1:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_info, null);
			}

			break;
		case 2:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_info_bottom, null);
			}

			break;

		default:
			break;
		}
		holder.initView(convertView);
		holder.setItem(position);
		return convertView;
	}

	class ViewHolder {
		/**
		 * Set before initView so tv_time is looked up only for the top layout.
		 */
		private boolean hasTime = false;
		TextView tv_time;
		TextView tv_type;
		TextView tv_title;
		SimpleDraweeView img_icon;

		public void setHasTime() {
			hasTime = true;
		}

		public void initView(View v) {
			if (hasTime) {
				tv_time = (TextView) v.findViewById(R.id.tv_time);
			}
			tv_type = (TextView) v.findViewById(R.id.tv_type);
			tv_title = (TextView) v.findViewById(R.id.tv_title);
			img_icon = (SimpleDraweeView) v.findViewById(R.id.img_icon);
		}

		public void setItem(int position) {
			InfoEntity infoEntity = listDatas.get(position);
			if (tv_time != null) {
				// The time is taken as seconds; multiplying by 1000L makes the product a long, so
				// large seconds values do not overflow int before becoming milliseconds.
				tv_time.setText(dateformat.format(new Date(
						infoEntity.time * 1000L)));
			}
			TagColorUtil.setType(tv_type,
					infoEntity.category);
			tv_title.setText(infoEntity.title);
			FrescoHelper.displayImageview(img_icon,
					infoEntity.coverImage, true, 15.0F);
		}
	}
}
