/*
 * Shows a painter's works for UserInfoActivity as square thumbnails, each with a date and a like
 * count. Each thumbnail URL is built from the original picture plus an imageView2 size suffix of a
 * quarter of the screen width. A row click either opens DetailComicActivity for the work, or, when
 * the adapter is not in list mode, broadcasts the work id for a reload and closes the activity.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailComicActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.entity.PainterDetail;
import com.jalnorix.mengju.pla.PLAImageView;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.util.HashMap;

/**
 *	漫画
 */
public class PainterAdapter extends MyBaseAdapter{

	private UserInfoActivity mActivity;
	/**
	 * Chooses the click action in getRealView; it stays false with the no-argument constructor.
	 */
	private boolean list;
	public PainterAdapter() {
		super();
	}
	
	public PainterAdapter(boolean islist,UserInfoActivity activity) {
		super();
		list = islist;
		mActivity = activity;
	}
	
	@Override
	public View getRealView(int position, View convertView, ViewGroup parent) {
		ListViewItem cholder;
		// Only a null convertView is inflated; a non-null one is taken to carry a ListViewItem
		// tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_user_painter_center, null);
			cholder = new ListViewItem(convertView);
			convertView.setTag(cholder);
		} else {
			cholder = (ListViewItem) convertView.getTag();
		}

		//用户展示界面
		final PainterDetail.PainterInfo info = (PainterDetail.PainterInfo) _data.get(position);
		String url = StringUtils.getOrginImageUrl(info.picture);
		// The thumbnail side is a quarter of the screen width: for example, 1080 / 4 = 270 gives
		// the suffix ?imageView2/1/w/270/h/270. The same size is then set on the PLAImageView.
		int sWidth = (int) StringUtils.getScreenWidth() / 4;
		url += "?imageView2/1/w/" + sWidth + "/h/" + sWidth;

		System.out.println("url"+url);
		FrescoHelper.displayImageview(cholder.iv_paint, url, null, parent.getContext().getResources(),false,0);

		cholder.iv_paint.setImageHeight(sWidth);
		cholder.iv_paint.setImageWidth(sWidth);
		// createTime is formatted as a year-to-second date and then passed to
		// StringUtils.getCalarTime for display.
		cholder.tv_paint_date.setText(StringUtils.getCalarTime(DateUtil.formatYMDHMSDate(info.createTime)));
		cholder.tv_paint_zan.setText("+" + info.like);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In list mode the detail screen opens in user-center mode; otherwise the id goes
				// out in APP_RELOAD_BROADCAST under painter_id and the activity finishes.
				if (list){
					Intent intent = new Intent(mActivity, DetailComicActivity.class);
					intent.putExtra("comic_id", info.id);
					intent.putExtra("isUserCenter", true);
					mActivity.startActivity(intent);
				}else{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("painter_id", info.id);
					UiUtils.sendReceiver(mActivity, Config.APP_RELOAD_BROADCAST, map);
					mActivity.finish();
				}
				
			}
		});

		return convertView;
	}

	class ListViewItem {
		public TextView tv_paint_date;
		public TextView tv_paint_zan;
		public PLAImageView iv_paint;

		public ListViewItem(View v) {
			tv_paint_date = (TextView) v.findViewById(R.id.tv_paint_date);
			tv_paint_zan = (TextView) v.findViewById(R.id.tv_paint_zan);
			iv_paint = (PLAImageView) v.findViewById(R.id.iv_paint);
		}
	}
	
}
