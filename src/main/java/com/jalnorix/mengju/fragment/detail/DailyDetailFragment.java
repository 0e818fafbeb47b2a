/*
 * Shows one daily post, with the picture, author, title, time, like count and liked-user avatars
 * in the header and a paged comment list below. requestList(0) resets the comment cursor and calls
 * requestDetailData. When the detail arrives, that call stores resp, fills the header through
 * setActivityContent and requests comment page 1. Each later page is fetched with the last
 * comment's id and time as the cursor. The like, picture, send, image-picker and share-info paths
 * check resp first and return, prompt or yield null while it is still null. A broadcast receiver
 * registered in onCreateView can switch the screen to another post id and reload from page 0, and
 * onDestroy unregisters it.
 */
package com.jalnorix.mengju.fragment.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.adapter.CommentAdapter;
import com.jalnorix.mengju.base.BaseHaveHeaderListFfragment;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.PaintDetailResponse;
import com.jalnorix.mengju.input.OnSendClickListener;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.BitmapUtils;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.DisplayUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import com.jalnorix.mengju.widget.EmptyLayout;

public class DailyDetailFragment extends BaseHaveHeaderListFfragment implements OnSendClickListener {

    /**
     * Read from the launching intent and only passed on to isLike along with the like state.
     */
    private String mCategory;
    /**
     * Registered at most once, in onCreateView, and released in onDestroy.
     */
    private BroadcastReceiver reloadDetailReciver;
    /**
     * Raw picture address of the loaded post, reset on every setActivityContent call. The share
     * map and the share image both read it.
     */
    private String pictureUrl;
    @Bind(R.id.comic_bg)
    SimpleDraweeView activeBg;
    @Bind(R.id.comic_user_img)
    SimpleDraweeView user_img;
    @Bind(R.id.tv_name)
    TextView tv_name;
    @Bind(R.id.tv_painter_report)
    TextView tv_painter_report;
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
    @Bind(R.id.ll_content)
    LinearLayout ll_content;
    /**
     * Rebuilt from the fragment_share layout on each getBitmap call. It is not part of the header.
     */
    ScrollView scrollView;

