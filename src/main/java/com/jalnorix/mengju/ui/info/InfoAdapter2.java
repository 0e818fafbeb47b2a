/*
 * Binds InfoEntity entries to three row layouts picked from each entry's type field: top rows with
 * a date, plain rows and bottom rows. The adapter owns its list and copies entries in through
 * setList, so the caller's list is never held. getView inflates a layout only when no recycled
 * view is given; a fresh ViewHolder then looks up the child views and fills in the title, the
 * category tag, the cover image and, for top rows, a date formatted as MM/dd. setAds replaces the
 * default NewsAds only when given a non-null one.
 */
package com.jalnorix.mengju.ui.info;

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

public class InfoAdapter2 extends BaseAdapter {

	public List<InfoEntity> listDatas = new ArrayList<InfoEntity>();// 数据
	public Context mContext;
	public NewsAds newsAds = new NewsAds();
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd");

	public InfoAdapter2(List<InfoEntity> _listDatas, NewsAds news,
			Context mContext) {
		super();
		this.mContext = mContext;
		// Runs after mContext is set; with a null list the adapter starts empty.
		setList(_listDatas);
		setAds(news);
	}
	
	public void setAds(NewsAds news){
		if(news!=null){
			this.newsAds = news;
		}
	}
	
	public void setList(List<InfoEntity> list){
		if(list!=null){
			// Appends to the existing entries, so two calls without clearList show both batches. A
			// null list is ignored.
			listDatas.addAll(list);
		}
	}

	public void clearList() {
		listDatas.clear();
	}

	@Override
	public int getCount() {
		// No null check is needed here, because listDatas is created at declaration and this class
		// only clears it or appends to it.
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
		int p = 0;
		if (listDatas.get(position).type == 0) {
			p = 0;
		}else if (listDatas.get(position).type == 1) {
			p = 1;
		}else if (listDatas.get(position).type == 2) {
			p = 2;
		}else {
			// Any type other than 0, 1 or 2, for example 5, falls back to the plain layout of type
			// 1.
			p = 1;
		}
		return p;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three values getItemViewType can return, so a recycled view always has the
		// layout of its row's type.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(mContext)
						.inflate(R.layout.item_info_top, null);
			}
			// Only top rows carry a date, so only they look up tv_time.
			holder.setHasTime();
			break;
		case 1:
			//普通
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(mContext)
						.inflate(R.layout.item_info, null);
			}
			break;
		case 2:
			if(convertView == null){
				convertView = (View) LayoutInflater.from(mContext)
						.inflate(R.layout.item_info_bottom, null);
			}
			break;
		}
		holder.initView(convertView);
		holder.setItem(position);
		return convertView;
	}

	class ViewHolder {
		private boolean hasTime = false;
		SimpleDraweeView img_icon;
		TextView tv_time;
		TextView tv_title;
		TextView tv_type;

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
			InfoEntity entity = listDatas.get(position);
			if (tv_time != null) {
				// The time is in seconds. Casting to long before multiplying by 1000 keeps the
				// product out of int overflow, which would otherwise hit any value above
				// 2,147,483.
				tv_time.setText(dateformat.format(new Date(
						((long) entity.time)* 1000)));
			}
			// Category text and colour go through TagColorUtil for every row type.
			TagColorUtil.setType(tv_type, entity.category);
			tv_title.setText(entity.title);
			if (entity.coverImage.contains("imageMogr2")
					|| entity.coverImage.contains("imageView2")) {
				FrescoHelper.displayImageview(img_icon, entity.coverImage, null,
						mContext.getResources(), true, 15);
			} else {
				FrescoHelper.displayImageview(img_icon, entity.coverImage, null,
						mContext.getResources(), true, 15);
			}
		}
	}

}
