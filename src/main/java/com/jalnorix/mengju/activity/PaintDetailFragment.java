/*
 * Shows one painting's detail screen: a list header with the image, author avatar, title, time,
 * like count and liker avatars, above a paged list of comments. onCreate reads the painting id and
 * flags from the host activity's intent. onCreateView inflates the layout, binds the header,
 * registers a reload receiver and calls requestList(0), which loads the detail into resp and the
 * first page of comments. Like, likers and avatar handlers read resp, so they rely on a detail
 * load having succeeded. Liking updates the UI at once and broadcasts the change; deleting first
 * fetches an atk value, then deletes and broadcasts the id.
 */
package com.jalnorix.mengju.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.ActCommentAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.PaintDetailResponse;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.fragment.paint.PaintZanListFragment;
import com.jalnorix.mengju.input.OnSendClickListener;
import com.jalnorix.mengju.util.BitmapUtils;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.DisplayUtils;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;
import java.util.Map;

public class PaintDetailFragment extends BaseListFragment implements
		OnSendClickListener {

	private ZrcListView listView;
	private ActCommentAdapter mAdapter;

	/**
	 * Passed unchanged as the third argument of every isLike request.
	 */
	private int type = 1;
	/**
	 * 1 means the current user has liked the painting; set from resp.data.liked and flipped by
	 * handleLike.
	 */
	private int isliked;
	/**
	 * Comment paging cursor, moved to the last received comment; requestList(0) resets lastId to
	 * "".
	 */
	private String lastId = "";
	private String pictureUrl;
	private String mCategory;
	/**
	 * Defaults to -1 when the intent has no "position" extra; only forwarded in the like
	 * broadcast.
	 */
	private int position;

	private long lastTime = 0;
	/**
	 * Taken from the "comic_id" extra and replaced when the reload broadcast carries a new
	 * painter_id.
	 */
	private String pid = "";
	@InjectView(R.id.comic_bg)
	SimpleDraweeView activeBg;
	@InjectView(R.id.comic_user_img)
	SimpleDraweeView user_img;
	@InjectView(R.id.tv_paint_title)
	TextView tv_paint_title;
	@InjectView(R.id.tv_painter_delete)
	TextView tv_painter_delete;
	@InjectView(R.id.tv_paint_time)
	TextView tv_paint_time;
	@InjectView(R.id.iv_paint_like)
	ImageView iv_paint_like;
	@InjectView(R.id.like_btn)
	Button like_btn;
	@InjectView(R.id.ll_like)
	HorizontalScrollView mScroll;
	@InjectView(R.id.layout_banners)
	LinearLayout layout_content;

	private boolean isUser;
	private boolean isUserCenter;


	public static final String ART_ID_STRING = "activty_aid";


	private DetailActivity mActivity;
	private EmptyLayout mEmptyLayout;

	private PaintDetailResponse resp;

	private Bitmap bitmap;

	/**
	 * Stores in bitmap the result of BitmapUtils.getBitmap for pictureUrl, which stays null until
	 * setActivityContent has run.
	 */
	class MyRunnable implements Runnable {
		@Override
		public void run() {
			bitmap = BitmapUtils.getBitmap(pictureUrl, mActivity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a DetailActivity; any other activity throws
		// ClassCastException here.
		mActivity = (DetailActivity) getActivity();
		pid = mActivity.getIntent().getStringExtra("comic_id");
		position = mActivity.getIntent().getIntExtra("position", -1);
		mCategory = mActivity.getIntent().getStringExtra("category");
		isUser = mActivity.getIntent().getBooleanExtra("isAuthor", false);
		isUserCenter = mActivity.getIntent().getBooleanExtra("isUserCenter", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_paint_detail, container, false);
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the input
		// area is not covered.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView(view);
		initReciver();

		// Set to 2 before the first request; the detail callback in requestList later sets 3 on
		// failure or 4 on success.
		mEmptyLayout.setErrorType(2);
		// initView has already assigned mAdapter, listView and mEmptyLayout, so the getters below
		// return non-null values from here on.
		super.onCreateView(inflater, container, savedInstanceState);
		requestList(0);
		return view;
	}

	private BroadcastReceiver reloadDetailReciver;

	/**
	 * On a reload broadcast with a non-empty painter_id, switches pid to that id and runs a full
	 * refresh; a missing or empty id is ignored. onDestroy unregisters the receiver.
	 */
	private void initReciver() {
		reloadDetailReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_RELOAD_PAINT_BROADCAST, new BroadcastReceiverCallback() {
			@Override
			public void receiver(Context cxt, Intent intent) {
				String painter_id = intent.getStringExtra("painter_id");
				if(painter_id != null && !"".equals(painter_id)){
					mEmptyLayout.setErrorType(2);
					pid = painter_id;
					requestList(0);
				}
			}
		});
	}

	private void initView(View view) {
		mEmptyLayout = (EmptyLayout) view.findViewById(R.id.empty);
		listView = (ZrcListView) view.findViewById(R.id.listView);

		// The header is inflated without a parent and added as a list header, so it scrolls with
		// the comments; ButterKnife binds its fields from headerView, not from the fragment root.
		View headerView = LayoutInflater.from(mActivity).inflate(
				R.layout.item_header_comic, null);
		initHeaderView(headerView);
		listView.addHeaderView(headerView);
		mAdapter = new ActCommentAdapter(mActivity,1);
	}

	private void initHeaderView(View headerView) {
		ButterKnife.inject(this, headerView);
	}

	@OnClick(R.id.like_btn)
	public void showLikesDialog() {
		if (resp.data.likedUsers == null || resp.data.likedUsers.size() == 0) {
			UiUtils.toast(mActivity, "暂无点赞！");
		} else {
			PaintZanListFragment zanListFragment = new PaintZanListFragment(
					resp.data.oid);
			zanListFragment.show(getActivity().getSupportFragmentManager(),
					"paint_detail_dialog");
		}
	}

	@OnClick(R.id.comic_user_img)
	public void goPainterCenter() {
		if(isUserCenter) {
			mActivity.finish();
		}else {
			UiUtils.showUserInfo2Param(mActivity, 13, resp.data.uid, false);
		}
	}

	@OnClick(R.id.iv_paint_like)
	public void isLiked() {
		MyApplication application = MyApplication.getInstance();
		if (application.isLogin()) {

			handleLike();
		}else {
			startActivity(new Intent(mActivity,LoginActivity.class));
		}
	}

	/**
	 * Toggles the like optimistically: state, count and icon change at once and the isLike results
	 * are ignored. Example: isliked 0 and likedNum 5 give isliked 1, button "+6" and count 1 in
	 * the broadcast, along with position and category.
	 */
	private void handleLike() {
		int count;
		if (1 == isliked) {
			isliked = 0;
			count = -1;
			resp.data.setLikedNum(resp.data.likedNum - 1);
			HttpClient.getInstance().isLike(pid, 0, type,
					new Callback<BaseResponse>() {
						@Override
						public void result(BaseResponse resp) {
						}
					});
			iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
			like_btn.setText("+" + resp.data.likedNum);
			UiUtils.toast(mActivity, "取消点赞！");
		} else {
			isliked = 1;
			count = 1;
			resp.data.setLikedNum(resp.data.likedNum + 1);
			HttpClient.getInstance().isLike(pid, 1, type,
					new Callback<BaseResponse>() {
						@Override
						public void result(BaseResponse resp) {
						}
					});
			iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
			like_btn.setText("+" + resp.data.likedNum);
			UiUtils.toast(mActivity, "已点赞！");
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("count", count);
		params.put("position", position);
		params.put("category", mCategory);
		UiUtils.sendReceiver(mActivity, AppConfig.APP_PAINTERZAN_BROADCAST, params);

	}

	@Override
	public BaseListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public ZrcListView getListView() {
		return listView;
	}

	@Override
	public EmptyLayout getEmptyLayout() {
		return mEmptyLayout;
	}

	/**
	 * Action 0 is a refresh: it clears lastId, reloads the detail and resets the base page. Every
	 * action then requests comments from the current cursor, so any other action only fetches the
	 * next page.
	 */
	@Override
	public void requestList(int action) {
		if (action == 0) {
			lastId = "";
			HttpClient.getInstance().getDetail(pid,
					new CacheCallback<PaintDetailResponse>() {
						@Override
						public void result(PaintDetailResponse resp,
										   boolean fromCache) {
							// fromCache is not checked, so a cached result and a fresh result are
							// handled the same way; a non-1 code or missing data counts as
							// failure.
							if (resp == null || 1 != resp.code
									|| resp.data == null) {
								mEmptyLayout.setErrorType(3);
							} else {
								PaintDetailFragment.this.resp = resp;
								mEmptyLayout.setErrorType(4);
								setActivityContent(resp);
							}

						}

					});
			super.setCurrrentPage();
		}
		HttpClient.getInstance().getCommentDetail(pid, lastId, lastTime, 1,
				callback);
	}

	protected void setActivityContent(PaintDetailResponse resp) {
		int isAuthor = resp.data.author;
		// The delete option shows when the intent flag isAuthor is set or the server reports
		// author == 1.
		if(isUser || 1 == isAuthor){
			tv_painter_delete.setVisibility(View.VISIBLE);
		}else {
			tv_painter_delete.setVisibility(View.GONE);
		}
		activeBg.setAspectRatio(StringUtils.getAspectRatio(resp.data.picture));
		pictureUrl = resp.data.picture;
		((DetailActivity) getActivity()).setFragmentTitle(resp.data.nickname);
		// URLs that already carry imageMogr2 or imageView2 parameters go through getScaleUrl; all
		// other URLs go through the front-cover cut.
		if (resp.data.picture.contains("imageMogr2")
				|| resp.data.picture.contains("imageView2")) {
			String scaleUrl = StringUtils.getScaleUrl(resp.data.picture);
			FrescoHelper.displayImageview(activeBg, scaleUrl, null,
					mActivity.getResources(), false, 0f);
		} else {
			FrescoHelper.displayImageview(activeBg,
					UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER,resp.data.picture), null,
					mActivity.getResources(), false, 0f);
		}
		FrescoHelper.displayImage2Cir(user_img, resp.data.avatar, null,
				getResources(), true);
		tv_paint_title.setText(resp.data.content);
		StringUtils.setPainterTitle(tv_paint_title, resp.data.content + "");
		tv_paint_time.setText(StringUtils.getCalTime(DateUtil
				.formatYMDHMSDate(resp.data.createTime)));
		like_btn.setText("+" + resp.data.likedNum);
		isliked = resp.data.liked;
		if (1 == isliked) {
			iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
		} else {
			iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
		}
		// ===========给点赞头像列表 add view ===========

		if (layout_content.getChildCount() > 0) {
			layout_content.removeAllViews();
		}
		if (resp.data.likedUsers == null || resp.data.likedUsers.size() == 0) {
			mScroll.setVisibility(View.GONE);
		} else {
			// Walks the likers backwards while addView appends at the end, so the list [A, B, C]
			// is shown as C, B, A.
			for (int i = resp.data.likedUsers.size() - 1; i >= 0; i--) {
				View itemView = LayoutInflater.from(mActivity).inflate(
						R.layout.comicer_user_image, null);
				SimpleDraweeView sUserImg = (SimpleDraweeView) itemView
						.findViewById(R.id.top_img);
				String imgUrl = resp.data.likedUsers.get(i).avatar;

				FrescoHelper.displayImage2Cir(sUserImg, imgUrl, null,
						getResources(), true);

				// The tag holds the liker's user id.
				itemView.setTag(resp.data.likedUsers.get(i).id);
				layout_content.addView(itemView);

				// The params are read after addView because the view was inflated without a parent
				// and only gets LinearLayout.LayoutParams when it is added. Each avatar becomes
				// 30dp square with a 7-pixel left margin.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView
						.getLayoutParams();
				params.width = DisplayUtils.dip2px(mActivity, 30);
				params.height = DisplayUtils.dip2px(mActivity, 30);
				params.setMargins(7, 0, 0, 0);
				itemView.setLayoutParams(params);
			}
		}
	}

	/**
	 * 评论的回调
	 */
	CacheCallback<ActDetailComResponse> callback = new CacheCallback<ActDetailComResponse>() {
		// Stops the refresh indicator whatever the outcome. On failure the adapter state becomes 2
		// if the list is empty, otherwise 5. On success the data is handed to
		// executeOnLoadDataSuccess, and state 2 is still set if nothing is shown.
		@Override
		public void result(ActDetailComResponse resp, boolean fromCache) {
			listView.setRefreshSuccess("加载成功");
			if (resp == null || resp.data == null || 1 != resp.code) {
				if (mAdapter.getCount() == 0) {
					mAdapter.setState(2);
				} else {
					mAdapter.setState(5);
				}
			} else {
				// The cursor moves to the last comment whenever at least one comment arrives.
				if (resp.data.size() > 0) {
					lastId = resp.data.get(resp.data.size() - 1).cid;
					lastTime = resp.data.get(resp.data.size() - 1).createTime;
				}
				executeOnLoadDataSuccess(resp.data);
				if (mAdapter.getCount() == 0) {
					mAdapter.setState(2);
				}
			}
		}

	};

	@Override
	public void onClickSendButton(Editable text) {
		MyApplication application = MyApplication.getInstance();
		if (application.isLogin()) {
			String commentMsg = text.toString().trim();
			if (TextUtils.isEmpty(commentMsg)) {
				UiUtils.toast(mActivity, "评论内容不能为空！");
				return;
			} else if (commentMsg.length() > 0) {
				doPost(commentMsg);
			} else {
				UiUtils.toast(mActivity, "想想写点什么呢?");
				return;
			}
		} else {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void doPost(String commentMsg) {
		MyApplication.getInstance().getLoginUser();
		showWaitDialog("评论中...");

	}

	@OnClick(R.id.tv_painter_delete)
	public void handleDeletePainter(){
		CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(mActivity);
		dialog.setMessage(R.string.tip_delete_paint);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deletePainter(pid);
				MyApplication application = MyApplication.getInstance();
				String num = application.getLoginUser().getOriginalNum();
				if (num !=null) {
					int originalNum = Integer.parseInt(num) -1;
					application.updateOriginalNum(originalNum+ "");
				}
			}
		});
		dialog.setNegativeButton(R.string.cancle, null);
		dialog.show();
	}

	/**
	 * Two requests run in order: getAtk supplies the atk value that deleteUserPainter needs. On
	 * success the activity finishes and delete_pid is broadcast; a failure at either step hides
	 * the wait dialog and shows a toast.
	 */
	protected void deletePainter(final String pid) {
		showWaitDialog("正在删除画作...");
		HttpClient.getInstance().getAtk(new Callback<AtkInfo>() {
			@Override
			public void result(AtkInfo resp) {
				if (resp != null && 1 == resp.code) {
					String atk = resp.atk;
					HttpClient.getInstance().deleteUserPainter(pid, atk,  new Callback<BaseResponse>() {
						@Override
						public void result(BaseResponse resp) {
							if (resp == null || 1 != resp.code) {
								hideWaitDialog();
								UiUtils.toast(mActivity, "画作删除失败！");
							} else {
								hideWaitDialog();
								mActivity.finish();
								UiUtils.toast(mActivity, "画作删除成功！");
								HashMap<String , Object> map = new HashMap<>();
								map.put("delete_pid", pid);
								UiUtils.sendReceiver(mActivity,AppConfig.APP_DELETE_PAINTER, map);
							}
						}
					});
				}else {
					hideWaitDialog();
					UiUtils.toast(mActivity, "画作删除失败！");
				}
			}
		});
		}

	@Override
	public void onClickFlagButton() {
	}

	@Override
	public Map<String, String> getShareInfo() {
		Map<String, String> map = null;
		if (resp != null && resp.data != null) {
			map = new HashMap<String, String>();
			map.put("nickname", resp.data.nickname);
			map.put("pictureUrl", pictureUrl);
			map.put("title", "");
		}
		return map;
	}

	@Override
	public boolean getBitmap() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UiUtils.destroyReceiver(mActivity, reloadDetailReciver);
	}
}
