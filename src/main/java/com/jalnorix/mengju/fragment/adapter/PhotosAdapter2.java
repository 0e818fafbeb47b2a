/*
 * Like PhotosAdapter, shows each PhotosDataInfo's title and first image, but cuts plain URLs to
 * the search-cover format. Each row also opens ImageListActivity with the item's id.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.PhotosDataInfo;
import com.jalnorix.mengju.ui.ImageListActivity;
import com.jalnorix.mengju.util.UiUtils;

public class PhotosAdapter2 extends BaseListAdapter {

	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		ListViewItem cholder;
		// A recycled view is reused only if it carries a ListViewItem tag; otherwise photos_item
		// is inflated.
		if (convertView != null && convertView.getTag() != null) {
			cholder = (ListViewItem) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.photos_item, null);
			cholder = new ListViewItem(convertView);
			convertView.setTag(cholder);
		}
		final PhotosDataInfo info = (PhotosDataInfo) _data.get(position);
		// The title and image are set only when info and its image array are both non-null.
		if (null != info && null != info.getImages() ) {
			cholder.tv_title.setText(info.getTitle() + "");

		String cutPhoto;
		// This branch runs inside that same null check, and the first image must exist. URLs with
		// imageMogr2 or imageView2 are loaded unchanged; others go through UiUtils.cutPhoto with
		// TYPE_SEARCHCOVER.
		if (info.getImages()[0].contains("imageMogr2")|| info.getImages()[0].contains("imageView2")) {
			cutPhoto = info.getImages()[0];
			FrescoHelper.displayImageview(cholder.tag_image, cutPhoto, null, parent.getContext().getResources(), true, 15);
		} else {
			cutPhoto = UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_SEARCHCOVER, info.getImages()[0]);
			FrescoHelper.displayImageview(cholder.tag_image, cutPhoto, null, parent.getContext().getResources(), true, 15);
		}
}
		// The listener is set on each bind, so a recycled row opens the item it now shows. It uses
		// the parent's context to start ImageListActivity with the id extra.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(parent.getContext(), ImageListActivity.class);
				intent.putExtra("id", info.getId());
				parent.getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's image and title views, looked up once when the row is inflated.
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
