/*
 * Binds ComicNewsItemList entries to two row layouts chosen by position: every fourth row,
 * starting at 0, uses one layout, and the rest use another that also shows a post time. getView
 * inflates a layout only when no recycled view is given, then builds a fresh ViewHolder that looks
 * up the child views and fills them from listDatas. The holder needs setHasTime before initView,
 * since initView reads that flag to decide whether to look up the time view.
 */
package com.jalnorix.mengju.ui.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.entity.ComicNewsItemList;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends BaseAdapter {

	public List<String> indexs = new ArrayList<String>();
	public List<ComicNewsItemList> listDatas = new ArrayList<ComicNewsItemList>();// 数据
	public Context mContext;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd");

	/**
	 * Keeps the caller's list reference, so clearList empties that same list.
	 */
	public InfoAdapter(List<ComicNewsItemList> list, Context mContext) {
		super();
		listDatas = list;
		this.mContext = mContext;
	}

	public void clearList() {
		listDatas.clear();
	}

	/**
	 * Replaces the list rather than appending to it.
	 */
	public void addList(List<ComicNewsItemList> list) {
		listDatas = list;
	}

	@Override
	public int getCount() {
		if (listDatas != null)
			return listDatas.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0, 4 and 8 get type 0; positions 1, 2, 3 and 5 get type 1.
		return position % 4 == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of values getItemViewType returns, so that ListView only hands
		// back a recycled view of the same type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is stored in the view's tag, so the child views are looked up again on every
		// call.
		ViewHolder holder = new ViewHolder();
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(mContext)
						.inflate(R.layout.item_news_info, null);
			}
			break;
		case 1:
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(mContext)
						.inflate(R.layout.item_info_bottom, null);
			}
			// Only type 1 rows show a time, so only they ask for the time view.
			holder.setHasTime();
			break;
		}
		// Runs after setHasTime and before setItem, because setItem reads the fields that initView
		// fills.
		holder.initView(convertView);
		holder.setItem(position);
		return convertView;
	}

	class ViewHolder {
		private boolean hasTime = false;
		SimpleDraweeView img_icon;
		TextView tv_time;
		TextView tv_title;
		ImageView img_bottom;

		public void setHasTime() {
			hasTime = true;
		}

		public void setItem(int position) {
			ComicNewsItemList entity = listDatas.get(position);
			// tv_time stays null for type 0 rows, because initView skips it when hasTime is false,
			// so those rows show no time.
			if (tv_time != null) {
				String myDate = StringUtils.friendly_time(DateUtil
						.formatYMDHMSDate(entity.postTime));
				tv_time.setText(myDate);
			}
			tv_title.setText(entity.title);
			if (entity.coverImage.contains("imageMogr2")
					|| entity.coverImage.contains("imageView2")) {
				FrescoHelper.displayImageview(img_icon, entity.coverImage,
						null, mContext.getResources(), true, 15);
			} else {
				FrescoHelper.displayImageview(img_icon, entity.coverImage,
						null, mContext.getResources(), true, 15);
			}
		}

		public void initView(View v) {
			if (hasTime) {
				tv_time = (TextView) v.findViewById(R.id.tv_time);
			}
			tv_title = (TextView) v.findViewById(R.id.tv_title);
			img_icon = (SimpleDraweeView) v.findViewById(R.id.img_icon);
		}

	}

}