    /**
     * onActivityResult posts an image comment only for results that carry this code.
     */
    public final int REQUEST_CODE = 160;
    private CommentAdapter mAdapter;
    /**
     * lastId and lastTime together form the comment cursor. Empty and 0 ask for the first
     * comments, and each non-empty page moves them to its last comment's cid and createTime.
     */
    private String lastId = "";
    /**
     * Id of the shown post, taken from the comic_id extra and replaced when a reload broadcast
     * names another post. The detail, comment, like, post, report and delete calls all send it.
     */
    private String pid = "";
    private long lastTime = 0;
    /**
     * Last successful detail response, null until the first one arrives. A reload broadcast does
     * not clear it, so the previous post stays usable until the new detail replaces it.
     */
    private PaintDetailResponse resp;
    /**
     * When true, tapping the avatar finishes the screen instead of opening the author's page.
     */
    private boolean isUserCenter;
    /**
     * When true, the delete action is shown even if the server's author flag is not 1.
     */
    private boolean isUser;

    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type is inherited. This screen sends 3 with comment requests and like calls.
        type = 3;
        pid = mActivity.getIntent().getStringExtra("comic_id");
        // Falls back to -1 when the launching intent has no position; a switch to another post
        // sets it back to -1.
        position = mActivity.getIntent().getIntExtra("position", -1);
        mCategory = mActivity.getIntent().getStringExtra("category");
        isUser = mActivity.getIntent().getBooleanExtra("isAuthor", false);
        isUserCenter = mActivity.getIntent().getBooleanExtra("isUserCenter", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resizing for the keyboard keeps the comment input above it, and the screen opens with
        // the keyboard hidden.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The receiver field outlives view recreation, so this check stops a new view from
        // registering a second receiver.
        if (reloadDetailReciver == null) {
            initReciver();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initReciver() {
        reloadDetailReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_RELOAD_DAILY_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                // Only a non-empty daily_id has any effect; a missing or empty id leaves the
                // screen as it is.
                String daily_id = intent.getStringExtra("daily_id");
                if (daily_id != null && !"".equals(daily_id)) {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    pid = daily_id;
                    // A switched post no longer matches the list entry it was opened from, so the
                    // position handed to isLike drops back to -1.
                    position = -1;
                    requestList(0);
                }
            }
        });

    }

    @Override
    protected View initHeaderView() {
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_header_daily, null);
        // The header fields are filled only from this point on, and setActivityContent writes into
        // them.
        ButterKnife.bind(this, headerView);
        mListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // Tapping a comment row goes to the inherited reply handling, with false as the
                // third argument.
                hanleReply(view, position, false);
            }
        });

        // The adapter is created together with the header, so getListAdapter returns null until
        // initHeaderView has run.
        mAdapter = new CommentAdapter(mActivity, 1);
        return headerView;
    }

    @Override
    protected void handleCommentError() {
        lastId = "";
        lastTime = 0;
        super.setCurrrentPage();
        requestList(1);
    }

    @OnClick(R.id.comic_user_img)
    public void goPainterCenter() {
        // When opened from the user center, finishing returns there instead of stacking another
        // user page. The other branch waits for resp to be loaded.
        if (isUserCenter) {
            mActivity.finish();
        } else if (resp != null) {
            UiUtils.showDailyUser(mActivity, 19, resp.data.uid);
        }

    }

    @OnClick(R.id.iv_paint_like)
    public void isLiked() {
        // A logged-out user is sent to the login screen, and nothing is toggled until they come
        // back and tap again.
        if (MyApplication.getInstance().isLogin()) {
            Logger.d("isLiked().click");
            handleLike();
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    @OnClick(R.id.comic_bg)
    public void showImgDetail() {
        // Does nothing until resp is loaded.
        if (resp == null) return;
        // The full-screen viewer gets the getScaleUrl form of the picture address.
        String url = StringUtils.getScaleUrl(resp.data.picture);

        UiUtils.show1PictureDetail(mActivity, url);
    }

    /**
     * Changes the shown count before isLike is called. If isliked is 1 the tap removes a like, so
     * +12 becomes +11; any other value adds one, so +12 becomes +13.
     */
    private void handleLike() {
        if (resp == null) return;
        Logger.d("super类中的isliked" + isliked);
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
    protected void handleLikeError(int count) {
        // Takes count off the shown total. For example, +13 with count 1 goes back to +12.
        resp.data.setLikedNum(resp.data.likedNum - count);
        like_btn.setText("+" + resp.data.likedNum);
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    protected void requestDetailData() {
        MainFactory.getInstance().getDailyDetail(pid, new Callback<PaintDetailResponse>() {
            @Override
            public void success(PaintDetailResponse paintDetailResponse, Response response) {
                // The detail counts as loaded only when code is 1 and data is present; anything
                // else shows the no-data state. Comments page 1 is requested first, and then resp
                // is stored and the header is filled.
                if (paintDetailResponse != null && 1 == paintDetailResponse.code && null != paintDetailResponse.data) {
                    mState = 1;
                    mAdapter.setState(BaseListAdapter.STATE_LOAD_MORE);
                    requestList(1);
                    resp = paintDetailResponse;
                    setActivityContent(paintDetailResponse);
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        });
    }

    @Override
    public void requestList(final int page) {
        // Page 0 means a full reload: reset the cursor and the base paging, then fetch the detail,
        // which in turn requests page 1. Any other page number fetches comments after the cursor;
        // the page number itself is not sent.
        if (page == 0) {
            lastId = "";
            lastTime = 0;
            super.setCurrrentPage();
            requestDetailData();
        } else {
            // type and lastTime are sent as strings, with "" and "0" for a fresh start.
            MainFactory.getInstance().getComment("" + type, pid, "" + lastId, "" + lastTime, new Callback<ActDetailComResponse>() {
                @Override
                public void success(ActDetailComResponse commentResponse, Response response) {

                    if (null == commentResponse || null == commentResponse.data || 1 != commentResponse.code) {
                        executeOnLoadDataError();
                    } else {
                        // An empty page leaves the cursor unchanged but is still passed to
                        // executeOnLoadDataSuccess.
                        if (commentResponse.data.size() > 0) {
                            lastId = commentResponse.data.get(commentResponse.data.size() - 1).cid;
                            lastTime = commentResponse.data.get(commentResponse.data.size() - 1).createTime;
                        }
                        executeOnLoadDataSuccess(commentResponse.data);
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
        int isAuthor = response.data.author;
        // The delete action is hidden again when neither flag holds, which matters after a reload
        // switches to another author's post.
        if (isUser || 1 == isAuthor) {
            tv_painter_delete.setVisibility(View.VISIBLE);
        } else {
            tv_painter_delete.setVisibility(View.GONE);
        }
        activeBg.setAspectRatio(StringUtils.getAspectRatio(response.data.picture));
        pictureUrl = response.data.picture;

        // Addresses containing either marker go through getScaleUrl. All others pass through
        // cutPhoto with the front-cover type.
        if (response.data.picture.contains("imageMogr2") || response.data.picture.contains("imageView2")) {
            String url = StringUtils.getScaleUrl(response.data.picture);

            FrescoHelper.displayImageview(activeBg, url, false, 0f);
        } else {
            FrescoHelper.displayImageview(activeBg, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, response.data.picture), false, 0f);
        }

        FrescoHelper.displayImage2Cir(user_img, response.data.avatar, true);
        tv_paint_title.setText(response.data.content);
        tv_name.setText(response.data.nickname);
        StringUtils.setDailyTitle(tv_paint_title,"" + response.data.content);
        tv_paint_time.setText(StringUtils.getDailyCalTime(DateUtil.formatYMDHMSDate(response.data.createTime)));
        like_btn.setText("+" + response.data.likedNum);
        // Storing the inherited isliked here is what lets handleLike choose whether to add or
        // remove a like.
        isliked = response.data.liked;
        if (1 == isliked) {
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
        } else {
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
        }
        //添加到LinearLayout中的View
        if (ll_content.getChildCount() > 0) {
            ll_content.removeAllViews();
        }
        if (null == response.data.likedUsers || 0 == response.data.likedUsers.size()) {
            ll_content.setVisibility(View.GONE);
        } else {
            ll_content.setVisibility(View.VISIBLE);
            // The loop runs backwards, so the last liked user is added first, at the left. Each
            // avatar is 30dp square with a 7dp left margin.
            for (int i = response.data.likedUsers.size() - 1; i >= 0; i--) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.comicer_user_image, null);
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.top_img);
                String imgUrl = response.data.likedUsers.get(i).avatar;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.Dp2Px(30), UiUtils.Dp2Px(30));
                params.setMargins(UiUtils.Dp2Px(7), 0, 0, 0);
                imageView.setLayoutParams(params);
                FrescoHelper.displayImage2Cir(imageView, imgUrl, true);
                ll_content.addView(view);
            }
        }
    }

    @Override
    public void onClickSendButton(Editable str) {
        // The post must also be loaded, so an unloaded post shows the same empty-content toast as
        // empty text.
        if (str != null && !"".equals(str.toString()) && 0 != str.length() && resp != null) {
            if (MyApplication.getInstance().isLogin()) {
                super.doPost(str.toString(), "", pid, false);
            } else {
                startActivity(new Intent(mActivity, LoginActivity.class));
            }
        } else {
            UiUtils.toast(mActivity, "评论内容不能为空！");
        }
    }

    @Override
    public void onSelectImg() {
        if (null == resp) {
            UiUtils.toast(mActivity, "正在加载数据中");
            return;
        }
        if (MyApplication.getInstance().isLogin()) {
            UiUtils.hideSoftInput(mActivity, mActivity.getCurrentFocus());
            // The emoji panel is cleared and the keyboard hidden before the picker opens.
            mActivity.emojiFragment.clean();
            Intent intent = new Intent(getActivity(), SelectPictureActivity.class);
            // The picker is limited to one picture, and only pics[0] is used below.
            intent.putExtra("maxSize", 1);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
                // The wait dialog opens before the data is checked. Each early exit below hides
                // it, while the posting path leaves it open here.
                showWaitDialog("正在提交数据中");
                if (null != data) {
                    String[] pics = data.getStringArrayExtra("pics");
                    if (null == pics || 0 == pics.length) {
                        hideWaitDialog();
                        return;

                    }
                    String url = pics[0];
                    // Any stored comment id is cleared first, and then the text [图片] is posted
                    // with the first picked address.
                    super.clearCommentId();
                    super.doPost("[图片]", url, pid, false);
                } else {

                    UiUtils.toast(mActivity, "选择图片出错，请重试！");
                    hideWaitDialog();
                }
            }
        }
    }

    @OnClick(R.id.tv_painter_report)
    protected void reportDaily() {
        super.handleReportDialog(1, pid);
    }

    @OnClick(R.id.tv_painter_delete)
    public void handleDeleteDaily() {
        super.handleDeleteDialog(1, pid);
    }

    @Override
    public void onClickFlagButton() {
    }

    @Override
    public Map<String, String> getShareInfo() {
        // Returns null while no detail is loaded. Otherwise the map carries the prefixed nickname,
        // the raw picture address and an empty title.
        Map<String, String> map = null;
        if (null != resp && null != resp.data) {
            map = new HashMap<>();
            map.put("nickname", "分享日常来自：" + resp.data.nickname);
            map.put("pictureUrl", pictureUrl);
            map.put("title", "");
        }
        return map;
    }

    //分享截屏 拿到scrollView视图中
    @Override
    public Bitmap getBitmap() {
        // Builds a separate share layout from resp and pictureUrl and returns its bitmap. This
        // reads resp.data directly, so a loaded post is needed.
        getBottomBitmap();
        return BitmapUtils.getBitmapByView(scrollView);
    }

    private void getBottomBitmap() {
        scrollView = (ScrollView) LayoutInflater.from(mActivity).inflate(R.layout.fragment_share, null);
        SimpleDraweeView img_user = (SimpleDraweeView) scrollView.findViewById(R.id.img_user);
        SimpleDraweeView img_bg = (SimpleDraweeView) scrollView.findViewById(R.id.comic_img);
        TextView comic_name = (TextView) scrollView.findViewById(R.id.comic_name);
        TextView comic_title = (TextView) scrollView.findViewById(R.id.comic_title);
        String url = resp.data.avatar;
        FrescoHelper.displayImage2Cir(img_user, url, true);
        img_bg.setAspectRatio(StringUtils.getAspectRatio(pictureUrl));
        url=StringUtils.getScaleUrl(pictureUrl);
        FrescoHelper.displayImageview(img_bg, url, false, 0f);
        comic_title.setText(resp.data.content);
        comic_name.setText(resp.data.nickname);
        // The height adds a name line, two title lines and a bottom line at 18, 16 and 14 sp, plus
        // 96 and 50 pixels. Font heights of 48, 43 and 38 give 48 + 86 + 38 + 146 = 318.
        int name_height = getFontHeight(DisplayUtils.sp2px(getActivity(), 18));
        int title_height = getFontHeight(DisplayUtils.sp2px(getActivity(), 16));
        int bottom_height = getFontHeight(DisplayUtils.sp2px(getActivity(), 14));
        int viewHight = (int) (name_height + title_height * 2 + bottom_height + 96 + 50);
        // Lays the share view out at the full screen width and the computed height.
        BitmapUtils.getViewBitmap(scrollView, (int) StringUtils.getScreenWidth(), viewHight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the reload receiver together with the fragment, so a broadcast arriving
        // later cannot reach it.
        UiUtils.destroyReceiver(mActivity, reloadDetailReciver);
    }
}
