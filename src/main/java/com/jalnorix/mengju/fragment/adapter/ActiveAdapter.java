/*
 * Binds activity entries from the base adapter's _data list into rows built from the active_item
 * layout. Each row shows a cover image and a status button whose text and background come from the
 * entry's status code. Tapping the image opens DetailActActivity for that entry's id. Row views
 * are reused through a ListViewItem holder stored as the view's tag.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailActActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.ActiveDataInfo;

public class ActiveAdapter extends BaseListAdapter {

	@Override
	public View getRealView(int position, View convertView, final ViewGroup parent) {
		ListViewItem holder;
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
		// inflated and tagged.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ListViewItem) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_item, null);
			holder = new ListViewItem(convertView);
			convertView.setTag(holder);
		}
		final ActiveDataInfo info = (ActiveDataInfo) _data.get(position);
		String images = info.getImage();
		// With a null or empty image string the load is skipped and the image view is left as it
		// was.
		if (!TextUtils.isEmpty(images)) {  
			FrescoHelper.displayImageview(holder.active_img, images,null,  parent.getContext().getResources(), false, 0.0f);
		}
		int status = info.getStatus();
		// Only codes 0, 1 and 2 set the button; any other status leaves its text and background as
		// the previous bind set them.
		if (status == 0) {
			holder.active_status.setText("已结束");
			holder.active_status.setBackgroundResource(R.drawable.act_red_status);
		} else if (status == 1) {
			holder.active_status.setText("进行中");
			holder.active_status.setBackgroundResource(R.drawable.act_status_green);
		} else if (status == 2) {
			holder.active_status.setText("预告");
			holder.active_status.setBackgroundResource(R.drawable.act_status_blue);
		}

		// A new listener is set on every bind, so a reused view always opens the entry it
		// currently shows, passed as the activity_id extra.
		holder.active_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(parent.getContext(), DetailActActivity.class);
				intent.putExtra("activity_id", info.id);
				parent.getContext().startActivity(intent);
			}
		});

		return convertView;
	}
	public class ListViewItem {
		public SimpleDraweeView active_img;
		public Button active_status;

		public ListViewItem(View view) {
			 active_img = (SimpleDraweeView) view.findViewById(R.id.active_img);
			active_status = (Button) view.findViewById(R.id.active_status);
		}
	}


}
