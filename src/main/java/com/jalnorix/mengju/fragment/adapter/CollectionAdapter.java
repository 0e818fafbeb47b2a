/*
 * Lists the user's saved collection entries, each row showing a cover image, a title and an icon
 * for removing the entry. The adapter holds its own list, which setData and setList both replace;
 * the caller then has to notify the adapter for the rows to change. Tapping the icon deletes the
 * entry from the local UserLikeHelper store, calls UiUtils.deleteCollection, then sends
 * Config.APP_COLLECTION_BROADCAST through UiUtils.sendReceiver with the entry's id. This adapter's
 * own list is not changed by the tap.
 */
package com.jalnorix.mengju.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.db.UserLikeHelper;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.util.UiUtils;

import java.util.HashMap;
import java.util.List;

/**
 * listview的适配器
 * 
 */
public class CollectionAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CollectionInfo> list;
	private boolean isTop;
	private DisplayImageOptions options;
	private UserLikeHelper cHelper;
	
	public CollectionAdapter(Context mContext, List<CollectionInfo> list) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.list = list;
		cHelper = new UserLikeHelper(mContext);
	}

	public void isTop() {
		isTop = true;
	}
	
	public void setData(
			List<CollectionInfo> list) {
		this.list = list;
	}
	
	public void setList(
			List<CollectionInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested until a list is set.
		return list != null?list.size():0;
	}

	@Override
	public Object getItem(int position) {

		// Item lookups through the adapter return null and id 0; row data is read by position
		// inside getView only.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListViewItem holder;
		// Only a null convertView triggers inflation; a non-null view is assumed to carry the
		// holder tag set here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collect_item, null);
			holder = new ListViewItem(
					convertView);
			convertView.setTag(holder);
		} else {
			holder = (ListViewItem) convertView.getTag();
		}
		
		CollectionInfo info = list.get(position);
		String images = info.getCoverImage();
		//如果本身已经截取了 ，就不需要在切了
		if (images.contains("imageMogr2") || images.contains("imageView2")) {
			FrescoHelper.displayImageview(holder.home_img, images,null,mContext.getResources(), false, 0.0f);
		} else {
			// Other URLs are passed through UiUtils.cutPhoto with the front-cover type before
			// loading.
			FrescoHelper.displayImageview(holder.home_img, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, images)
							,null,mContext.getResources(), false, 0.0f);
		}
		// Appending an empty string turns a null title into the text "null" instead of throwing.
		holder.home_title.setText(info.getTitle()+"");
		final int id = info.getId();
		holder.collect_zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The entry id, turned into a string, is the key for deleting it from the helper's
				// store; the map sent afterwards carries the id and a position of -1.
				cHelper.deleteFileByFileName(id+"");
				UiUtils.deleteCollection(mContext, id);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("id",id);
				hashMap.put("position", -1);
				UiUtils.sendReceiver(mContext, Config.APP_COLLECTION_BROADCAST, hashMap);
				
			}
		});
		
		return convertView;
	}

	public class ListViewItem {
		public SimpleDraweeView home_img;
		
		public TextView home_title;
		public ImageView collect_zan;
		 
		public ListViewItem(View view) {
			home_img = (SimpleDraweeView) view.findViewById(R.id.home_img);
			home_title = (TextView) view.findViewById(R.id.home_title);
			collect_zan = (ImageView) view.findViewById(R.id.iv_zan);
		}
	}


}
