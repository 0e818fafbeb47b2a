/*
 * Shows news items in a list that has two row layouts. Rows of type 0 use item_news_info with a
 * cover and title, and rows of type 1 use item_info_bottom, which also shows a relative post time.
 * getRealView gets the type from getItemViewType, reuses or inflates the row with its holder kept
 * in the view tag, and then fills it from the ComicNewsItemList at that position in _data. Tapping
 * a row opens InfoDetailActivity with the item's id and category.
 */
package com.jalnorix.mengju.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.InfoDetailActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.ComicNewsItemList;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;

public class NewsInfoAdapter extends BaseListAdapter {
	// Every fourth item uses the large layout, the rest the compact one
	@Override
	public int getItemViewType(int position) {
		// Positions 0, 4 and 8 give type 0, and positions 1, 2, 3 and 5 give type 1.
		return position % 4 == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, so the list only
		// passes back a recycled view of the same type.
		return 2;
	}

	static class ListViewItem2 {
		@Bind(R.id.img_icon) SimpleDraweeView img_icon;
		@Bind(R.id.tv_title) TextView tv_title;
		@Bind(R.id.tv_time) TextView tv_time;

		public ListViewItem2(View v) {
			ButterKnife.bind(this, v);
		}
	}

	static class ListViewItem {
		@Bind(R.id.img_icon) SimpleDraweeView img_icon;
		@Bind(R.id.tv_title) TextView tv_title;

		ListViewItem(View v) {
			ButterKnife.bind(this, v);
		}
	}

	@Override
	public View getRealView(int position, View convertView,
			final ViewGroup parent) {
		ListViewItem item = null;
		ListViewItem2 items = null;
		int p = getItemViewType(position);
		switch (p) {
		case 0:
			// A recycled view of this type already carries its holder in the tag; a view without a
			// tag is inflated and bound again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_news_info, null);
				item = new ListViewItem(convertView);
				convertView.setTag(item);
			} else {
				item = (ListViewItem) convertView.getTag();
			}
			break;
		case 1:
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_info_bottom, null);
				items = new ListViewItem2(convertView);
				convertView.setTag(items);
			} else {
				items = (ListViewItem2) convertView.getTag();
			}

			break;
		}

		// The cast assumes every entry in _data is a ComicNewsItemList.
		final ComicNewsItemList info = (ComicNewsItemList) _data.get(position);
		switch (p) {
		case 0:
			item.tv_title.setText(info.title);
			FrescoHelper.displayImageview(item.img_icon, info.coverImage, true,
					15);
			break;
		case 1:
			if (items.tv_time != null) {

				String myDate = StringUtils.friendly_time(DateUtil
						.formatYMDHMSDate(info.postTime));
				items.tv_time.setText(myDate);
			}

			items.tv_title.setText(info.title);
			FrescoHelper.displayImageview(items.img_icon, info.coverImage, true,
					15);
			break;
		}

		// The listener is replaced on every bind, so a recycled row opens the item it now shows
		// and not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(parent.getContext(),
						InfoDetailActivity.class);
				intent.putExtra("id", info.id);
				intent.putExtra("category", info.category);
				parent.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

}
