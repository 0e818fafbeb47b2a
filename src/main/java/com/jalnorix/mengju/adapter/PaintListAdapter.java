/*
 * Shows a feed of paintings (PaintList) in a ZrcListView, with a cover, caption, author avatar,
 * like count, heart state and a strip of avatars of users who liked it. Tapping the heart sends a
 * like toggle to the server for logged-in users. On success it broadcasts the position, the count
 * change and the category under AppConfig.APP_PAINTERZAN_BROADCAST, and the adapter leaves the
 * item itself unchanged. updateItem repaints just the visible row's count and heart from the data,
 * and because it only reads the PaintList, any change must be made to it before that call.
 */
package com.jalnorix.mengju.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.PaintLikeList;
import com.jalnorix.mengju.entity.PaintList;
import com.jalnorix.mengju.fragment.paint.PaintZanListFragment;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaintListAdapter extends BaseListAdapter {
	private LayoutInflater mInflater;
	private FragmentActivity mActivity;
	/**
	 * Used only by updateItem to find the on-screen child for a position; when null, updateItem
	 * does nothing.
	 */
	private ZrcListView mListView;
	/**
	 * Passed to the detail screen and sent as "category" in like broadcasts, so receivers can tell
	 * which feed the change belongs to.
	 */
	private String mCategory;

	public PaintListAdapter(FragmentActivity activity, ZrcListView listview, String type) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mListView = listview;
		mCategory = type;
	}

	@Override
	public View getRealView(final int position, View convertView, ViewGroup parent) {
		ListViewItem item = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_paint, null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);

		} else {
			item = (ListViewItem) convertView.getTag();
		}

		final PaintList info = (PaintList) _data.get(position);

		// Ratios below 0.8 are raised to 0.8, so 0.5 becomes 0.8 while 1.25 is kept, which limits
		// a cover's height to 1.25 times its width.
		float aspect = StringUtils.getAspectRatio(info.picture);
		if (aspect < 0.8f) {
			item.comic_img.setAspectRatio(0.8f);
		} else {
			item.comic_img.setAspectRatio(aspect);
		}
		String url = StringUtils.getScaleUrl(info.picture);
		FrescoHelper.displayImageview(item.comic_img, url, false, 0);
		item.comic_title.setText(info.content + "");

		StringUtils.setPainterTitle(item.comic_title, info.content + "");
		// A count of 12 shows as "+12".
		item.like_btn.setText("+" + info.likedNum);
		item.comic_name.setText(info.nickname);
		// The heart is repainted on every bind because the row may be recycled from a differently
		// liked painting.
		changLikeState(item.iv_like, info);

		FrescoHelper.displayImage2Cir(item.img_user, info.avatar, true);

		item.img_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.showUserInfo2Param(mActivity, 13, info.uid, true);
			}
		});

		item.iv_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logged-out users are sent to LoginActivity instead of toggling the like.
				if (MyApplication.getInstance().isLogin()) {
					handleLike(position, info);
				} else {
					mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
				}

			}
		});

		List<PaintLikeList> plst = new ArrayList<PaintLikeList>();

		if (info.likedUsers != null)
			for (int i = 0; i < 4; i++)
				plst.addAll(info.likedUsers);

		item.like_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {

				// With no likers the tap is ignored; otherwise a dialog lists the likers of this
				// painting's oid.
				if (info.likedUsers == null || info.likedUsers.size() == 0)
					return;

				PaintZanListFragment dailyZanListFragment = new PaintZanListFragment(info.oid);
				dailyZanListFragment.show(mActivity.getSupportFragmentManager(), "paint_dialog");

			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UiUtils.showList2Detail(mActivity, 2, info.oid, position, mCategory);
			}
		});
		// A missing likedUsers list still clears the strip, so avatars from the row's earlier use
		// do not stay on screen.
		if (info.likedUsers != null) {

			initLikeBanner(item, info.likedUsers);
		} else {

			item.ll_container.removeAllViews();
		}

		return convertView;
	}

	private void initLikeBanner(ListViewItem item, List<PaintLikeList> likedUsers) {

		// Clearing first keeps the strip from growing each time a recycled row is bound again.
		item.ll_container.removeAllViews();

		SimpleDraweeView[] imageViews = new SimpleDraweeView[likedUsers.size()];
		// Runs from the last index down, so with three likers the strip shows them in the order 2,
		// 1, 0.
		for (int i = likedUsers.size() - 1; i >= 0; i--) {

			SimpleDraweeView imageView = new SimpleDraweeView(mActivity);
			// Each avatar is 30dp square, with a 7dp gap on its left.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.Dp2Px(30), UiUtils.Dp2Px(30));
			params.setMargins(UiUtils.Dp2Px(7), 0, 0, 0);

			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			FrescoHelper.displayImage2Cir(imageView, likedUsers.get(i).avatar, true);

			item.ll_container.addView(imageView);
		}

	}

	/**
	 * Toggles the like. liked == 1 sends 0 with a count change of -1, and any other value sends 1
	 * with +1. The broadcast goes out only after the request succeeds.
	 */
	private void handleLike(final int position, final PaintList info) {
		int like = 0, count = 0;
		if (1 == info.liked) {
			like = 0;
			count = -1;
		} else {
			like = 1;
			count = 1;
		}

		// Receivers get count as the +1 or -1 change, position as the adapter position given to
		// getRealView, and category as this adapter's mCategory.
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("count", count);
		map.put("position", position);
		map.put("category", mCategory);
		Logger.d("category=" + mCategory + "count=" + count + "postion" + position);

		// like and oid are sent as strings, and the result arrives asynchronously through the
		// Retrofit Callback.
		MainFactory.getInstance().isLike(like + "", info.oid + "", "1", new Callback<BaseResponse>() {

			@Override
			public void success(BaseResponse arg0, Response arg1) {
				// A null body or any code other than 1 counts as failure, so no broadcast is sent.
				if (arg0 != null && 1 == arg0.code) {
					UiUtils.sendReceiver(mActivity, AppConfig.APP_PAINTERZAN_BROADCAST, map);
				} else {
					UiUtils.toast(mActivity, "操作失败！");
				}
			}

			@Override
			public void failure(RetrofitError arg0) {
				UiUtils.toast(mActivity, "操作失败！");
			}
		});

	}

	/**
	 * Refreshes one row in place instead of rebinding the whole list. When isHaveheader is true,
	 * one header row comes before the data, so list position 5 reads _data at index 4.
	 */
	public void updateItem(int position, int count, boolean isHaveheader) {
		Logger.d("position=" + position + "count=" + count);
		// -1 stands for no position, so there is nothing to refresh.
		if (mListView == null || -1 == position)
			return;

		// Get the first visible position of listView.
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		Logger.d("position=" + position + "visiblePosition=" + firstVisiblePosition);
		// Rows above the first visible one are skipped here, and rows past the last visible one
		// give a null child, which returns below.
		if (position - firstVisiblePosition >= 0) {
			// Get the Child View at the specified position.
			View updateView = mListView.getChildAt(position - firstVisiblePosition);
			if (updateView == null)
				return;
			ImageView iv_like = (ImageView) updateView.findViewById(R.id.iv_like);
			Button like_btn = (Button) updateView.findViewById(R.id.like_btn);
			PaintList data;
			if (isHaveheader) {
				Logger.d("isHaveHeader" + isHaveheader);
				data = (PaintList) _data.get(position - 1);
			} else {
				data = (PaintList) _data.get(position);
			}

			like_btn.setText("+" + data.getLikedNum());
			Logger.d("data.getLikedNum()" + data.getLikedNum() + "data.liked" + data.liked);
			changLikeState(iv_like, data);

		}
	}

	/**
	 * liked == 0 shows the gray heart; any other value, 1 included, shows the red one.
	 */
	private void changLikeState(ImageView iv_like, PaintList info) {
		if (info.liked == 0) {
			iv_like.setBackgroundResource(R.drawable.liked_gray2x);
		} else {
			iv_like.setBackgroundResource(R.drawable.liked_red2x);
		}
	}

	public class ListViewItem {

		public SimpleDraweeView comic_img = null;

		// 头像
		public SimpleDraweeView img_user = null;
		public TextView comic_title = null;

		public TextView comic_name = null;

		public Button like_btn;
		public ImageView iv_like;

		public LinearLayout ll_container = null;

		public ListViewItem(View v) {
			comic_img = (SimpleDraweeView) v.findViewById(R.id.comic_img);
			img_user = (SimpleDraweeView) v.findViewById(R.id.img_user);
			comic_title = (TextView) v.findViewById(R.id.comic_title);
			comic_name = (TextView) v.findViewById(R.id.comic_name);
			like_btn = (Button) v.findViewById(R.id.like_btn);
			iv_like = (ImageView) v.findViewById(R.id.iv_like);
			ll_container = (LinearLayout) v.findViewById(R.id.ll_container);

		}
	}

}
