/*
 * Shows news items in a single-layout list. Each row displays a ComicNewsItemList's title and
 * cover, and tapping it opens InfoDetailActivity with the item's id and category. Rows are reused
 * through a holder kept in the view tag.
 */
package com.jalnorix.mengju.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.InfoDetailActivity;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.entity.ComicNewsItemList;

public class NewsThemeAdapter extends MyBaseAdapter {

	@Override
	protected View getRealView(int position, View convertView, final ViewGroup parent) {
		ListViewItem item = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_acg_info, null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);

		} else {
			item = (ListViewItem) convertView.getTag();
		}
		
		final ComicNewsItemList info = (ComicNewsItemList) _data.get(position);
		item.home_title.setText(info.title);
		// Set on every bind, so the cover is always square (width equals height) whatever the
		// recycled row held.
		item.home_img.setAspectRatio(1.0f);
		FrescoHelper.displayImageview(item.home_img, info.coverImage, true,15);

		// Rebound on each call so the click carries this position's item, not the one from the
		// row's earlier use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(parent.getContext(),InfoDetailActivity.class);
				intent.putExtra("id", info.id);
				intent.putExtra("category", info.category);
				parent.getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	public class ListViewItem {

		public SimpleDraweeView home_img;
		public TextView home_title;

		public ListViewItem(View v) {
			// Both views are found by id in item_acg_info once, when the row is first inflated.
			home_img=(SimpleDraweeView)v.findViewById(R.id.img_icon);
			home_title=(TextView)v.findViewById(R.id.tv_title);
		}
	}

}
