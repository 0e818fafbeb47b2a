/*
 * Fills the home list with PictureListResponse.SpecialDataInfo entries: cover image, title,
 * picture count, like count and like icon, an optional rank badge, and a row click that opens
 * ImageListActivity. A tap on the like icon sends the toggle to the server through MainFactory
 * and, on success, broadcasts AppConfig.APP_COLLECTION_BROADCAST; the entry itself is left
 * unchanged. updateItem redraws the like count and icon of one visible row from its entry, so the
 * entry's like and liked must be updated before it is called for a change to show.
 */
package com.jalnorix.mengju.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.ImageListActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.PictureListResponse;
import com.jalnorix.mengju.db.UserLikeHelper;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeAdapter extends BaseListAdapter {
	private UserLikeHelper cHelper;
	/**
	 * Needed only by updateItem to find on-screen rows; null when the no-argument constructor is
	 * used.
	 */
	private ZrcListView mListView;
	private String mCategory;
	/**
	 * When true, rows show a numbered rank badge; otherwise the badge is hidden and the cover uses
	 * a fixed height.
	 */
	private boolean isTop;
	private Context mContext;

	public HomeAdapter(Context context, boolean isTop, ZrcListView listView,
			String category) {
		mContext = context;
		this.isTop = isTop;
		cHelper = new UserLikeHelper(mContext);
		mListView = listView;
		mCategory = category;
	}

	public HomeAdapter() {
	}

	public void isTop() {
		isTop = true;
	}

	@Override
	protected View getRealView(final int position, View convertView,
			final ViewGroup parent) {
		final ListViewItem item;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_home, null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}
		final PictureListResponse.SpecialDataInfo info = (PictureListResponse.SpecialDataInfo) _data.get(position);
		String coverImage = info.coverImage;
		FrescoHelper.displayImageview(item.home_img,
				StringUtils.getPicturesCover(coverImage), false, 0f);
		item.home_title.setText(info.title + "");
		item.home_icon_number.setText(info.count + "");
		item.home_great_number.setText(info.like + "");
		changeCollectionState(info.liked, item.home_great);
		// 点赞事件
		item.home_great.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MyApplication.getInstance().isLogin()) {
					// Toggle from the current state: an entry with liked 1 sends an unlike with
					// count -1, any other value sends a like with count +1.
					int islike = 0;
					int count = 0;
					if (1 == info.liked) {
						islike = 0;
						count = -1;
					} else {
						islike = 1;
						count = 1;
					}

					// info.liked and info.like are not changed here. The broadcast, with position,
					// count and category, is what the rest of the screen acts on, and it goes out
					// only once the server accepts the like.
					final HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("position", position);
					map.put("count", count);
					map.put("category", mCategory);
					MainFactory.getInstance().isLike(islike + "", info.id + "",
							"4", new Callback<BaseResponse>() {
								@Override
								public void success(BaseResponse arg0,
										Response arg1) {
									if (arg0 != null && 1 == arg0.code) {
										UiUtils.sendReceiver(mContext,
												AppConfig.APP_COLLECTION_BROADCAST, map);
									} else {
										UiUtils.toast(mContext, "操作失败！");
									}
								}

								@Override
								public void failure(RetrofitError arg0) {
									UiUtils.toast(mContext, "操作失败！");
								}
							});
				} else {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				}
			}

		});
		// Positions 0 to 2 get the first three badge icons with white text; position 3 and beyond
		// share the fourth icon with top_color text. The label is position + 1, so position 4
		// shows "5".
		if (isTop) {
			item.tv_top.setTextColor(parent.getContext().getResources().getColor(
					R.color.white));
			if (position == 0) {
				item.img_top.setBackgroundResource(R.drawable.no1_icon);
			} else if (position == 1) {
				item.img_top.setBackgroundResource(R.drawable.no2_icon);
			} else if (position == 2) {
				item.img_top.setBackgroundResource(R.drawable.no3_icon);
			} else {
				item.img_top.setBackgroundResource(R.drawable.no4_icon);
				item.tv_top.setTextColor(parent.getContext().getResources().getColor(
						R.color.top_color));
			}

			item.layout_top.setVisibility(View.VISIBLE);
			item.tv_top.setText((position + 1) + "");
		} else {
			item.layout_top.setVisibility(View.GONE);
			// Without the badge the cover is resized to dimen_160 high with a top margin of 5 raw
			// pixels.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) parent.getContext()
							.getResources().getDimension(R.dimen.dimen_160));
			lp.setMargins(0, 5, 0, 0);
			item.home_img.setLayoutParams(lp);
		}
		// The extras carry the adapter position, which has no header offset.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(parent.getContext(),
						ImageListActivity.class);
				intent.putExtra("id", info.id);
				intent.putExtra("title", info.title);
				intent.putExtra("position", position);
				intent.putExtra("category", mCategory);
				parent.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * position is a list position, compared against the list's first visible position; isHasHeader
	 * says a header row sits before the data, so the data index is one less.
	 */
	public void updateItem(int position, int count, boolean isHasHeader) {
		// Does nothing without a list view or for position -1.
		if (mListView == null || -1 == position) {
			return;
		}

		int first = mListView.getFirstVisiblePosition();
		// Only rows currently on screen are touched; off-screen rows pick up the entry's values
		// the next time getRealView draws them. Example: first visible 3 and position 5 give child
		// index 2.
		if (position - first >= 0 && position - first < mListView.getChildCount()) {
			View view = mListView.getChildAt(position - first);
			ImageView home_great = (ImageView) view
					.findViewById(R.id.home_great);
			TextView home_great_number = (TextView) view
					.findViewById(R.id.home_great_number);
			PictureListResponse.SpecialDataInfo data = null;
			// Example: with a header, list position 3 reads data index 2.
			if (isHasHeader) {
				Logger.d("isHaveHeader" + isHasHeader);
				data = (PictureListResponse.SpecialDataInfo) _data.get(position - 1);
			} else {
				data = (PictureListResponse.SpecialDataInfo) _data.get(position);
			}
			home_great_number.setText(data.like + "");
			changeCollectionState(data.liked, home_great);
		}
	}

	/**
	 * Any value other than 0 shows the red icon.
	 */
	private void changeCollectionState(int islike, ImageView home_great) {
		if (islike == 0) {
			home_great.setImageResource(R.drawable.liked_gray2x);
		} else {
			home_great.setImageResource(R.drawable.liked_red2x);
		}
	}

	public class ListViewItem {
		public SimpleDraweeView home_img;
		public TextView home_title;
		public TextView home_icon_number;
		public ImageView home_great;
		public TextView home_great_number;
		public FrameLayout layout_top;
		public TextView tv_top;
		public ImageView img_top;

		public ListViewItem(View v) {
			home_img = (SimpleDraweeView) v.findViewById(R.id.home_img);
			home_title = (TextView) v.findViewById(R.id.home_title);
			home_icon_number = (TextView) v.findViewById(R.id.home_icon_number);
			home_great = (ImageView) v.findViewById(R.id.home_great);
			home_great_number = (TextView) v.findViewById(R.id.home_great_number);
			layout_top = (FrameLayout) v.findViewById(R.id.layout_top);
			tv_top = (TextView) v.findViewById(R.id.tv_top);
			img_top = (ImageView) v.findViewById(R.id.img_top);
		}
	}
}
