/*
 * Shows each PhotosDataInfo as a row with its title and its first image, loaded through
 * FrescoHelper.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.PhotosDataInfo;
import com.jalnorix.mengju.util.UiUtils;

public class PhotosAdapter extends BaseListAdapter {

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ListViewItem cholder;
		// A recycled view is reused only if it carries a ListViewItem tag; otherwise photos_item
		// is inflated.
		if (convertView != null && convertView.getTag() != null) {
			cholder = (ListViewItem) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.photos_item, null);
			cholder = new ListViewItem(convertView);
			convertView.setTag(cholder);
		}
		PhotosDataInfo info = (PhotosDataInfo) _data.get(position);
		// A null entry or a null image array leaves the row's views untouched.
		if (null != info && null != info.getImages()) {
			cholder.tv_title.setText(info.getTitle() + "");
			String cutPhoto;
			// Only the first image is used, so the array must hold at least one element. A URL
			// already holding imageMogr2 or imageView2 is loaded as is; any other is cut to the
			// front-cover format.
			if (info.getImages()[0].contains("imageMogr2") ||  info.getImages()[0].contains("imageView2")) {
				cutPhoto = info.getImages()[0];
				FrescoHelper.displayImageview(cholder.tag_image, cutPhoto, null, parent.getContext().getResources(), true, 15);
			} else {
				cutPhoto = UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, info.getImages()[0]);
				FrescoHelper.displayImageview(cholder.tag_image, cutPhoto, null, parent.getContext().getResources(), true, 15);
			}
		}
		return convertView;
	}

	/**
	 * ListView itemBean
	 */
	public class ListViewItem {
		public SimpleDraweeView tag_image;
		public TextView tv_title;

		public ListViewItem(View v) {
			tag_image = (SimpleDraweeView) v.findViewById(R.id.img_icon);
			tv_title = (TextView) v.findViewById(R.id.tv_title);
		}
	}
}
