/*
 * Binds a list of ThemeResponse.ThemeInfo entries to rows of the item_theme layout, reusing each
 * row's child views through a ListViewItem holder kept as the view tag. For each row, getView
 * fills in the name and cover image, then picks the key icon from the theme type, the
 * application's login state and the item's own isBuy flag.
 */
package com.jalnorix.mengju.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.connector.response.ThemeResponse;

import java.util.List;

/**
 * Shows themes with a lock icon per type. Type 1 is never locked, type 2 is locked until login, and
 * type 3 is locked until its theme is bought (isBuy from the server).
 */
public class ThemeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ThemeResponse.ThemeInfo> list;

	public ThemeAdapter(Context context, List<ThemeResponse.ThemeInfo> data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.list = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView index the list directly, so they are
		// only reached when it is non-null.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListViewItem item;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_theme, null);
			item = new ListViewItem(convertView);
			// The holder is kept as the tag so a recycled convertView reuses its looked-up
			// children instead of calling findViewById again.
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}

		ThemeResponse.ThemeInfo data = list.get(position);
		// Appending "" turns a null name into the text "null" instead of passing null to setText.
		item.tv_tagName.setText(data.name + "");
		FrescoHelper.displayImageview(item.iv_tagImage, data.coverImage, true, 15);
		// Types other than 1, 2 or 3 leave iv_key untouched, so a recycled row keeps whatever icon
		// its previous theme set.
		if (1 == data.type) {
			item.iv_key.setImageResource(R.drawable.transparent);
		} else if (2 == data.type) {
			// Login state is read only at bind time, so the icon changes only when the list
			// redraws its rows.
			if (MyApplication.getInstance().isLogin()) {
				item.iv_key.setImageResource(R.drawable.transparent);
			} else {
				item.iv_key.setImageResource(R.drawable.login_key);
			}
		} else if (3 == data.type) {
			if (data.isBuy) {
				item.iv_key.setImageResource(R.drawable.transparent);
			} else {
				item.iv_key.setImageResource(R.drawable.purche_key);
			}
		}
		return convertView;
	}

	class ListViewItem {
		public TextView tv_tagName;
		public ImageView iv_key;
		public SimpleDraweeView iv_tagImage;

		public ListViewItem(View v) {
			tv_tagName = (TextView) v.findViewById(R.id.tv_tagName);
			iv_key = (ImageView) v.findViewById(R.id.iv_key);
			iv_tagImage = (SimpleDraweeView) v.findViewById(R.id.iv_tagImg);
		}
	}

}
