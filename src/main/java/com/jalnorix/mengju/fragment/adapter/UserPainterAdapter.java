/*
 * Binds PainterDetail.PainterInfo items from _data, which MyBaseAdapter holds, to rows showing a
 * square thumbnail, a formatted creation time and a like count. Tapping a row opens
 * DetailComicActivity for that item.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailComicActivity;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.entity.PainterDetail;
import com.jalnorix.mengju.pla.PLAImageView;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;

public class UserPainterAdapter extends MyBaseAdapter {

	@Override
	public View getRealView(int position, View convertView, final ViewGroup parent) {
		ListViewItem item = null;
		if (convertView != null && convertView.getTag() != null) {
			item = (ListViewItem) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_painter,
					null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);
		}
		final PainterDetail.PainterInfo info = (PainterDetail.PainterInfo) _data.get(position);
		String imgaeUrl = StringUtils.getOrginImageUrl(info.picture);
		// A quarter of the screen width. At a width of 1080 this is 270, and the URL gains
		// "?imageView2/1/w/270/h/270".
		int iconWidth = (int) StringUtils.getScreenWidth() / 4;
		imgaeUrl += "?imageView2/1/w/" + iconWidth + "/h/" + iconWidth;
		FrescoHelper.displayImageview(item.iv_tagImage, imgaeUrl, null, parent.getContext()
				.getResources(), true, 15);
		// The view gets the same width and height as the size requested in the URL, so the
		// thumbnail slot is square.
		item.iv_tagImage.setImageHeight(iconWidth);
		item.iv_tagImage.setImageWidth(iconWidth);

		item.tv_paint_date.setText(StringUtils.getCalarTime(DateUtil
				.formatYMDHMSDate(info.createTime)));
		// A like count of 12 shows as "+12".
		item.tv_paint_zan.setText("+" + info.like);

		// A new listener per bind makes a recycled row open its current item. It passes the comic
		// id and an isAuthor flag set to true.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置数据
				Intent intent = new Intent(parent.getContext(), DetailComicActivity.class);
				intent.putExtra("comic_id", info.id);
				intent.putExtra("isAuthor", true);
				parent.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	class ListViewItem {
		public TextView tv_paint_zan, tv_paint_date;
		public PLAImageView iv_tagImage;

		public ListViewItem(View v) {
			tv_paint_zan = (TextView) v.findViewById(R.id.tv_paint_zan);
			tv_paint_date = (TextView) v.findViewById(R.id.tv_paint_date);
			iv_tagImage = (PLAImageView) v.findViewById(R.id.pl_paint);
		}
	}

}
