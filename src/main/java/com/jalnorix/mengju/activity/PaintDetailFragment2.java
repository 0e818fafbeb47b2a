/*
 * Shows one painting's detail: a header with the image, author, time, like state and liked-user
 * avatars, followed by a paged comment list. onCreate reads the painting id and flags from the
 * host DetailActivity's intent. requestList(0) reloads the detail, and a successful detail
 * response then starts the comment paging through requestList(1), which carries a lastId/lastTime
 * cursor. The cached response resp is shared by the like, liked-users dialog, share and
 * comment-posting paths, and each of them does nothing or warns until it is set. A broadcast
 * receiver can switch the fragment to another painting id and reload it. Helpers also join two
 * bitmaps vertically and fetch the picture in the background for sharing.
 */
package com.jalnorix.mengju.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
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
import com.jalnorix.mengju.fragment.paint.PaintZanListFragment;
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

/**
 * The base class calls initHeaderView before the list needs its adapter. getListAdapter returns
 * the adapter that initHeaderView creates, so it is null before that call.
 */
public class PaintDetailFragment2 extends BaseHaveHeaderListFfragment implements OnSendClickListener {
    /**
     * The comment type sent with every comment page request. It is separate from the mutable type
     * field, which is used for the adapter, likes and posting.
     */
    private static final int TYPE = 1;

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
    @InjectView(R.id.iv_cover)
    ImageView iv_cover;


