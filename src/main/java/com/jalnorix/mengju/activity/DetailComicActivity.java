/*
 * Shows one painting's detail screen for the id passed in the intent. The screen fills a list
 * header with the picture, the author avatar, the caption, the time, the like count and the liker
 * avatars, and pages the comments below it in a ZrcListView. initData sends the detail request and
 * a first-page comment request. The shared comment callback replaces or appends rows depending on
 * whether the lastId/lastTime cursor has been reset, and moves the cursor forward only from
 * network pages. Likes and deletions are announced to other screens by broadcasts, and a reload
 * broadcast can switch the screen to a different painting id.
 */
package com.jalnorix.mengju.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.ActCommentAdapter;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.PaintDetailResponse;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.MyCommentFix;
import com.jalnorix.mengju.entity.PaintLikeList;
import com.jalnorix.mengju.fragment.paint.PaintZanListFragment;
import com.jalnorix.mengju.share.ShareView;
import com.jalnorix.mengju.util.BitmapUtils;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.DisplayUtils;
import com.jalnorix.mengju.util.HTMLUtil;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.TagColorUtil;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.CustomPopupWindow;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for header controls and comment rows; because the header occupies
 * list row 0, comment rows are offset by one.
 */
public class DetailComicActivity extends BaseActivity implements View.OnClickListener, ZrcListView.OnItemClickListener {
    /**
     * Set by MyRunnable on a worker thread; the share branch opens the share panel only when this
     * is already non-null, so a tap before the download finishes shows the wait toast instead.
     */
    private Bitmap bitmap;
    private BroadcastReceiver reloadDetailReciver;// 刷新画作详情的接收者

    public static final String ART_ID_STRING = "activty_aid";

    /**
     * Null until a detail response with code 1 arrives; handleLike and the like-list and avatar
     * click paths return early while it is null.
     */
    private PaintDetailResponse resp;// 数据详情
    /**
     * Load-more trigger that requests the page after the current cursor through the shared
     * callback; because the cursor is no longer empty by then, that page is appended rather than
     * replacing rows.
     */
    ZrcListView.OnStartListener endListener = new ZrcListView.OnStartListener() {
        @Override
        public void onStart() {
            HttpClient.getInstance().getCommentDetail(pid, lastId, lastTime, 1,
                    callback);
        }

    };
    /** 评论详细接口回调 */
    CacheCallback<ActDetailComResponse> callback = new CacheCallback<ActDetailComResponse>() {

        // Marks the refresh as finished before validating, so the list's loading state ends even
        // when the response is null, has no data or has a code other than 1; in those cases a
        // toast is shown and the rows are left untouched.
        @Override
        public void result(ActDetailComResponse response, boolean isCacheData) {
            listView.setRefreshSuccess("加载成功"); // 通知加载成功
            if (response == null || response.data == null
                    || 1 != response.code) {
                UiUtils.toast(DetailComicActivity.this, getResources()
                        .getString(R.string.toast_loading_over));
                return;
            }

            // An empty page stops further load-more, but it still passes through the merge below
            // without changing the rows.
            if (response.data.size() == 0) {
                listView.stopLoadMore();
            }

            // An empty cursor means a first page, because initData resets it; the rows are then
            // replaced. For example, after a reset the first page is loaded with clear plus
            // addAll, and once the cursor holds the last item's cid and createTime, the next page
            // is appended.
            if ("".equals(lastId) || lastTime == 0) {
                paintcommentInfo.clear();
                paintcommentInfo.addAll(response.data);
            } else {
                paintcommentInfo.addAll(response.data);
                listView.setLoadMoreSuccess();
            }

            // Cached pages leave the cursor empty, so the network reply for the same first page
            // also takes the replace branch and overwrites the cached rows instead of duplicating
            // them.
            if (!isCacheData && response.data.size() > 0) {// 如果不是缓存数据
                lastId = response.data.get(response.data.size() - 1).cid;// 设置lastId
                lastTime = response.data.get(response.data.size() - 1).createTime;
            }
            // Refreshes the rows after either the replace branch or the append branch.
            adapter.notifyDataSetChanged();
        }
    };
    private ActCommentAdapter adapter;
    /**
     * Created in onCreate before initView hands it to the adapter; the comment callback then
     * mutates it in place.
     */
    private List<MyCommentFix> paintcommentInfo = null;// 评论数据List
    private ZrcListView listView;
    private ShareView shareView;
    /**
     * List position supplied by the caller, or -1 when absent; it is echoed back in the like
     * broadcast together with mCategory.
     */
    private int position;
    private String pictureUrl;
    private String mCategory;// 绘画类别
    private ImageView iv_paint_like;
    private boolean isUser;// 是否为作者
    private boolean isUserCenter;// 是否从用户中心进入的详情
    private TextView tv_painter_delete;// 画作删除
    /**
     * lastId and lastTime together form the comment paging cursor; "" and 0 mean the next request
     * starts at the first page.
     */
    private String lastId = "";
    private String pid = "";
    private long lastTime = 0;
    private EmptyLayout mEmptyView;
    private CustomPopupWindow mPopupWindow;
    private TextView title;
    private EditText et_commit;

