/*
 * Shows one painting with its picture, author avatar, title, time, like count and liked-user
 * avatars in a list header, above a paged comment list that the base list fragment manages.
 * onCreate reads the painting id and flags from the launching intent. requestList(0) resets the
 * comment cursor and fetches the detail. On success that stores resp, fills the header and calls
 * requestList(1) to load comments page by page using lastId and lastTime. A reload broadcast swaps
 * in a new painting id and repeats the cycle. Text and single-image comments go through the base
 * class's doPost.
 */
package com.jalnorix.mengju.fragment.detail;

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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.adapter.CommentAdapter;
import com.jalnorix.mengju.base.BaseHaveHeaderListFfragment;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.PaintDetailResponse;
import com.jalnorix.mengju.fragment.paint.PaintZanListFragment;
import com.jalnorix.mengju.input.OnSendClickListener;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.BitmapUtils;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.DisplayUtils;
import com.jalnorix.mengju.util.DownLoaderUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * Also acts as the comment input's listener: send, image-select and flag callbacks arrive through
 * OnSendClickListener.
 */
public class PaintDetailFragment1 extends BaseHaveHeaderListFfragment implements OnSendClickListener {
    @Bind(R.id.comic_bg)
    SimpleDraweeView activeBg;
    @Bind(R.id.comic_user_img)
    SimpleDraweeView user_img;
    @Bind(R.id.tv_paint_title)
    TextView tv_paint_title;
    @Bind(R.id.tv_painter_delete)
    TextView tv_painter_delete;
    @Bind(R.id.tv_paint_time)
    TextView tv_paint_time;
    @Bind(R.id.iv_paint_like)
    ImageView iv_paint_like;
    @Bind(R.id.like_btn)
    Button like_btn;
    @Bind(R.id.ll_like)
    HorizontalScrollView mScroll;
    @Bind(R.id.layout_banners)
    LinearLayout layout_content;
    @Bind(R.id.iv_cover)
    ImageView iv_cover;