    private ActCommentAdapter mAdapter;
    private DetailActivity mActivity;
    private String mCategory;
    private int type = 1;
    private int position;
    private String pid = "";
    private String lastId = "";
    private long lastTime = 0;
    private PaintDetailResponse resp;
    private boolean isUser;
    private boolean isUserCenter;
    private BroadcastReceiver reloadDetailReciver;
    private String pictureUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is always a DetailActivity, and the cast fails otherwise. position
        // falls back to -1 when the extra is absent, and the booleans fall back to false.
        mActivity = (DetailActivity) getActivity();
        pid = mActivity.getIntent().getStringExtra("comic_id");
        position = mActivity.getIntent().getIntExtra("position", -1);
        mCategory = mActivity.getIntent().getStringExtra("category");
        isUser = mActivity.getIntent().getBooleanExtra("isAuthor", false);
        isUserCenter = mActivity.getIntent().getBooleanExtra("isUserCenter", false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and lets the window resize when the keyboard opens,
        // so the comment input stays visible.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The receiver is registered on the first view creation and unregistered in onDestroy.
        if (reloadDetailReciver == null) {
            initReciver();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initReciver() {
        //接收画作重新加载的广播
        reloadDetailReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_RELOAD_PAINT_BROADCAST, new BroadcastReceiverCallback(){
            @Override
            public void receiver(Context context, Intent intent) {
                // Broadcasts with a null or empty painter_id are ignored. Otherwise the fragment
                // switches its painting id and reloads from page 0, which fetches the new detail
                // and then its comments.
                String painter_id = intent.getStringExtra("painter_id");
                if (painter_id != null && !"".equals(painter_id)) {
                    mEmptyLayout.setErrorType(2);
                    PaintDetailFragment2.this.pid = painter_id;
                    requestList(0);
                }
            }
        });
    }

    @Override
    protected View initHeaderView() {
        // ButterKnife.inject must run before the header fields are used. Creating the adapter here
        // ties its lifetime to the header view.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_header_comic, null);
        ButterKnife.inject(this,headerView);
        mAdapter = new ActCommentAdapter(mActivity, type);
        return headerView;
    }
    @Override
    protected boolean getIsPull() {
        // Pull to refresh is turned off for this list.
        return false;
    }
    @Override
    public BaseListAdapter getListAdapter() {
        return mAdapter;
    }

    @OnClick(R.id.like_btn)
    public void showLikesDialog() {
        if (resp == null) {
            return;
        }
        // An empty or missing liked-users list only shows a toast. Otherwise a dialog opens for
        // the painting's oid.
        if (resp.data.likedUsers == null || resp.data.likedUsers.size() == 0) {
            UiUtils.toast(mActivity,"暂无点赞！");
            return;
        }
        PaintZanListFragment f = new PaintZanListFragment(resp.data.oid);
        f.show(getActivity().getSupportFragmentManager(), "paint_detail_dialog");
    }
    @OnClick(R.id.comic_user_img)
    public void goPainterCenter() {
        // When the screen was opened from a user center, the avatar closes the activity instead of
        // opening another user page.
        if (isUserCenter) {
            mActivity.finish();
            return;
        }
        if (resp == null) {
            return;
        }
        UiUtils.showUserInfo2Param(mActivity, 13, resp.data.uid, false);
    }
    @OnClick(R.id.iv_paint_like)
    public void isLiked() {
        if (MyApplication.getInstance().isLogin()) {
            handleLike();
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }
    private void handleLike() {
        if (resp == null) {
            return;
        }
        // Updates the count right away before the like request is sent. For example, with likedNum
        // 5 and isliked 1, the count drops to 4 and the button reads "+4". With isliked 0 it rises
        // to 6. The icon and isliked are handled by the base class's isLike call.
        if (1 == isliked) { // 取消点赞
            resp.data.setLikedNum(resp.data.likedNum - 1);
            like_btn.setText("+" + resp.data.likedNum);
        } else {    // 点赞
            resp.data.setLikedNum(resp.data.likedNum + 1);
            like_btn.setText("+" + resp.data.likedNum);
        }
        isLike(isliked, iv_paint_like, pid, type, position, mCategory);
    }
    @Override
    protected void requestDetailData() {
        HttpClient.getInstance().getDetail(pid, new CacheCallback<PaintDetailResponse>() {
            @Override
            public void result(PaintDetailResponse response, boolean isCacheData) {
                // On success, the fragment is marked loaded and the first comment page is
                // requested before the header is filled. A null response, a code other than 1 or
                // missing data all set the empty layout's error type to 3.
                if (response != null && 1 == response.code && response.data!=null) {
                    mState = 1;
                    mAdapter.setState(1);
                    requestList(1);
                    resp = response;
                    setActivityContent(response);
                } else {
                    mEmptyLayout.setErrorType(3);
                }
            }
        });
    }
    @Override
    public void requestList(int pageIndex) {
        // Page 0 clears the comment cursor id and refetches the detail, which in turn requests
        // page 1. lastTime is not reset here. Any other page index fetches comments after the
        // current lastId/lastTime cursor.
        if (pageIndex == 0) {
            lastId = "";
            super.setCurrrentPage();
            requestDetailData();
        } else {
            HttpClient.getInstance().getCommentDetail(pid, lastId, lastTime, TYPE, callback);
        }
    }
    @Override
    protected int getPaintSize() {
        // Returns a fixed value of 10 to the base class.
        return 10;
    }
    CacheCallback<ActDetailComResponse> callback = new CacheCallback<ActDetailComResponse>() {
        @Override
        public void result(ActDetailComResponse response, boolean isCacheData) {
            if (response != null && response.data != null && 1 == response.code) {
                // The cursor only moves when a page holds at least two items, taking the last
                // item's cid and createTime. With one or zero items, the old cursor is kept.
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
    /**
     * 设置头部详情内容
     *
     * @param response
     */
    protected void setActivityContent(PaintDetailResponse response) {

        // The delete link is shown if the intent marked the user as author or if the server's
        // author field equals 1.
        int isAuthor = response.data.author;
        if (isUser || 1 == isAuthor) {
            tv_painter_delete.setVisibility(View.VISIBLE);
        } else {
            tv_painter_delete.setVisibility(View.GONE);
        }
        activeBg.setAspectRatio(StringUtils.getAspectRatio(response.data.picture));
        try {
            if (response.data != null && response.data.nickname != null) {
                ((DetailActivity) getActivity()).setFragmentTitle(response.data.nickname);
            }
        } catch (Exception e) {
        }
        pictureUrl = response.data.picture;
        // URLs that already carry imageMogr2 or imageView2 processing are passed through
        // getScaleUrl. All others go through cutPhoto with the front-cover type.
        if (response.data.picture.contains("imageMogr2") || response.data.picture.contains("imageView2")) {
            String url= StringUtils.getScaleUrl(response.data.picture);
            FrescoHelper.displayImageview(activeBg, url,null,mActivity.getResources(), false,0);
        } else {
            FrescoHelper.displayImageview(activeBg, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, response.data.picture), null, mActivity.getResources(), false, 0);
        }
        FrescoHelper.displayImage2Cir(user_img, response.data.avatar, null, getResources(), true);
        tv_paint_title.setText(response.data.content);
        StringUtils.setPainterTitle(tv_paint_title, "" + response.data.content);
        tv_paint_time.setText(StringUtils.getCalTime(DateUtil.formatYMDHMSDate(response.data.createTime)));
        like_btn.setText("+" + response.data.likedNum);
        // Stores the server's like state, which handleLike reads later to decide between liking
        // and unliking.
        isliked = response.data.liked;
        if (1 == isliked) {
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
        } else {
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
        }
        // Clears avatars from an earlier load, so a reload does not add them twice.
        if (layout_content.getChildCount()>0) {
            layout_content.removeAllViews();
        }
        // With no liked users, the avatar strip is hidden and the method returns early.
        if (response.data.likedUsers==null ||response.data.likedUsers.size()==0) {
            mScroll.setVisibility(View.GONE);
            return;
        }
        // Goes backwards, so the last user in the list becomes the leftmost avatar. Each avatar is
        // tagged with the user's id.
        for (int i = response.data.likedUsers.size()-1 ; i >= 0; i--) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.comicer_user_image,null);
            SimpleDraweeView sUserImg =(SimpleDraweeView)view.findViewById(R.id.top_img);
            String imgUrl = response.data.likedUsers.get(i).avatar;
            FrescoHelper.displayImage2Cir(sUserImg, imgUrl, null, getResources(), true);
            view.setTag(response.data.likedUsers.get(i).id);
            layout_content.addView(view);
            // The layout params exist only after addView, which is why the size is set afterwards.
            // Each avatar is a 30dp square with a left margin of 7 raw pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = DisplayUtils.dip2px(mActivity, 30);
            params.height = DisplayUtils.dip2px(mActivity, 30);
            params.setMargins(7,0,0,0);
            view.setLayoutParams(params);
        }
    }

    @Override
    public void onClickSendButton(Editable editable) {
        // A detail that has not loaded yet gets the same empty-content toast as empty input. A
        // user who is not logged in is sent to LoginActivity and the text is left in place.
        if (null == editable || "".equals(editable.toString()) || 0 == editable.length() || resp == null) {
            UiUtils.toast(mActivity, "评论内容不能为空！");
            return;
        }
        if (MyApplication.getInstance().isLogin()) {
            doPost(editable.toString());
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }

    }
    private void doPost(final String content) {
        // The user is read before the requests start, so the new comment shows that user's avatar
        // and nickname.
        final UserInfo user = MyApplication.getInstance().getLoginUser();
        showWaitDialog("评论中...");
        // Posting takes two requests: first an atk value is fetched, then it is passed to
        // addComment. The wait dialog is hidden in both the outer failure branch and the inner
        // result.
        HttpClient.getInstance().getAtk(new Callback<AtkInfo>() {
            @Override
            public void result(AtkInfo response) {
                if (response != null && 1==response.code) {
                    HttpClient.getInstance().addComment(pid, content, response.atk, type, new Callback<AddCommentResponse>() {
                        @Override
                        public void result(AddCommentResponse resp) {
                            hideWaitDialog();
                            if (resp != null && resp.code == 1) {
                                UiUtils.toast(mActivity, "评论成功！！");
                                // The posted comment is built from the server's createTime, floor,
                                // status and cid and placed first in the list. The input box is
                                // then cleared.
                                MyCommentFix mcf = new MyCommentFix(user.avatar, content, resp.data.createTime, user.nickname, resp.data.floor, resp.data.status,resp.data.cid,type);
                                mAdapter.setState(2);
                                mAdapter.addItem(0, mcf);
                                mActivity.emojiFragment.getEditText().setText(null);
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

    @Override
    public void onClickFlagButton() {

    }

    @OnClick(R.id.tv_painter_delete)
    public void deletePainter() {
        // Passes 0 and the current painting id to the base class's delete dialog.
        super.handleDeleteDialog(0, pid);
    }

    @Override
    public Map<String, String> getShareInfo() {
        // Returns null until a detail with data has loaded. pictureUrl is the raw picture URL, not
        // the scaled one used for display.
        Map<String, String> maps = null;
        if (resp != null && resp.data != null) {
            maps = new HashMap<String, String>();
            maps.put("nickname",new StringBuffer().append("分享画作来自画师：").append(resp.data.nickname).toString());
            maps.put("pictureUrl",pictureUrl);
            maps.put("title","");
        }
        return maps;
    }

    //将两张图上下拼接生成一张新图，并返回
    private Bitmap createBitmap(Bitmap topBtp, Bitmap btnBtp) {
        Bitmap allBtp = null;
        //当有一张图为空时 不生成新图片
        if (topBtp == null || btnBtp == null) {
            Logger.d("src == null");
            return null;
        } else {
            int topWid = topBtp.getWidth();
            int topHig = topBtp.getHeight();
            int btnWid = btnBtp.getWidth();
            int btnhig = btnBtp.getHeight();
            int totalWid,totalHig;
            //顶部图过高时缩放底部图，否则缩放顶部图
            if (topBtp.getHeight()>2000) {
                totalWid = topWid;
                Matrix matrix = new Matrix();
                float scale = (float) totalWid / btnWid;
                matrix.postScale(scale, scale);
                Bitmap btnScaleBtp = Bitmap.createBitmap(btnBtp, 0, 0, btnWid, btnhig, matrix, true);
                totalHig = topHig + btnScaleBtp.getHeight();
                allBtp = Bitmap.createBitmap(totalWid, totalHig, Bitmap.Config.RGB_565);
                Logger.d("totalWid="+totalWid+"totalHig="+totalHig);
                Canvas cv = new Canvas(allBtp);
                cv.drawBitmap(topBtp, 0, 0, null);
                cv.drawBitmap(btnScaleBtp, 0,topHig, null);
                cv.save(Canvas.ALL_SAVE_FLAG);
                cv.restore();
                // The scaled copy is only needed while drawing, so it is freed once it has been
                // drawn.
                recycleBitmap(btnScaleBtp);
            } else {
                totalWid = btnWid;
                Matrix matrix = new Matrix();
                float scale = (float) totalWid / topWid;
                matrix.postScale(scale, scale);
                Bitmap topScaleBtn = Bitmap.createBitmap(topBtp, 0, 0, topWid, topHig, matrix, true);
                totalHig = btnhig + topScaleBtn.getHeight();
                allBtp = Bitmap.createBitmap(totalWid, totalHig, Bitmap.Config.RGB_565);
                Logger.d("totalHig="+totalHig+"totalWid="+totalWid);
                Canvas cv = new Canvas(allBtp);
                cv.drawBitmap(topScaleBtn, 0, 0, null);
                cv.drawBitmap(btnBtp, 0,topScaleBtn.getHeight(), null);
                cv.save(Canvas.ALL_SAVE_FLAG);
                cv.restore();
                recycleBitmap(topScaleBtn);
            }
            return allBtp;
        }
    }
    //生成分享页的底部图片
    private Bitmap getBottomBitmap() {
        // Reads resp.data, so it must only run after a detail has loaded.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_share, null);
        SimpleDraweeView img_user=(SimpleDraweeView)headerView.findViewById(R.id.img_user);
        TextView comic_name=(TextView)headerView.findViewById(R.id.comic_name);
        TextView comic_title=(TextView)headerView.findViewById(R.id.comic_title);
        FrescoHelper.displayImage2Cir(img_user,resp.data.avatar,null,mActivity.getResources(),true);
        comic_title.setText(resp.data.content);
        comic_name.setText(resp.data.nickname);
        int name_height=getFontHeight(DisplayUtils.sp2px(getActivity(), 18));
        int title_height=getFontHeight(DisplayUtils.sp2px(getActivity(), 16));
        int bottom_height=getFontHeight(DisplayUtils.sp2px(getActivity(), 14));
        // Height in pixels is the name line, two title lines, one 14sp line and 146 px of fixed
        // space. The width is the screen width.
        int viewHight=name_height+title_height*2+bottom_height+96+50;
        Logger.d("name_height="+name_height+"image_height=");
        Logger.d("title_height="+title_height+"bottom_height"+bottom_height+"viewHight"+viewHight);
        Bitmap bitmap=BitmapUtils.getViewBitmap(headerView, (int)StringUtils.getScreenWidth(), viewHight);
        return bitmap;
    }

    //判断是否本地是否已经有图片
    @Override
    public boolean getBitmap() {
        // Returns true only if the picture is already stored locally. Otherwise it starts a
        // background download and returns false right away, so the caller has to check again
        // later.
        boolean result = BitmapUtils.isLocalHaveFile(pictureUrl, mActivity);
        if (result) {
            return true;
        } else {
            new Thread(new MyRunnable()).start();
            return false;
        }
    }
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Runs off the main thread and reads pictureUrl at the moment the thread runs.
            DownLoaderUtils.startDownLoad(BitmapUtils.getPath(),pictureUrl,false);
        }
    }

    public int getFontHeight(float fontSize){
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The height runs from the font's top to its descent, rounded up, plus 2 px. For example,
        // a top of -40.5 and a descent of 10.2 give ceil(50.7) + 2 = 53.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base class's onDestroy.
        UiUtils.destroyReceiver(mActivity, reloadDetailReciver);
    }

    private void recycleBitmap(Bitmap btp) {
        // Skips null or already recycled bitmaps. System.gc is requested in every case.
        if (btp != null && !btp.isRecycled()) {
            btp.recycle();
        }
        System.gc();
    }
}
