/*
 * Shows notification rows built from NoticeResponse.Notice entries: the sender's round avatar, the
 * nickname, a picture, a relative time, and either the notice text or a like message. A notice
 * with no content is shown as a like, with the like icon and a message picked by type, and
 * painters get an extra badge. Tapping a row opens the daily or paint detail for the notice's pid,
 * depending on type.
 */
package com.jalnorix.mengju.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.NoticeResponse;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

public class NoticeAdapter extends BaseListAdapter {

	@Override
	public View getRealView(int position, View convertView, final ViewGroup parent) {
		ListViewItem item = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);

		} else {
			item = (ListViewItem) convertView.getTag();
		}
		
		final NoticeResponse.Notice info = (NoticeResponse.Notice) _data.get(position);
		
		// The raw picture field is turned into a display URL by StringUtils.getNoticePicture
		// before loading.
		String url = StringUtils.getNoticePicture(info.picture);
		FrescoHelper.displayImageview(item.sdv_paint,url, false,0);
		FrescoHelper.displayImage2Cir(item.sdv_user, info.avatar, true);
		item.tv_name.setText(info.nickname);
		// Only null content marks a like notice; an empty string still takes the text branch,
		// which hides the like icon.
		if (info.content == null){
			item.iv_like.setVisibility(View.VISIBLE);
			if ("daily".equals(info.type)) {
				item.tv_content.setText("点赞你的日常");
			} else if ("paint".equals(info.type)) {
				item.tv_content.setText("Like你的画作");
			} else {
				// Clears text left over from a recycled row when the type is neither daily nor
				// paint.
				item.tv_content.setText("");
			}
		}else {
			item.iv_like.setVisibility(View.GONE);
			item.tv_content.setText(info.content);
		}
		// Both branches set visibility explicitly, because a recycled row may still show the badge
		// state of an earlier notice.
		if ("painter".equals(info.role)){
			item.iv_painter.setVisibility(View.VISIBLE);
		}else {
			item.iv_painter.setVisibility(View.GONE);
		}
		
		String myDate = StringUtils.friendly_time(DateUtil.formatYMDHMSDate(info.timestamp));
		item.tv_time.setText(myDate);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types other than daily and paint do nothing when tapped.
				if ("daily".equals(info.type)) {
					UiUtils.ShowDailyDetail(parent.getContext(), 3, info.pid);
				}else if ("paint".equals(info.type)){
					UiUtils.showPainter2Detail(parent.getContext(), 2, info.pid,false);
				}
			}
		});

		return convertView;
	}

	public class ListViewItem {

		public SimpleDraweeView sdv_user;
		public SimpleDraweeView sdv_paint;
		public TextView tv_name;
		public TextView tv_content;
		public TextView tv_time;
		public ImageView iv_like,iv_painter;

		public ListViewItem(View v) {
			sdv_user = (SimpleDraweeView)v.findViewById(R.id.sdv_user);
			sdv_paint = (SimpleDraweeView)v.findViewById(R.id.sdv_paint);
			tv_content = (TextView)v.findViewById(R.id.tv_content);
			tv_time = (TextView)v.findViewById(R.id.tv_time);
			tv_name = (TextView)v.findViewById(R.id.tv_name);
			iv_like = (ImageView)v.findViewById(R.id.iv_like);
			iv_painter = (ImageView)v.findViewById(R.id.iv_painter);
		}
	}

}
