/*
 * Binds PaintList entries to rows of a ZrcListView. Each row shows a cover image, a title, the
 * author's avatar and name, a like count, a like icon and a strip of liked-user avatars.
 * getRealView fills a row and wires its clicks. A like click goes to handleLike, which calls
 * PaintAddCommentConnector.isLike and sends a broadcast. updateItem later repaints the like count
 * and icon of one on-screen row from the item in _data. The activity, list view and category given
 * to the constructor are kept for these calls.
 */
package com.jalnorix.mengju.fragment.adapter;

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
import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailComicActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.PaintAddCommentConnector;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.entity.PaintLikeList;
import com.jalnorix.mengju.entity.PaintList;
import com.jalnorix.mengju.fragment.PaintZanListFragment;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaintListAdapter extends BaseListAdapter {
	private FragmentActivity mActivity;
	private LayoutInflater mInflater;
	/**
	 * List view that updateItem searches for on-screen rows; updateItem returns at once when it is
	 * null.
	 */
	private ZrcListView mListView;
	private PaintAddCommentConnector replayCon;
	/**
	 * Category string passed to DetailComicActivity and put into the like broadcast.
	 */
	private String mCategory;

	public PaintListAdapter(FragmentActivity activity, ZrcListView list, String category) {
		replayCon = new PaintAddCommentConnector(activity);
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		mListView = list;
		mCategory = category;
	}

	@Override
	public View getRealView(final int position, View convertView, ViewGroup parent) {
		ListViewItem item;
		// A recycled view without a ListViewItem tag is treated like no view at all, and a fresh
		// item_comic row is inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_comic, null);
			item = new ListViewItem(convertView);
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}
		final PaintList info = (PaintList) _data.get(position);

		// The aspect ratio is taken from the picture URL and set before loading, so the image area
		// is sized from that ratio.
		item.comic_img.setAspectRatio(StringUtils.getAspectRatio(info.picture));
		// A URL that already contains imageMogr2 or imageView2 goes through
		// StringUtils.getScaleUrl; any other URL is cut to the front-cover format by
		// UiUtils.cutPhoto.
		if (info.picture.contains("imageMogr2") || info.picture.contains("imageView2")) {
			String url = StringUtils.getScaleUrl(info.picture);
			FrescoHelper.displayImageview(item.comic_img, url, null, mActivity.getResources(), false, 0);
		} else {
			String url = UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, info.picture);
			FrescoHelper.displayImageview(item.comic_img, url, null, mActivity.getResources(), false, 0);
		}
		// Appending an empty string turns a null content into the text "null" instead of throwing.
		item.comic_title.setText(info.content + "");

		StringUtils.setPainterTitle(item.comic_title, info.content + "");

		item.like_btn.setText("+" + info.likedNum);
		item.comic_name.setText(info.nickname);
		// The icon colour follows info.liked; see changLikeState.
		changLikeState(item.iv_like, info);

		FrescoHelper.displayImage2Cir(item.img_user, info.avatar, null, mActivity.getResources(), true);

		// Listeners are set on every bind because the row may be recycled for another item; each
		// one captures this call's info and position.
		item.img_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UiUtils.showUserInfo2Param(mActivity, 13, info.uid, true);
			}
		});
		item.iv_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a logged-in user can like; everyone else is sent to LoginActivity.
				if (MyApplication.getInstance().isLogin()) {
					handleLike(position, info);
				} else {
					mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
				}
			}
		});
		List<PaintLikeList> plst = new ArrayList<PaintLikeList>();
		for (int i = 0; i < 4; i++) {
			if (info.likedUsers != null) {
				plst.addAll(info.likedUsers);
			}
		}
		item.like_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// With no liked users the like count does nothing; otherwise a dialog listing the
				// likers of this oid is shown.
				if (info.likedUsers == null || info.likedUsers.size() == 0) {
					return;
				}
				PaintZanListFragment dialog = new PaintZanListFragment(info.oid);
				dialog.show(mActivity.getSupportFragmentManager(), "paint_dialog");
			}
		});

		// Tapping anywhere else on the row opens DetailComicActivity with the item id, row
		// position and category as extras.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, DetailComicActivity.class);
				intent.putExtra("comic_id", info.oid);
				intent.putExtra("position", position);
				intent.putExtra("category", mCategory);
				mActivity.startActivity(intent);
			}
		});
		// The avatar strip is cleared when likedUsers is null, since a recycled row may still hold
		// another item's avatars.
		if (info.likedUsers != null) {

			initLikeBanner(item, info.likedUsers);
		} else {
			item.ll_container.removeAllViews();
		}

		return convertView;
	}

	/**
	 * Rebuilds the avatar strip from scratch: old children are removed, then one 30dp circular
	 * avatar with a 7dp left margin is added per liked user. The loop runs from the last index
	 * down, so with three users the strip reads user 2, user 1, user 0 from left to right.
	 */
	private void initLikeBanner(final ListViewItem cholder, List<PaintLikeList> likedUsers) {

		cholder.ll_container.removeAllViews();

		SimpleDraweeView[] imgViews = new SimpleDraweeView[likedUsers.size()];

		for (int i = likedUsers.size() - 1; i >= 0; i--) {
			SimpleDraweeView img = new SimpleDraweeView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.Dp2Px(30), UiUtils.Dp2Px(30));
			params.setMargins(UiUtils.Dp2Px(7), 0, 0, 0);
			img.setLayoutParams(params);

			imgViews[i] = img;
			FrescoHelper.displayImage2Cir(img, likedUsers.get(i).avatar, null, mActivity.getResources(), true);
			cholder.ll_container.addView(img);
		}
	}

	/**
	 * 处理点赞、取消赞
	 */
	private void handleLike(int position, final PaintList info) {

		// like is the count change put into the broadcast, and liked is the state sent to the
		// server. A liked item (liked == 1) sends liked 0 with count -1; any other value sends
		// liked 1 with count +1.
		int like = 0;
		int liked = 1;
		if (1 == info.liked) {
			like = -1;
			liked = 0;
			replayCon.isLike(info.oid, liked, 1, new ConnectionCallback<PaintAddCommentConnector.ActLike>() {

				@Override
				public void result(PaintAddCommentConnector.ActLike result) {

				}
			});
		} else {
			like = 1;
			liked = 1;
			replayCon.isLike(info.oid, liked, 1, new ConnectionCallback<PaintAddCommentConnector.ActLike>() {

				@Override
				public void result(PaintAddCommentConnector.ActLike result) {

				}
			});
		}

		// The broadcast carries the count change, row position and category; info itself is not
		// changed here.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("count", like);
		map.put("position", position);
		map.put("category", mCategory);
		UiUtils.sendReceiver(mActivity, Config.APP_PAINTERZAN_BROADCAST, map);

	}

	/**
	 * Maps the adapter position to a child of the list view by subtracting the first visible
	 * position: with position 7 and first visible 5, the row is child 2. Position -1, rows above
	 * the screen and positions with no child view are skipped. The like count shown is read from
	 * the item in _data.
	 */
	public void updateItem(int position, int count) {
		if (null == mListView || -1 == position) {
			return;
		}
		int visibility = mListView.getFirstVisiblePosition();
		if (position - visibility < 0) {
			return;
		}
		View view = mListView.getChildAt(position - visibility);
		if (null == view) {
			return;
		}

		ImageView iv_like = (ImageView) view.findViewById(R.id.iv_like);
		Button like_btn = (Button) view.findViewById(R.id.like_btn);
		PaintList info = (PaintList) _data.get(position);

		like_btn.setText("+" + info.getLikedNum());
		changLikeState(iv_like, info);
	}

	/**
	 * A liked value of 0 gives the grey like icon; any other value gives the red one.
	 */
	private void changLikeState(ImageView iv_like, final PaintList info) {
		if (0 == info.liked) {
			iv_like.setBackgroundResource(R.drawable.liked_gray2x);

		} else {
			iv_like.setBackgroundResource(R.drawable.liked_red2x);
		}
	}

	/**
	 * Holds the row's child views, so a recycled row needs no new findViewById lookups.
	 */
	public class ListViewItem {
		public SimpleDraweeView comic_img;
		public SimpleDraweeView img_user;
		public TextView comic_title;
		public TextView comic_name;
		public Button like_btn;
		public ImageView iv_like;
		public LinearLayout ll_container;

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