    private RelativeLayout rl_send;

    private HorizontalScrollView mScroll;
    private TextView tv_paint_title, tv_paint_time; // 画作标题 时间
    private Button like_btn;// 点赞列表btn

    private SimpleDraweeView activeBg, user_img;// 背景图，用户图

    private LinearLayout layout_content;// 图片容器
    /**
     * 1 means liked and any other value means not liked; it is seeded from the detail response and
     * toggled locally by handleLike.
     */
    private int isliked = 0;// 是否点过赞

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_comic);
        // getStringExtra returns null when the extra is missing, and this value is used as-is for
        // both requests.
        pid = getIntent().getStringExtra("comic_id");
        position = getIntent().getIntExtra("position", -1);
        mCategory = getIntent().getStringExtra("category");
        isUser = getIntent().getBooleanExtra("isAuthor", false);
        isUserCenter = getIntent().getBooleanExtra("isUserCenter", false);
        isTui = getIntent().getBooleanExtra("isTui", false);

        // Must exist before initView, which passes it to the adapter.
        paintcommentInfo = new ArrayList<MyCommentFix>();
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the comment
        // bar stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initView must run first, because initData's callbacks write into the views it binds.
        initView();
        initData(pid);
        initReciver();
    }

    private void initReciver() {
        // The returned receiver is kept so that onDestroy can unregister it.
        reloadDetailReciver = UiUtils.registerReceiver(this, AppConfig.APP_RELOAD_PAINT_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                String painter_id = intent.getStringExtra("painter_id");
                // Only a non-empty id triggers a reload; the screen then shows that painting and
                // restarts its comments from the first page.
                if (painter_id != null && !"".equals(painter_id)) {
                    pid = painter_id;
                    initData(pid);
                }

            }
        });

    }

    /**
     * Fixed value passed to the ActCommentAdapter constructor.
     */
    private int type = 1;

    private void initData(String pid) {
        // Puts the empty layout into state 2 before the request; the callback then moves it to 1
        // for no response, 4 for code 1, and 3 otherwise.
        mEmptyView.setErrorType(2);
        // 获取画作详情里第一层数据
        HttpClient.getInstance().getDetail(pid,
                new CacheCallback<PaintDetailResponse>() {

                    @Override
                    public void result(PaintDetailResponse response, boolean isCacheData) {
                        if (response == null) {
                            title.setText("画师");
                            mEmptyView.setErrorType(1);
                        } else if (response.code == 1) {
                            // A successful response is stored in resp before the header is filled,
                            // so the click handlers see it from then on.
                            title.setText(response.data.nickname);
                            resp = response;
                            mEmptyView
                                    .setErrorType(4);
                            setActivityContent(response);
                        } else { // 其他错误
                            title.setText("画师");
                            mEmptyView.setErrorType(3);
                        }

                    }
                });
        // Resets the cursor so the comment callback treats the reply as a first page and replaces
        // any rows left from a previous painting.
        lastId = "";
        lastTime = 0;
        // Passes a literal 0, which equals lastTime right after the reset.
        HttpClient.getInstance().getCommentDetail(pid, lastId, 0, 1, callback);
    }

    /**
     * Fills the header from a code-1 detail response; the delete link shows when the caller passed
     * isAuthor or when the server reports author as 1.
     */
    protected void setActivityContent(PaintDetailResponse response) {
        int isAuthor = response.data.author;
        if (isUser || 1 == isAuthor) {
            tv_painter_delete.setVisibility(View.VISIBLE);
            tv_painter_delete.setOnClickListener(this);
        } else {
            tv_painter_delete.setVisibility(View.GONE);
        }

        // The aspect ratio is set before the image loads, so the view is sized correctly even
        // before the picture arrives.
        activeBg.setAspectRatio(StringUtils.getAspectRatio(response.data.picture));
        pictureUrl = response.data.picture;

        FrescoHelper.displayImageview(activeBg, response.data.picture, null, getResources(), false, 0f);


        FrescoHelper.displayImage2Cir(user_img, response.data.avatar, null, getResources(), true);

        tv_paint_title.setText(response.data.content);
        // setPainterTitle runs after the plain setText and formats the same content for the title
        // view.
        StringUtils.setPainterTitle(tv_paint_title, response.data.content + "");

        tv_paint_time.setText(StringUtils.getCalTime(DateUtil.formatYMDHMSDate(response.data.createTime)));
        like_btn.setText("+" + response.data.likedNum);

        isliked = response.data.liked;

        if (1 == isliked) {
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
        } else {
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
        }

        // Clears the liker avatars from any earlier load, such as after a reload broadcast, so
        // they do not pile up.
        if (layout_content.getChildCount() > 0) {
            layout_content.removeAllViews();
        }

            if (response.data.likedUsers != null && response.data.likedUsers.size() != 0) {
                mScroll.setVisibility(View.VISIBLE);
                // Iterates from the last index down to zero; likers [A, B, C] are therefore shown
                // as C, B, A from left to right.
                for (int i = response.data.likedUsers.size() - 1; i >= 0; i--) {
                    View view = LayoutInflater.from(this).inflate(R.layout.comicer_user_image, null);
                    SimpleDraweeView sUserImg = (SimpleDraweeView) view.findViewById(R.id.top_img);
                    String imgUrl = response.data.likedUsers.get(i).avatar;
                    FrescoHelper.displayImage2Cir(sUserImg, imgUrl, null, getResources(), true);
                    // Each avatar view carries its liker's id as a tag.
                    view.setTag(response.data.likedUsers.get(i).id);
                    layout_content.addView(view);
                    // The layout params are read only after addView, because the view is inflated
                    // with a null root and LinearLayout assigns default LinearLayout params when
                    // it is added.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.width = DisplayUtils.dip2px(context, 30);
                    params.height = DisplayUtils.dip2px(context, 30);
                    // The 7 pixel left margin is raw pixels, while the width and height above are
                    // converted from 30dp.
                    params.setMargins(7, 0, 0, 0);
                    view.setLayoutParams(params);
                }

            } else {
                mScroll.setVisibility(View.GONE);
            }
    }

    /**
     * The header is added before the adapter is set, so list row 0 is the header and comments
     * start at row 1, which onItemClick relies on.
     */
    private void initView() {
        initShareView();
        title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_commit).setVisibility(View.GONE);
        title.setText("画作");
        et_commit = (EditText) findViewById(R.id.et_commit);
        mEmptyView = (EmptyLayout) findViewById(R.id.empty);
        // Tapping the empty layout retries both the detail request and the first comment page for
        // the current pid.
        mEmptyView.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(pid);
            }
        });

        rl_send = (RelativeLayout) findViewById(R.id.rl_send_btn);
        rl_send.setOnClickListener(this);
        findViewById(R.id.rl_share).setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);

        View headerView = LayoutInflater.from(this).inflate(R.layout.item_header_comic, null);
        initHeaderView(headerView);
        listView = (ZrcListView) findViewById(R.id.listView);
        setHomeOnRefreshListener();
        listView.addHeaderView(headerView);

        adapter = new ActCommentAdapter(this, type);
        adapter.setData((ArrayList) paintcommentInfo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Header里的View
     */
    private void initHeaderView(View view) {
        activeBg = (SimpleDraweeView) view.findViewById(R.id.comic_bg);
        user_img = (SimpleDraweeView) view.findViewById(R.id.comic_user_img);
        mScroll = (HorizontalScrollView) view.findViewById(R.id.ll_like);
        tv_paint_title = (TextView) view.findViewById(R.id.tv_paint_title);
        tv_paint_time = (TextView) view.findViewById(R.id.tv_paint_time);

        iv_paint_like = (ImageView) view.findViewById(R.id.iv_paint_like);
        like_btn = (Button) view.findViewById(R.id.like_btn);
        like_btn.setOnClickListener(this);
        tv_painter_delete = (TextView) view
                .findViewById(R.id.tv_painter_delete);
        user_img.setOnClickListener(this);
        iv_paint_like.setOnClickListener(this);
        layout_content = (LinearLayout) view
                .findViewById(R.id.layout_banners);
    }

    /**
     * Initialises the share panel with the screen height and keeps it hidden until share is
     * tapped.
     */
    private void initShareView() {
        shareView = (ShareView) $(R.id.layout_shareView);
        shareView.init(getScreenHeight(), this);
        shareView.setBgColor(TagColorUtil.getBgColorType(context, ""));
        shareView.dismissShare();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:// 返回键
                // When the screen was launched with isTui, it opens the home activity before
                // finishing.
                if (isTui) {
                    UiUtils.gotoHomeActivity(this);
                }
                this.finish();
                break;
            case R.id.rl_share:
                // Starts a fresh image download on every tap; sharing only goes ahead if an
                // earlier download has already set bitmap.
                new Thread(new MyRunnable()).start();
                if (pictureUrl != null && !"".equals(pictureUrl) && bitmap != null) {
                    shareView.setShareInfo("分享图集来自画师：" + resp.data.nickname, pictureUrl, bitmap, true);
                    shareView.showShare();
                } else {
                    UiUtils.toast(context, "正在拉取数据，请稍候！");
                }
                break;
            case R.id.rl_send_btn:// 评论btn
                // Without a login the login screen is opened instead, and the comment text stays
                // in the box.
                if (MyApplication.getInstance().isLogin()) {
                    handleCommit();
                } else {
                    startActivity(new Intent(DetailComicActivity.this,
                            LoginActivity.class));
                }
                break;
            case R.id.comic_user_img:// 用户头像
                // When opened from the user center, tapping the avatar just closes this screen
                // instead of opening another profile.
                if (isUserCenter) {
                    finish();
                } else if (resp != null) {
                    // resp is assigned only by a successful detail load, so nothing opens before
                    // that.
                    UiUtils.showUserInfo2Param(context, 13, resp.data.uid, false);
                }
                break;
            case R.id.like_btn:// 点赞列表
                if (resp != null) {
                    showDialog(resp.data.likedUsers);
                }
                break;
            case R.id.tv_painter_delete:// 删除画作
                handleDeletePainter();
                break;
            case R.id.iv_paint_like:
                if (MyApplication.getInstance().isLogin()) {
                    handleLike();
                } else {
                    startActivity(new Intent(DetailComicActivity.this, LoginActivity.class));
                }
                break;
            case R.id.layout_share_content:
                shareView.dismissShare();
                break;
        }
    }

    /**
     * Returns without showing anything when there are no likers; otherwise it opens the liker
     * dialog fragment for resp.data.oid.
     */
    @SuppressLint("NewApi")
    private void showDialog(List<PaintLikeList> likedUsers) {
        if (likedUsers == null || likedUsers.size() == 0) {
            return;
        }
        PaintZanListFragment fragment = new PaintZanListFragment(resp.data.oid);
        fragment.show(getSupportFragmentManager(), "paint_detail_dialog");
    }

    /**
     * 删除绘画
     */
    private void handleDeletePainter() {
        // Deletion only happens from the positive button; the negative button just closes the
        // dialog.
        final CommonDialog dialog = DialogHelper
                .getPinterestDialogCancelable(DetailComicActivity.this);
        dialog.setMessage(R.string.tip_delete_paint);
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deletePainter(pid);
                    }
                });
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.show();
    }

    /**
     * 进行删除操作
     */
    protected void deletePainter(final String pid) {
        // Runs as two chained requests, first getAtk and then deleteUserPainter with the returned
        // atk; the wait dialog is hidden on each failure path and on success.
        showWaitDialog("正在删除画作...");
        // ①获取atk
        HttpClient.getInstance().getAtk(new Callback<AtkInfo>() {
            @Override
            public void result(AtkInfo response) {
                if (response == null || 1 != response.code) {
                    hideWaitDialog();
                    UiUtils.toast(DetailComicActivity.this, "画作删除失败！");
                    return;
                } else {
                    String atk = response.atk;
                    // ②删除接口
                    HttpClient.getInstance().deleteUserPainter(pid, atk,
                            new Callback<BaseResponse>() {
                                @Override
                                public void result(BaseResponse response) {
                                    if (response == null || 1 != response.code) {
                                        hideWaitDialog();
                                        UiUtils.toast(
                                                DetailComicActivity.this,
                                                "画作删除失败！");
                                        return;
                                    } else {
                                        hideWaitDialog();
                                        MyApplication application = MyApplication.getInstance();
                                        String originalNum = application.getLoginUser().getOriginalNum();
                                        // The original-work count is decremented only after the
                                        // delete succeeds. parseInt throws on a non-numeric value.
                                        if (originalNum != null) {
                                            int num = Integer.parseInt(originalNum);
                                            --num;
                                            application.updateOriginalNum("" + num);
                                        }
                                        // After the screen finishes, a toast is shown and a
                                        // broadcast carrying delete_pid is sent so that other
                                        // screens can drop this painting.
                                        DetailComicActivity.this.finish();
                                        UiUtils.toast(
                                                DetailComicActivity.this,
                                                "画作删除成功！");
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("delete_pid", pid);
                                        UiUtils.sendReceiver(
                                                DetailComicActivity.this,
                                                AppConfig.APP_DELETE_PAINTER,
                                                map);
                                    }
                                }
                            });
                }
            }
        });
    }

    /** 处理评论方法 */
    private void handleCommit() {
        // 非空验证
        String s = et_commit.getText().toString().trim();
        // The text is trimmed before the check, so input made only of whitespace is rejected as
        // empty.
        if (TextUtils.isEmpty(s)) {
            UiUtils.toast(context, "评论内容不能为空！");
        } else {
            if (s.length() > 0) {
                doPost(s);
            } else {
                UiUtils.toast(context, "想想写点什么呢?");
            }

        }
    }

    private void doPost(String s) {
        MyApplication.getInstance().getLoginUser();
        showWaitDialog("评论中...");
    }

    /**
     * Toggles the like locally by updating likedNum in resp, the icon and the button text, then
     * broadcasts a delta. For example, with likedNum 5 and not yet liked, the count becomes 6 and
     * the broadcast count is 1; tapping again makes it 5 and sends -1.
     */
    private void handleLike() {
        if (resp == null) {
            return;
        }
        int count;
        if (1 == isliked) {// 点过赞，取消点赞
            isliked = 0;
            count = -1;
            resp.data.setLikedNum(resp.data.likedNum - 1);
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
            like_btn.setText("+" + resp.data.likedNum);
            UiUtils.toast(this, "取消点赞！");
        } else {// 未点过赞，点赞
            isliked = 1;
            count = 1;
            resp.data.setLikedNum(resp.data.likedNum + 1);
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
            like_btn.setText("+" + resp.data.likedNum);
            UiUtils.toast(this, "已点赞！");
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("count", count);
        map.put("position", position);
        map.put("category", mCategory);
        UiUtils.sendReceiver(this, AppConfig.APP_PAINTERZAN_BROADCAST, map);
    }

    /**
     * 设置加载更多
     */
    public void setHomeOnRefreshListener() {
        // Wires endListener as the list's load-more trigger.
        listView.setOnLoadMoreStartListener(endListener, this);
    }

    @Override
    public void onItemClick(ZrcListView parent, View view,
                            final int position, long id) {
        // Row 0 is the header, so position 3 maps to paintcommentInfo index 2.
        if (position < 1) {
            return;
        }
        final MyCommentFix mode = paintcommentInfo.get(position - 1);// 对应评论

        if (mode != null) {
            mPopupWindow = new CustomPopupWindow(this, R.layout.pop);

            int width = mPopupWindow.getWidth();
            mPopupWindow.setHeight(mPopupWindow.getHeight());
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Centers the popup horizontally relative to the row's left edge; for example, a 1080
            // pixel screen and a 600 pixel popup give xoff 240.
            int xoff = (screenWidth - width) / 2;
            // A negative offset equal to the popup height plus half the row height lifts the popup
            // so its bottom sits at the row's vertical middle; a 150 pixel popup over a 200 pixel
            // row gives a yoff of 250.
            int yoff = mPopupWindow.getHeight() + view.getHeight() / 2;
            mPopupWindow.showAsDropDown(view, xoff, -yoff);
            View mView = mPopupWindow.getView();
            TextView report = (TextView) mView.findViewById(R.id.btn_report);// 举报
            TextView mCopy = (TextView) mView.findViewById(R.id.btn_copy);// 复制

            mCopy.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the comment text with its HTML tags stripped, then closes the popup.
                    UiUtils.copyTextToBoard(HTMLUtil.delHTMLTag(mode.content));
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });

            report.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleReport(mode.cid);
                }
            });

        }
    }

    /**
     * 举报评论
     */
    protected void handleReport(String cid) {
    }

    /**
     * Reads pictureUrl when it runs and writes the decoded image into bitmap from its own thread.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            bitmap = BitmapUtils.getBitmap(pictureUrl, context);

        }
    }

    /**
     * Read from the isTui extra in onCreate and used by both the back button and the hardware back
     * key.
     */
    private boolean isTui = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // An open share panel is closed first, and the back press is consumed so the screen
            // stays.
            if (shareView.isVisible()) {
                shareView.dismissShare();
                return true;
            }

            if (!isTui) {
                return super.onKeyDown(keyCode, event);
            }

            // With isTui set, the home activity is opened and this screen finished, after which
            // the event still falls through to super.
            UiUtils.gotoHomeActivity(this);
            DetailComicActivity.this.finish();
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the reload receiver that initReciver registered in onCreate.
        UiUtils.destroyReceiver(this, reloadDetailReciver);
    }
}