    /**
     * Null until the first successful detail request. The click handlers that read resp.data
     * directly depend on that load having finished.
     */
    private PaintDetailResponse resp;
    /**
     * Checked again in onActivityResult to recognise the picture picker's result.
     */
    public final int REQUEST_CODE = 1110;//选择图片请求码
    /**
     * Paging cursor: cid and createTime of the last comment on the previous page. "" and 0 mean
     * start from the newest, and requestList(0) and handleCommentError reset them to that.
     */
    private String lastId = "";
    /**
     * Painting id from the "comic_id" extra; the reload broadcast can replace it.
     */
    private String pid = "";
    /**
     * Defaults to -1 when the extra is absent; handed on to isLike and to the image viewer.
     */
    private int position;
    private CommentAdapter mAdapter;
    private String mCategory;
    private long lastTime = 0;
    private String replyId = "";
    /**
     * Raw picture URL, not the scaled display URL; used for sharing and for the local-file check
     * and download.
     */
    private String pictureUrl;
    /**
     * From the "isAuthor" extra; when true the delete button shows whatever the server reports.
     */
    private boolean isUser;
    private boolean isUserCenter;
    /**
     * Registered at most once and unregistered in onDestroy.
     */
    private BroadcastReceiver reloadDetailReciver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent as the comment type ("1") and as the like type, so comments and likes go to
        // paintings.
        type = 1;//类型区分
        pid = mActivity.getIntent().getStringExtra("comic_id");
        position = mActivity.getIntent().getIntExtra("position", -1);
        mCategory = mActivity.getIntent().getStringExtra("category");
        isUser = mActivity.getIntent().getBooleanExtra("isAuthor", false);
        isUserCenter = mActivity.getIntent().getBooleanExtra("isUserCenter", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the comment
        // input is not covered.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // onCreateView can run again for the same fragment, and the null check stops a second
        // registration for the same broadcast.
        if (reloadDetailReciver == null) initReciver();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initReciver() {
        reloadDetailReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_RELOAD_PAINT_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                String painter_id = intent.getStringExtra("painter_id");
                // Broadcasts with no or empty painter_id are ignored, so the current painting
                // stays shown.
                if (painter_id != null && !"".equals(painter_id)) {
                    mEmptyLayout.setErrorType(2);//加载中
                    pid = painter_id;
                    // Page 0 clears the cursor and fetches the new painting's detail, which then
                    // reloads its comments.
                    requestList(0);
                }
            }
        });
    }


    @Override
    protected View initHeaderView() {
        // Inflated without a parent; the @Bind fields and @OnClick methods become usable only
        // after the bind on the next line.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_header_comic, null);
        ButterKnife.bind(this, headerView);
        // The adapter is created here, so getListAdapter returns null until the header has been
        // built.
        mAdapter = new CommentAdapter(mActivity, 1);
        mListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView listView, View view, int position, long id) {
                // A tap on a comment row goes to the base class's reply handling with that row and
                // its position.
                hanleReply(view, position, false);
            }
        });
        return headerView;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return mAdapter;
    }

    @OnClick(R.id.like_btn)
    public void showLikesDialog() {
        // Avoids opening an empty dialog: with no likers only a toast appears, otherwise the
        // dialog lists the likers of resp.data.oid.
        if (resp.data.likedUsers == null || resp.data.likedUsers.size() == 0) {
            UiUtils.toast(mActivity, "暂无点赞！");
        } else {
            PaintZanListFragment fragment = new PaintZanListFragment(resp.data.oid);
            fragment.show(getActivity().getSupportFragmentManager(), "paint_detail_dialog");
        }
    }

    @OnClick(R.id.comic_user_img)
    public void goPainterCenter() {
        // When this screen was opened from a user centre, finishing returns there instead of
        // opening another profile on top.
        if (isUserCenter) {
            mActivity.finish();
        } else {
            UiUtils.showUserInfo2Param(mActivity, 13, resp.data.uid, false);
        }
    }

    @OnClick(R.id.iv_paint_like)
    public void isLiked() {
        // Logged-out users are sent to login and the like state is left unchanged.
        if (MyApplication.getInstance().isLogin())
            handleLike();
        else
            startActivity(new Intent(mActivity, LoginActivity.class));
    }

    //点赞
    private void handleLike() {
        // Updates the count on screen before the request. For example, liked with 5 likes shows
        // "+4", not liked shows "+6"; isLike then sends the toggle using the current isliked.
        if (1 == isliked) {
            resp.data.setLikedNum(resp.data.likedNum - 1);
            like_btn.setText("+" + resp.data.likedNum);
        } else {
            resp.data.setLikedNum(resp.data.likedNum + 1);
            like_btn.setText("+" + resp.data.likedNum);
        }
        isLike(isliked, iv_paint_like, pid, type, position, mCategory);
    }

    @Override
    protected void requestDetailData() {
        MainFactory.getInstance().getPaintDetail(pid, new retrofit.Callback<PaintDetailResponse>() {
            @Override
            public void success(PaintDetailResponse paintDetailResponse, Response response) {
                // A reply counts only when it is non-null, has code 1 and has data. Anything else
                // shows the error layout without touching resp.
                if (paintDetailResponse != null && 1 == paintDetailResponse.code && paintDetailResponse.data != null) {
                    mState = 1;
                    mAdapter.setState(1);
                    // The comment request is asynchronous, so resp and the header are set before
                    // its callback can arrive.
                    requestList(1);
                    resp = paintDetailResponse;
                    setActivityContent(paintDetailResponse);
                } else {
                    mEmptyLayout.setErrorType(3);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mEmptyLayout.setErrorType(1);
            }
        });
    }

    @Override
    public void requestList(int page) {
        // Page 0 means a full reload: reset cursor and paging, then fetch the detail, which chains
        // to requestList(1). Any other page number loads the next comment page from the cursor.
        if (page == 0) {
            lastId = "";
            lastTime = 0;
            setCurrrentPage();
            requestDetailData();
        } else {
            // All arguments are sent as strings, so the first page goes out with lastId "" and
            // lastTime "0".
            MainFactory.getInstance().getComment("" + type, pid, "" + lastId, "" + lastTime, new retrofit.Callback<ActDetailComResponse>() {
                @Override
                public void success(ActDetailComResponse commentResponse, Response response) {
                    if (commentResponse != null && commentResponse.data != null && 1 == commentResponse.code) {
                        // The cursor moves only when a page has more than one comment. For a page
                        // of 20 it becomes the 20th comment's cid and createTime; with 0 or 1
                        // comments the old values stay.
                        if (commentResponse.data.size() > 1) {
                            lastId = commentResponse.data.get(commentResponse.data.size() - 1).cid;
                            lastTime = commentResponse.data.get(commentResponse.data.size() - 1).createTime;
                        }
                        executeOnLoadDataSuccess(commentResponse.data);
                    } else {
                        executeOnLoadDataError();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    executeOnLoadDataError();
                }
            });
        }
    }

    protected void setActivityContent(PaintDetailResponse response) {
        // The delete button shows when the intent flagged the author or the server's author field
        // is 1.
        int isAuthor = response.data.author;
        //是否显示删除按钮
        if (isUser || 1 == isAuthor) {
            tv_painter_delete.setVisibility(View.VISIBLE);
        } else {
            tv_painter_delete.setVisibility(View.GONE);
        }
        activeBg.setAspectRatio(StringUtils.getAspectRatio(response.data.picture));//根据图片的相对长宽显示
        // The cast assumes a DetailActivity host. Any exception, a failed cast included, is
        // swallowed so that the rest of the header still renders.
        try {
            if (response.data != null && response.data.nickname != null)
                ((DetailActivity) getActivity()).setFragmentTitle(response.data.nickname);//设置动态详情标题
        } catch (Exception e) {

        }
        pictureUrl = response.data.picture;
        // URLs that already contain either marker are passed through getScaleUrl. All others get
        // the front-cover cut from cutPhoto before display.
        if (response.data.picture.contains("imageMogr2") || response.data.picture.contains("imageView2")) {
            String url = StringUtils.getScaleUrl(response.data.picture);
            FrescoHelper.displayImageview(activeBg, url, false, 0.0f);
        } else {
            FrescoHelper.displayImageview(activeBg, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, response.data.picture), false, 0.0f);
        }
        FrescoHelper.displayImage2Cir(user_img, response.data.avatar, true);//图片加载工具 加载头像
        tv_paint_title.setText(response.data.content);
        // The + "" turns a null content into the text "null" before setPainterTitle formats the
        // title view.
        StringUtils.setPainterTitle(tv_paint_title, response.data.content + "");//设置标题

        tv_paint_time.setText(StringUtils.getCalTime(DateUtil.formatYMDHMSDate(response.data.createTime)));//画画的创建时间
        like_btn.setText("+" + response.data.likedNum);//点赞个数
        // The liked state is kept in the base field that handleLike and isLike read. The server
        // value picks the red or gray icon.
        isliked = response.data.liked;
        if (1 == isliked) {
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
        } else {
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
        }
        // Cleared first so that a reload does not add a second set of avatars.
        if (layout_content.getChildCount() > 0) {
            layout_content.removeAllViews();
        }
        //点赞的用户头像
        if (response.data.likedUsers == null || response.data.likedUsers.size() == 0) {
            mScroll.setVisibility(View.GONE);
        } else {
            // Walks the list backwards, so [A, B, C] is shown left to right as C, B, A.
            for (int i = response.data.likedUsers.size() - 1; i >= 0; i--) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.comicer_user_image, null);
                SimpleDraweeView sUserImg = (SimpleDraweeView) view.findViewById(R.id.top_img);
                String imgUrl = response.data.likedUsers.get(i).avatar;
                FrescoHelper.displayImage2Cir(sUserImg, imgUrl, true);

                view.setTag(Integer.valueOf(response.data.likedUsers.get(i).id));
                layout_content.addView(view);
                // The params are read only after addView. The view was inflated without a parent,
                // and it gets LinearLayout params only once layout_content adds it. Each avatar is
                // 30dp square; the 7 left margin is in raw pixels.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.width = DisplayUtils.dip2px(mActivity, 30);
                params.height = DisplayUtils.dip2px(mActivity, 30);
                params.setMargins(7, 0, 0, 0);
                view.setLayoutParams(params);
            }
        }
    }

    @OnClick(R.id.comic_bg)
    public void showImgDetail() {
        Intent intent = new Intent(mActivity, ImagePagerActivity.class);
        // The viewer gets a one-element array holding the scaled picture URL. It also gets this
        // screen's position and has download turned off.
        String[] urls = new String[]{StringUtils.getScaleUrl(resp.data.picture)};
        Logger.d("position=" + position);
        intent.putExtra("images", urls);
        intent.putExtra("position", position);
        intent.putExtra("isDownload", false);
        intent.putExtra("title", "");
        intent.putExtra("id", 1);
        startActivity(intent);
    }

    @Override
    public void onClickSendButton(Editable str) {
        // Empty input and a detail that has not loaded yet both get the same empty-comment toast
        // and nothing is posted.
        if (str == null || "".equals(str.toString()) || str.length() == 0 || resp == null) {
            UiUtils.toast(mActivity, "评论内容不能为空！");
            return;
        }
        if (MyApplication.getInstance().isLogin()) {
            super.doPost(str.toString(), "", pid, false);
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }


    @Override
    public void onSelectImg() {
        if (resp == null) {
            UiUtils.toast(mActivity, "正在加载数据中");
            return;
        }
        if (MyApplication.getInstance().isLogin()) {
            // The keyboard and emoji panel are closed before the picker opens, and maxSize limits
            // it to one picture.
            UiUtils.hideSoftInput(mActivity, mActivity.getCurrentFocus());
            mActivity.emojiFragment.clean();
            Intent intent = new Intent(getActivity(), SelectPictureActivity.class);
            intent.putExtra("maxSize", 1);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == mActivity.RESULT_OK && resultCode == mActivity.RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // The wait dialog goes up before the data is checked, so each early exit below
                // must hide it.
                showWaitDialog("正在提交数据中");
                if (data != null) {
                    String[] pics = data.getStringArrayExtra("pics");
                    if (pics == null || pics.length == 0) {
                        hideWaitDialog();
                        return;
                    }
                    // Only the first returned picture is used; it is posted with placeholder text
                    // after the base class's stored comment id is cleared.
                    String url = pics[0];
                    super.clearCommentId();
                    super.doPost("[图片]", url, pid, false);
                } else {
                    UiUtils.toast(mActivity, "选择图片出错，请重试！");
                    hideWaitDialog();
                }
            }
        }
    }

    @Override
    public void onClickFlagButton() {

    }

    @OnClick(R.id.tv_painter_delete)
    public void deletePainter() {
        super.handleDeleteDialog(0, pid);
    }

    @Override
    protected void handleCommentError() {
        lastId = "";
        lastTime = 0;
        setCurrrentPage();
        requestList(1);
    }

    @Override
    public Map<String, String> getShareInfo() {
        // Returns null until the detail has loaded; otherwise it returns the author line, the raw
        // picture URL and an empty title.
        Map<String, String> map = null;
        if (resp != null && resp.data != null) {
            map = new HashMap<String, String>();
            map.put("nickname", "分享画作来自画师：" + resp.data.nickname);
            map.put("pictureUrl", pictureUrl);
            map.put("title", "");
            return map;
        }
        return null;
    }

    //合并bitmap
    private Bitmap createBitmap(Bitmap topBtp, Bitmap btnBtp) {
        Bitmap allBtp = null;
        if (topBtp != null && btnBtp != null) {
            int topWid = topBtp.getWidth();
            int topHig = topBtp.getHeight();
            int btnWid = btnBtp.getWidth();
            int btnhig = btnBtp.getHeight();
            if (topBtp.getHeight() > 2000) {
                int totalWid = topWid;
                Matrix matrix = new Matrix();
                float scale = (float) topWid / (float) btnWid;
                matrix.postScale(scale, scale);
                Bitmap btnScaleBtp = Bitmap.createBitmap(btnBtp, 0, 0, btnWid, btnhig, matrix, true);
                int totalHig = topHig + btnScaleBtp.getHeight();
                allBtp = Bitmap.createBitmap(totalWid, totalHig, Bitmap.Config.RGB_565);
                Logger.d("totalWid=" + totalWid + "totalHig=" + totalHig);
                Canvas cv = new Canvas(allBtp);
                cv.drawBitmap(topBtp, 0, 0, null);
                cv.drawBitmap(btnScaleBtp, 0, topHig, null);
                cv.save(Canvas.ALL_SAVE_FLAG);
                cv.restore();
                recycleBitmap(btnScaleBtp);
            } else {
                int totalWid = btnWid;
                Matrix matrix = new Matrix();
                float scale = (float) totalWid / (float) topWid;
                matrix.postScale(scale, scale);
                Bitmap topScaleBtn = Bitmap.createBitmap(topBtp, 0, 0, topWid, topHig, matrix, true);

                int totalHig = btnhig + topScaleBtn.getHeight();
                allBtp = Bitmap.createBitmap(totalWid, totalHig, Bitmap.Config.RGB_565);
                Logger.d("totalHig=" + totalHig + "totalWid=" + totalWid);
                Canvas cv = new Canvas(allBtp);
                cv.drawBitmap(topScaleBtn, 0, 0, null);
                cv.drawBitmap(btnBtp, 0, topScaleBtn.getHeight(), null);
                cv.save(Canvas.ALL_SAVE_FLAG);
                cv.restore();
                recycleBitmap(topScaleBtn);
            }
        } else {
            Logger.d("src == null");
            allBtp = null;
        }

        return allBtp;
    }

    //获取底部图片
    private Bitmap getBottomBitmap() {
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_share, null);
        SimpleDraweeView img_user = (SimpleDraweeView) headerView.findViewById(R.id.img_user);
        TextView comic_name = (TextView) headerView.findViewById(R.id.comic_name);
        TextView comic_title = (TextView) headerView.findViewById(R.id.comic_title);
        FrescoHelper.displayImage2Cir(img_user, resp.data.avatar, true);
        comic_title.setText(resp.data.content);
        comic_name.setText(resp.data.nickname);
        int name_height = getFontHeight(DisplayUtils.sp2px(getActivity(), 18));
        int title_height = getFontHeight(DisplayUtils.sp2px(getActivity(), 16));//标题高度
        int bottom_height = getFontHeight(DisplayUtils.sp2px(getActivity(), 14));
        // Font heights for one 18sp name line, two 16sp title lines and one 14sp line, plus fixed
        // padding. With heights 50, 44 and 39 that gives 50 + 88 + 39 + 146 = 323 px.
        int viewHight = name_height + title_height * 2 + bottom_height + 96 + 50;
        Logger.d("name_height=" + name_height + "image_height=");
        Logger.d("title_height=" + title_height + "bottom_height" + bottom_height + "viewHight" + viewHight);
        return BitmapUtils.getViewBitmap(headerView, (int) StringUtils.getScreenWidth(), viewHight);
    }

    @Override
    public boolean getBitmap() {
        if (BitmapUtils.isLocalHaveFile(pictureUrl, mActivity)) {
            return true;
        } else {
            new Thread(new MyRunnable()).start();
            return false;
        }
    }

    /**
     * Inner class, so run reads pictureUrl at the moment the thread runs.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            DownLoaderUtils.startDownLoad(BitmapUtils.getPath(), pictureUrl, false);
        }
    }

    //根据字体大小获取字高
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative, so descent - top is the full line height. For example, top -20.3 and
        // descent 5.1 give 25.4, rounded up to 26, plus 2 gives 28.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.destroyReceiver(mActivity, reloadDetailReciver);
    }

    /**
     * Skips null and already-recycled bitmaps, then requests a garbage collection.
     */
    private void recycleBitmap(Bitmap btp) {
        if (btp != null && !btp.isRecycled()) {
            btp.recycle();
        }
        System.gc();
    }
}
