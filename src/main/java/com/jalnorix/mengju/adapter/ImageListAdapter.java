/*
 * Shows an array of image strings in a list, one image per row. Strings containing "http" are
 * loaded through Fresco with a resized list URL from StringUtils, and any other string goes to
 * ImageDisplayer as a local path. Rows reuse the holder stored in the view tag.
 */
package com.jalnorix.mengju.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.util.ImageDisplayer;
import com.jalnorix.mengju.util.StringUtils;

public class ImageListAdapter extends BaseAdapter {

	private String[] Images;
	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * A null array becomes an empty one, so the first getCount returns 0.
	 */
	public ImageListAdapter(Context context, String[] imageInfo) {
		this.mInflater = LayoutInflater.from(context);
		if (imageInfo != null) {
			this.Images = imageInfo;
		} else {
			Images = new String[0];
		}
		mContext = context;
	}

	/**
	 * Accepts null, which getCount reports as 0 rows; the list is not refreshed here, so the
	 * caller has to notify the adapter.
	 */
	public void setData(String[] imageInfo) {
		Images = imageInfo;
	}

	@Override
	public int getCount() {
		return Images == null ? 0 : Images.length;
	}

	@Override
	public Object getItem(int arg0) {
		return Images[arg0];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem item;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.imagelist_item, null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}
		String url = Images[position];
		// The check matches "http" anywhere in the string, so "https" addresses also take the
		// Fresco path.
		if (url.contains("http")) {
			FrescoHelper.displayImageview(item.iv_img,
					StringUtils.getImageListCover(url), false, 0f);
		} else {
			ImageDisplayer.getInstance(mContext).displayBmp(item.iv_img, null,
					url + "");
		}

		return convertView;
	}

	public class ListViewItem {
		public SimpleDraweeView iv_img;

		public ListViewItem(View v) {
			iv_img = (SimpleDraweeView) v.findViewById(R.id.iv_img);
		}
	}

}
