/*
 * Shows one daily post as a list header above its paged comments, and lets the user like, report,
 * delete, share and comment on it. onCreate reads the post id and flags from the hosting
 * DetailActivity's intent. requestList(0) resets the comment cursor and fetches the detail; its
 * first successful result fills the header through setActivityContent and then asks for the first
 * comment page. Later pages use the last loaded comment's cid and createTime as a cursor. A
 * broadcast registered in onCreateView swaps pid and reloads everything, and onDestroy unregisters
 * it.
 */
package com.jalnorix.mengju.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.base.BaseHaveHeaderListFfragment;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.AddCommentResponse;
import com.jalnorix.mengju.connector.response.PaintDetailResponse;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.MyCommentFix;
import com.jalnorix.mengju.entity.UserInfo;
import com.jalnorix.mengju.input.OnSendClickListener;
import com.jalnorix.mengju.util.BitmapUtils;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.DisplayUtils;
import com.jalnorix.mengju.util.DownLoaderUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class DailyDetailFragment extends BaseHaveHeaderListFfragment implements OnSendClickListener {
    @InjectView(R.id.comic_bg)
    SimpleDraweeView activeBg;
    @InjectView(R.id.comic_user_img)
    SimpleDraweeView user_img;
    @InjectView(R.id.tv_name)
    TextView tv_name;
    @InjectView(R.id.tv_painter_report)
    TextView tv_painter_report;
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

    /**
     * Cast in onCreate, so the fragment must be hosted by a DetailActivity or onCreate throws
     * ClassCastException.
     */
    private DetailActivity mActivity;
    private ActCommentAdapter mAdapter;
    /**
     * Latest successful detail response, null until one arrives; goPainterCenter,
     * onClickSendButton and getShareInfo check it before use.
     */
    private PaintDetailResponse resp;

    /**
     * Passed unchanged both to the like request and to addComment.
     */
    private int type = 3;
    /**
     * Together with lastTime, forms the comment paging cursor; both are reset to empty and 0 on a
     * full reload.
     */
    private String lastId = "";
    private String pid = "";
    private long lastTime = 0;
    /**
     * Makes sure the first comment page is requested once per reload; it is cleared by
     * requestList(0) and set on the first good detail result.
     */
    private boolean commentsRequested;
    private boolean isUser;
    /**
     * When true, tapping the avatar closes the activity instead of opening the painter's page.
     */
    private boolean isUserCenter;
    private int position;
    private String mCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (DetailActivity) getActivity();
        this.pid = mActivity.getIntent().getStringExtra("comic_id");
        // Defaults to -1 when the caller supplied no position; the value is forwarded to the like
        // request.
        this.position = mActivity.getIntent().getIntExtra("position", -1);
        this.mCategory = mActivity.getIntent().getStringExtra("category");
        this.isUser = mActivity.getIntent().getBooleanExtra("isAuthor", false);
        this.isUserCenter = mActivity.getIntent().getBooleanExtra("isUserCenter",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window for the keyboard so the comment input stays visible,
        // and STATE_HIDDEN keeps the keyboard closed on entry.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initReciver();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    private BroadcastReceiver reloadDetailReciver;
    private void initReciver(){
    	reloadDetailReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_RELOAD_DAILY_BROADCAST, new BroadcastReceiverCallback(){
			@Override
			public void receiver(Context context, Intent intent) {
				String daily_id = intent.getStringExtra("daily_id");
				// A missing or empty id leaves the current post on screen.
				if(daily_id == null || "".equals(daily_id))
					return;
				mEmptyLayout.setErrorType(2);
				pid = daily_id;
				// Page 0 clears the cursor and refetches the detail, which in turn reloads the
				// comments for the new pid.
				requestList(0);
			}
        });
    }

    @Override// 加载Header布局
    protected View initHeaderView() {
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_header_daily, null);
        // Binding must happen here, before setActivityContent touches any header field.
        ButterKnife.inject(this, headerView);
        // mAdapter stays null until this runs, so getListAdapter returns null before the header is
        // built.
        mAdapter = new ActCommentAdapter(mActivity, 1);
        return headerView;
    }

    @OnClick(R.id.comic_user_img)
    public void goPainterCenter(){
    	if(isUserCenter){
    		mActivity.finish();
    	}else 
    		if (resp != null && resp.data != null) UiUtils.showDailyUser(mActivity, 19, resp.data.uid);//传id过去
    }
    
    @OnClick(R.id.iv_paint_like)
    public void isLiked() {
        if (MyApplication.getInstance().isLogin()) {
            Logger.d("isLiked().click");
            handleLike();
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    private void handleLike() {
    	Logger.d("super类中的isliked"+isliked);
        // Assumes resp has loaded. Example: likedNum 5 with isliked 0 shows +6, and with isliked 1
        // shows +4. The count changes locally before the request, and isLike receives the state as
        // it was before the tap.
        if (1 == isliked) {
            resp.data.setLikedNum(resp.data.likedNum - 1);
            like_btn.setText("+" + resp.data.likedNum);
        } else {
            resp.data.setLikedNum(resp.data.likedNum + 1);
            like_btn.setText("+" + resp.data.likedNum);
        }
        //请求喜欢网络
        isLike(isliked, iv_paint_like, pid, type, position, mCategory);
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override// 请求Header的数据
    protected void requestDetailData() {
        HttpClient.getInstance().getDailyDetail(pid, new CacheCallback<PaintDetailResponse>() {
            @Override
            public void result(PaintDetailResponse response, boolean isCacheData) {
                // Only code 1 with data counts as success; anything else puts the empty layout
                // into its error state.
                if (response != null && 1 == response.code && response.data != null) {
                	BaseFragment.mState = 1;
					mAdapter.setState(1);
					// If result is delivered again for the same reload, this guard stops a second
					// first-page comment request.
					if (!commentsRequested) {
						commentsRequested = true;
						requestList(1);
					}
                    resp = response;
                    setActivityContent(response);
                } else {
                    mEmptyLayout.setErrorType(3);
                }
            }
        });
    }

    //请求网络数据
    @Override
    public void requestList(int page) {
        // Page 0 means a full reload of detail and comments; the comment list itself starts at
        // page 1.
        if (page == 0) {
            lastId = "";
            lastTime = 0;
            commentsRequested = false;
            super.setCurrrentPage();
            requestDetailData();
        } else {
            // Every page after the first continues from lastId and lastTime; the 3 is passed
            // through as-is.
            HttpClient.getInstance().getDailyCommentDetail(pid, lastId, lastTime, 3, callback);
        }
    }

    CacheCallback<ActDetailComResponse> callback = new CacheCallback<ActDetailComResponse>() {
        @Override
        public void result(ActDetailComResponse response, boolean isCacheData) {
            if (response != null && response.data != null && 1 == response.code) {
                // The cursor moves only when a page has more than one comment; with zero or one
                // item, the previous lastId and lastTime are kept for the next request.
                if (response.data.size() > 1) {
                    lastId = response.data.get(response.data.size() - 1).cid;
                    lastTime = response.data.get(response.data.size() - 1).createTime;
                }
                executeOnLoadDataSuccess(response.data);
            } else {
                executeOnLoadDataError();
            }
        }
    };

    protected void setActivityContent(PaintDetailResponse response) {
        int isAuthor = response.data.author;
        // Delete shows when the intent said the viewer is the author, or when the server marks
        // author as 1.
        if (!isUser && 1 != isAuthor) {
            tv_painter_delete.setVisibility(View.GONE);
        } else {
            tv_painter_delete.setVisibility(View.VISIBLE);
        }
        activeBg.setAspectRatio(StringUtils.getAspectRatio(response.data.picture));
        pictureUrl = response.data.picture;
        // URLs that already carry imageMogr2 or imageView2 processing are rescaled by getScaleUrl;
        // any other URL is cut to the front-cover form.
        if (response.data.picture.contains("imageMogr2") || response.data.picture.contains("imageView2")) {
            String url = StringUtils.getScaleUrl(response.data.picture);
            FrescoHelper.displayImageview(activeBg, url, null, mActivity.getResources(), false, 0.0f);
        } else
            FrescoHelper.displayImageview(activeBg, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, response.data.picture),null, mActivity.getResources(), false, 0.0f);
        FrescoHelper.displayImage2Cir(user_img, response.data.avatar,null,mActivity.getResources(),true);
        tv_paint_title.setText(response.data.content);
        tv_name.setText(response.data.nickname);
        // setDailyTitle runs after setText, so its formatting is what stays on screen.
        StringUtils.setDailyTitle(tv_paint_title, response.data.content + "");
        tv_paint_time.setText(StringUtils.getDailyCalTime(DateUtil.formatYMDHMSDate(response.data.createTime)));//获取创建的时间
        like_btn.setText("+" + response.data.likedNum);
        // isliked is a superclass field, read later by handleLike.
        isliked = response.data.liked;
        if (1 == isliked) {
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
        } else {
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
        }
        // Clearing first keeps a reload from appending a second row of avatars.
        if (layout_content.getChildCount() > 0)
            layout_content.removeAllViews();
        if (response.data.likedUsers != null && response.data.likedUsers.size() != 0){
	        mScroll.setVisibility(View.VISIBLE);
	        // Iterates from the end, so likedUsers [A, B, C] show as C, B, A from left to right.
	        for (int i = response.data.likedUsers.size()-1; i >= 0; i--) {
	            View view = LayoutInflater.from(mActivity).inflate(R.layout.comicer_user_image, null);
	            SimpleDraweeView sUserImg = (SimpleDraweeView) view.findViewById(R.id.top_img);
	            String imgUrl = response.data.likedUsers.get(i).avatar;
	            FrescoHelper.displayImage2Cir(sUserImg, imgUrl, null, mActivity.getResources(), true);
	            // Each avatar view carries its liker's id as its tag.
	            view.setTag(response.data.likedUsers.get(i).id);
	            layout_content.addView(view);
	            // addView gives the parentless inflated view default LinearLayout.LayoutParams
	            // from layout_content, which makes this cast hold. Each avatar becomes a 30dp
	            // square with a left margin of 7 raw pixels.
	            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
	            params.width = DisplayUtils.dip2px(mActivity, 30);
	            params.height = DisplayUtils.dip2px(mActivity, 30);
	            params.setMargins(7, 0, 0, 0);
	            view.setLayoutParams(params);
	        }
        }else
        	mScroll.setVisibility(View.GONE);
    }

    private String pictureUrl;
    // 发表评论的回调
    @Override
    public void onClickSendButton(Editable str) {
        // Also rejects sending before the detail has loaded, showing the same empty-content toast.
        if (str == null || "".equals(str.toString()) || str.length() == 0 || resp == null) {
            UiUtils.toast(mActivity, "评论内容不能为空！");
            return;
        } else if (MyApplication.getInstance().isLogin()) {
            doPost(str.toString());
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    @Override
    public void onClickFlagButton() {

    }

    /**
     * Runs two chained requests: an atk token is fetched first, and only a successful one lets
     * addComment run. The wait dialog is hidden on the failure path and when addComment answers.
     */
    private void doPost(final String content) {
        final UserInfo user = MyApplication.getInstance().getLoginUser();
        showWaitDialog("评论中...");
        HttpClient.getInstance().getAtk(new Callback<AtkInfo>(){
            @Override
            public void result(AtkInfo response) {
            	if (response != null && 1 == response.code ) {
            		// 日常编号，评论字符串，atk，类型---回调
                    HttpClient.getInstance().addComment(pid, content,response.atk, type, new Callback<AddCommentResponse>() {
                        @Override
                        public void result(AddCommentResponse resp) {
                            hideWaitDialog();
                            if (resp != null && resp.code == 1 ) {
                                UiUtils.toast(mActivity, "评论成功！！");
                                // Builds the new comment from the logged-in user's avatar and
                                // nickname plus the server's createTime, floor, status and cid,
                                // and inserts it at index 0 so it shows at the top without a
                                // reload.
                                MyCommentFix mcf = new MyCommentFix(user.avatar, content, resp.data.createTime,
                                user.nickname, resp.data.floor, resp.data.status, resp.data.cid,1);
                            // 将用户评包装为MyCommentFix对象
                                mAdapter.setState(2);
                                mAdapter.addItem(0, mcf);
                                // Clears the input in the activity's emoji fragment after a
                                // successful post.
                                mActivity.emojiFragment.clean();
                            } else {
                                UiUtils.toast(mActivity, "评论失败！");
                            }
                        }
                    });
	            } else {
	                hideWaitDialog();
	                UiUtils.toast(mActivity, "网络连接失败！");
	            }
            }
        });
        
    }
    
    @OnClick(R.id.tv_painter_report)
    protected void reportDaily(){
    	// Passes 1 and the current pid to the superclass report dialog; the delete handler below
    	// does the same for deletion.
    	super.handleReportDialog(1, pid);
    }
    
    @OnClick(R.id.tv_painter_delete)
    public void handleDeleteDaily(){
    	super.handleDeleteDialog(1, pid);
    }

	@Override
	public Map<String, String> getShareInfo() {
		// Returns null until a detail has loaded. Otherwise it returns the prefixed nickname, the
		// picture URL saved by the last setActivityContent, and an empty title.
		if(resp == null || resp.data == null)
			return null;
    	Map<String, String> content = new HashMap<String, String>();
    	content.put("nickname", "分享日常来自：" + resp.data.nickname);
    	content.put("pictureUrl", pictureUrl);
    	content.put("title", "");
    	return content;
	}

	@Override
	public boolean getBitmap() {
		// Returns true only when the picture is already stored locally. Otherwise it starts a
		// download on a new thread and returns false at once, so the caller must check again
		// later.
		if(BitmapUtils.isLocalHaveFile(pictureUrl, mActivity)){
			Logger.d("isLocalHaveFile");
			//本地已有此图
			return true;
		}
		Logger.d("Thread++++++++++++++++++");
		new Thread(new MyRunnable()).start();
		return false;
	}
	
	class MyRunnable implements Runnable{
		@Override
		public void run() {
			DownLoaderUtils.startDownLoad(BitmapUtils.getPath(), pictureUrl, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initReciver.
		UiUtils.destroyReceiver(mActivity, reloadDetailReciver);
	}

}
