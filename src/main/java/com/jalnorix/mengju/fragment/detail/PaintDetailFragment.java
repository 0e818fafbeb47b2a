/*
 * Shows one painting with its like state, liked-user avatars and a paged comment list, and lets
 * the user like, comment with text or a picture, delete, and share it. onCreate reads the painting
 * id and flags from the host intent; initHeaderView inflates and binds the header. requestList(0)
 * clears the comment cursor and fetches the detail. A valid detail is stored in resp, drawn by
 * setActivityContent, and starts comment paging with requestList(1). A broadcast carrying another
 * painting id swaps pid and reruns that chain. Most click handlers do nothing, or toast, while
 * resp is still null.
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
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import com.jalnorix.mengju.widget.EmptyLayout;

public class PaintDetailFragment extends BaseHaveHeaderListFfragment implements OnSendClickListener {

    /**
     * Tags the picture-picker launch in onSelectImg so onActivityResult can tell its result apart.
     */
    public final int REQUEST_CODE = 1110;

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

    @Bind(R.id.ll_content)
    LinearLayout ll_content;

    private CommentAdapter mAdapter;

    /**
     * Comment paging cursor: id and create time of the last comment loaded. requestList(0) and
     * handleCommentError restore "" and 0 before loading from the first page again.
     */
    private String lastId = "";
    private String pid = "";
    private String mCategory;
    private long lastTime = 0;
    private String replyId = "";
    private int position;
    private PaintDetailResponse resp;       //画作详解回应
    /**
     * Comes from the "isAuthor" extra; when true the delete button shows even if the server's
     * author flag is not 1.
     */
    private boolean isUser;
    /**
     * Raw picture URL saved by setActivityContent and reused by the share map and the share
     * bitmap.
     */
    private String pictureUrl;

    @Bind(R.id.iv_cover)
    ImageView iv_cover;

    private BroadcastReceiver reloadDetailReciver;

    /**
     * When true, tapping the avatar closes this screen instead of opening the painter's page.
     */
    private boolean isUserCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed to isLike and, as the string "1", to the comment request.
        type = 1;
        // position defaults to -1 when the caller passes none; it is forwarded to isLike, and a
        // switch to another painting sets it back to -1.
        pid = mActivity.getIntent().getStringExtra("comic_id");
        position = mActivity.getIntent().getIntExtra("position", -1);
        mCategory = mActivity.getIntent().getStringExtra("category");
        isUser = mActivity.getIntent().getBooleanExtra("isAuthor", false);
        isUserCenter = mActivity.getIntent().getBooleanExtra("isUserCenter", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window when the keyboard opens so the comment input stays
        // visible; STATE_HIDDEN keeps the keyboard closed on entry.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Registered once here and removed in onDestroy.
        if (reloadDetailReciver == null) initReciver();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initReciver() {
        reloadDetailReciver = UiUtils.registerReceiver(mActivity, AppConfig.APP_RELOAD_PAINT_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                // A null or empty painter_id is ignored; otherwise the screen shows loading,
                // switches to the new painting and reloads detail then comments through
                // requestList(0).
                String painter_id = intent.getStringExtra("painter_id");
                if (painter_id != null && !"".equals(painter_id)) {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    pid = painter_id;
                    position = -1;
                    requestList(0);
                }
            }
        });
    }

    @Override
    protected View initHeaderView() {
        // Inflated without a parent; the @Bind fields are set by the next line, so they are usable
        // only after initHeaderView has run.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_header_comic, null);
        ButterKnife.bind(this, headerView);
        // mAdapter is created here, so getListAdapter returns null before the header is built.
        mAdapter = new CommentAdapter(mActivity, 1);
        mListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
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
        // Does nothing before the detail loads, toasts when nobody has liked yet, otherwise opens
        // the liked-users dialog for the painting's oid.
        if (resp == null) return;
        if (resp.data.likedUsers == null || resp.data.likedUsers.size() == 0) {
            UiUtils.toast(mActivity, "暂无点赞！");
        } else {
            PaintZanListFragment fragment = new PaintZanListFragment(resp.data.oid);
            fragment.show(getActivity().getSupportFragmentManager(), "paint_detail_dialog");
        }
    }

    @OnClick(R.id.comic_user_img)
    public void goPainterCenter() {
        if (isUserCenter) {
            mActivity.finish();
        } else if (resp != null) {
            UiUtils.showUserInfo2Param(mActivity, 13, resp.data.uid, false);
        }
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
        // Updates the count before the request: with isliked 1 a count of 5 shows "+4", otherwise
        // it shows "+6". isLike then receives the state from before the tap.
        if (resp == null) return;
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
        resp.data.setLikedNum(resp.data.likedNum - count);
        like_btn.setText("+" + resp.data.likedNum);
    }

    @Override
    protected void requestDetailData() {
        MainFactory.getInstance().getPaintDetail(pid, new Callback<PaintDetailResponse>() {
            @Override
            public void success(PaintDetailResponse paintDetailResponse, Response response) {
                if (paintDetailResponse == null || 1 != paintDetailResponse.code || paintDetailResponse.data == null) {
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                } else {
                    // Comment paging starts only after a valid detail, beginning at page 1 with
                    // the cursor cleared by requestList(0).
                    mState = 1;
                    mAdapter.setState(BaseListAdapter.STATE_LOAD_MORE);
                    requestList(1);
                    resp = paintDetailResponse;
                    setActivityContent(paintDetailResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }

        });
    }

    @Override
    public void requestList(int page) {
        // page 0 reloads the detail itself, any other page loads the next comments
        if (page == 0) {
            lastId = "";
            lastTime = 0;
            super.setCurrrentPage();
            requestDetailData();
        } else {
            // Numbers are sent as strings: on the first page lastId is "" and lastTime is "0".
            MainFactory.getInstance().getComment(type + "", pid, lastId + "", lastTime + "", new Callback<ActDetailComResponse>() {
                @Override
                public void success(ActDetailComResponse commentResponse, Response response) {
                    if (commentResponse != null && commentResponse.data != null && 1 == commentResponse.code) {
                        if (commentResponse.data.size() > 0) {
                            // The cursor moves to the last comment whenever a page holds any;
                            // with none, the next request sends the same lastId and lastTime.
                            lastId = commentResponse.data.get(commentResponse.data.size() - 1).cid;
                            lastTime = commentResponse.data.get(commentResponse.data.size() - 1).createTime;
                        }
                        // An empty page still goes to executeOnLoadDataSuccess and leaves the
                        // cursor unchanged.
                        executeOnLoadDataSuccess(commentResponse.data);

                    } else {
                        // A body with a code other than 1 or no data is handled like a network
                        // failure.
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
        // Called from requestDetailData only after response.data was checked non-null.
        int isAuthor = response.data.author;
        //若当前是作者身份则动态显示删除按钮
        if (isUser || 1 == isAuthor) {
            tv_painter_delete.setVisibility(View.VISIBLE);
        } else {
            tv_painter_delete.setVisibility(View.GONE);
        }
        // Fresco derives the view height from its width and this ratio, so the picture's space is
        // reserved before the image arrives.
        activeBg.setAspectRatio(StringUtils.getAspectRatio(response.data.picture));
        // The cast throws when the host is not a DetailActivity; the catch leaves the title
        // unchanged in that case.
        try {
            if (response.data != null && response.data.nickname != null) {
                ((DetailActivity) getActivity()).setFragmentTitle(response.data.nickname);
            }
        } catch (Exception e) {
        }
        pictureUrl = response.data.picture;
        // URLs that already carry "imageMogr2" or "imageView2" parameters go through getScaleUrl;
        // all other URLs are cut with the front-cover setting.
        if (response.data.picture.contains("imageMogr2") || response.data.picture.contains("imageView2")) {
            String url = StringUtils.getScaleUrl(response.data.picture);
            FrescoHelper.displayImageview(activeBg, url, false, 0);
        } else {
            FrescoHelper.displayImageview(activeBg, UiUtils.cutPhoto(UiUtils.CutPhotoType.TYPE_FRONTCOVER, response.data.picture), false, 0);
        }

        FrescoHelper.displayImage2Cir(user_img, response.data.avatar, true);
        tv_paint_title.setText(response.data.content);
        StringUtils.setPainterTitle(tv_paint_title, response.data.content + "");
        tv_paint_time.setText(StringUtils.getCalTime(DateUtil.formatYMDHMSDate(response.data.createTime)));
        like_btn.setText("+" + response.data.likedNum);
        // Keeps the server's like state for handleLike to choose a direction: 1 shows the red
        // icon, any other value the gray one.
        isliked = response.data.liked;
        if (1 == isliked) {
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
        } else {
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
        }
        // Clears the avatars from an earlier load so a reload after the broadcast does not append
        // them a second time.
        if (ll_content.getChildCount() > 0) {
            ll_content.removeAllViews();
        }

        if (response.data.likedUsers == null || response.data.likedUsers.size() == 0) {
            ll_content.setVisibility(View.GONE);
        } else {
            ll_content.setVisibility(View.VISIBLE);
            // Walks the list backwards, so users A, B, C appear as C, B, A; each avatar is 30dp
            // square with a 7dp left margin.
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

    @OnClick(R.id.comic_bg)
    public void showImgDetail() {
        // Before the detail loads a tap does nothing; afterwards the full view gets the
        // getScaleUrl form of the picture.
        if (resp == null) return;
        String url = StringUtils.getScaleUrl(resp.data.picture);
        UiUtils.show1PictureDetail(mActivity, url);
    }

    @Override
    public void onClickSendButton(Editable text) {
        // Empty text and a not-yet-loaded detail give the same toast; login is checked only after
        // the text passes.
        if (text == null || "".equals(text.toString()) || text.length() == 0 || resp == null) {
            UiUtils.toast(mActivity, "评论内容不能为空！");
        } else {
            if (MyApplication.getInstance().isLogin()) {
                // Posts a text-only comment: the image URL argument is empty.
                super.doPost(text.toString(), "", pid, false);
            } else {
                startActivity(new Intent(mActivity, LoginActivity.class));
            }
        }
    }

    @Override
    public void onSelectImg() {
        // Hides the keyboard and clears the emoji panel before opening the picker; maxSize 1
        // limits the choice to one picture.
        if (resp == null) {
            UiUtils.toast(mActivity, "正在加载数据中");
            return;
        }
        if (MyApplication.getInstance().isLogin()) {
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
        if (resultCode == Activity.RESULT_OK && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // The wait dialog opens before the result is checked, so each early exit below
                // closes it.
                showWaitDialog("正在提交数据中");
                if (data != null) {
                    String[] pics = data.getStringArrayExtra("pics");
                    if (pics == null || pics.length == 0) {
                        hideWaitDialog();
                        return;
                    }
                    // Only the first picture is used; the comment id is cleared first, then it is
                    // posted with the text "[图片]" and the picture URL.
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

    @OnClick(R.id.tv_painter_delete)
    public void deletePainter() {
        super.handleDeleteDialog(0, pid);
    }

    @Override
    protected void handleCommentError() {
        lastId = "";
        lastTime = 0;
        super.setCurrrentPage();
        requestList(1);
    }

    @Override
    public void onClickFlagButton() {
    }

    @Override
    public Map<String, String> getShareInfo() {
        Map<String, String> map = null;
        if (resp != null && resp.data != null) {
            map = new HashMap<String, String>();
            map.put("nickname", "分享画作来自画师：" + resp.data.nickname);
            map.put("pictureUrl", pictureUrl);
            map.put("title", "");
        }
        return map;
    }

    ScrollView scrollView;

    /**
     * Builds the share layout off-screen from resp, so resp must be loaded first. Its height is
     * two title lines plus the name and bottom lines plus 146 pixels: font heights of 21, 24 and
     * 19 give 21*2+24+19+146 = 231.
     */
    private void getBottomBitmap() {
        scrollView = (ScrollView) LayoutInflater.from(mActivity).inflate(R.layout.fragment_share, null);
        SimpleDraweeView img_user = (SimpleDraweeView) scrollView.findViewById(R.id.img_user);
        SimpleDraweeView img_bg = (SimpleDraweeView) scrollView.findViewById(R.id.comic_img);
        TextView comic_name = (TextView) scrollView.findViewById(R.id.comic_name);
        TextView comic_title = (TextView) scrollView.findViewById(R.id.comic_title);

        FrescoHelper.displayImage2Cir(img_user, resp.data.avatar, true);
        img_bg.setAspectRatio(StringUtils.getAspectRatio(pictureUrl));
        String url = StringUtils.getScaleUrl(pictureUrl);
        FrescoHelper.displayImageview(img_bg, url, false, 0);
        comic_title.setText(resp.data.content);
        comic_name.setText(resp.data.nickname);

        int name_height = getFontHeight(DisplayUtils.sp2px(getActivity(), 18));
        int title_height = getFontHeight(DisplayUtils.sp2px(getActivity(), 16));
        int bottom_height = getFontHeight(DisplayUtils.sp2px(getActivity(), 14));
        int viewHight = title_height * 2 + name_height + bottom_height + 96 + 50;
        BitmapUtils.getViewBitmap(scrollView, (int) StringUtils.getScreenWidth(), viewHight);
    }

    @Override
    public Bitmap getBitmap() {
        // Rebuilds the share layout on every call, then renders that layout into the returned
        // bitmap.
        getBottomBitmap();
        return BitmapUtils.getBitmapByView(scrollView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.destroyReceiver(mActivity, reloadDetailReciver);
    }
}
