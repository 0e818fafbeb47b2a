/*
 * Shows one picture post: it loads the post's detail and first comment page using the id from the
 * launching Intent, fills a list header with the picture, author, time, like count and liker
 * avatars, and pages further comments into the list below. A successful detail load stores resp,
 * and the handlers for like, liker list, author avatar and share read it later, so those taps
 * expect a finished load. Likes are toggled locally and announced by broadcast. Deletion fetches a
 * token and then sends a delete request. A reload broadcast can switch the screen to another post
 * id.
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
 * 操作: 展示漫画详情及对漫画进行发表评论、点赞的操作。
 *
 */
public class DetailComicActivity2 extends BaseActivity implements View.OnClickListener, ZrcListView.OnItemClickListener {

    public static final String ART_ID_STRING = "activty_aid";
    private ImageView like,iv_paint_like;
    private TextView title,tv_paint_title,tv_paint_time,tv_painter_delete;
    private EditText et_commit;
    private RelativeLayout rl_send;
    private ZrcListView listView;
    private Button like_btn;
    /**
     * Mirrors the server's liked flag for the current user: 1 means liked and any other value
     * means not liked. handleLike flips it between 1 and 0.
     */
    private int isliked;
    private PaintDetailResponse resp;
    /**
     * Passed unchanged to ActCommentAdapter when it is created in initView.
     */
    private int type = 1;
    /**
     * The adapter is given this list in initView, and the comment callback clears it or appends to
     * it before calling notifyDataSetChanged.
     */
    private List<MyCommentFix> paintcommentInfo = null;//存放全部评论列表信息
    private ActCommentAdapter adapter;//页面的适配器
    private CustomPopupWindow mPopupWindow;
    /**
     * lastId and lastTime form the comment paging cursor: the cid and createTime of the last
     * comment loaded from the network. "" with 0 means the next response is treated as the first
     * page.
     */
    private String lastId = "",pid = "";
    private long lastTime = 0;
    private EmptyLayout mEmptyView;
    private ShareView shareView;
    private SimpleDraweeView activeBg,user_img;
    private HorizontalScrollView mScroll;
    private LinearLayout layout_content;
    private boolean isUser,isTui;
    private boolean isUserCenter;
    private String mCategory;
    /**
     * Index of this post in the list that opened the screen, -1 if the extra is absent. It is
     * echoed back in the like broadcast together with mCategory.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_comic);
        pid = getIntent().getStringExtra("comic_id");
        position = getIntent().getIntExtra("position",-1);
        mCategory = getIntent().getStringExtra("category");
        isUser = getIntent().getBooleanExtra("isAuthor",false);
        isUserCenter = getIntent().getBooleanExtra("isUserCenter",false);
        isTui = getIntent().getBooleanExtra("isTui",false);
        paintcommentInfo = new ArrayList<MyCommentFix>();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView must run before initData, because initData touches mEmptyView at once and its
        // callbacks write into the header views that initView creates.
        initView();
        initData(pid);
        initReciver();
    }
    private BroadcastReceiver reloadDetailReciver;

    private void initReciver() {

        // Lets another screen point this one at a different post. A null or empty painter_id is
        // ignored; otherwise pid is replaced and both detail and comments are reloaded. The
        // receiver is released in onDestroy.
        reloadDetailReciver = UiUtils.registerReceiver(this, AppConfig.APP_RELOAD_PAINT_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                String painter_id = intent.getStringExtra("painter_id");
                if (painter_id != null && !"".equals(painter_id)) {
                    pid = painter_id;
                    initData(pid);
                }
            }
        });
    }

    private void initData(String pid) {
        // The empty layout is set to type 2 before the request, then to 1 for a null response, to
        // 4 on code 1, and to 3 for any other code. Only code 1 stores resp and fills the header.
        mEmptyView.setErrorType(2);
        HttpClient.getInstance().getDetail(pid, new CacheCallback<PaintDetailResponse>() {
            @Override
            public void result(PaintDetailResponse response, boolean isCacheData) {
                if (null == response) {
                    title.setText("画师");
                    mEmptyView.setErrorType(1);
                } else {
                    if (1 == response.code) {
                        title.setText(response.data.nickname);
                        resp = response;
                        mEmptyView.setErrorType(4);
                        setActivityContent(response);
                    } else {
                        title.setText("画师");
                        mEmptyView.setErrorType(3);
                    }
                }
            }
        });
        // Comments are requested alongside the detail from the first page, with the cursor reset.
        lastId = "";
        lastTime = 0;
        HttpClient.getInstance().getCommentDetail(pid, lastId, 0, 1, callback);
    }

    protected void setActivityContent(PaintDetailResponse response) {
        // The delete entry is shown when the launcher passed isAuthor=true or the server reports
        // author == 1; either one is enough.
        int isAuthor = response.data.author;
        if (isUser || 1 == isAuthor) {
            tv_painter_delete.setVisibility(View.VISIBLE);
            tv_painter_delete.setOnClickListener(this);
        } else {
            tv_painter_delete.setVisibility(View.GONE);
        }
        activeBg.setAspectRatio(StringUtils.getAspectRatio(response.data.picture));
        // Kept for the share action, whose background download and share panel both read
        // pictureUrl.
        pictureUrl = response.data.picture;
        FrescoHelper.displayImageview(activeBg,response.data.picture, null,getResources(), false, 0);
        FrescoHelper.displayImage2Cir(user_img,response.data.avatar, null, getResources(), true);
        tv_paint_title.setText(response.data.content);
        StringUtils.setPainterTitle(tv_paint_title,response.data.content+"");
        tv_paint_time.setText(StringUtils.getCalTime(DateUtil.formatYMDHMSDate(response.data.createTime)));
        like_btn.setText("+" + response.data.likedNum);
        isliked = response.data.liked;
        if(1 == isliked) {
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
        } else {
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
        }
        // Old avatars are removed first so that a reload through the receiver or the retry tap
        // does not stack a second row of likers.
        if(layout_content.getChildCount() > 0) {
            layout_content.removeAllViews();
        }
        if(null == response.data.likedUsers || response.data.likedUsers.size() == 0) {
            mScroll.setVisibility(View.GONE);
            return;
        }
        // Walks likedUsers from last to first, so the last entry in the list is shown leftmost.
        // Each avatar view is tagged with that user's id.
        for (int i = response.data.likedUsers.size()-1; i >= 0; i--) {
            View view = LayoutInflater.from(this).inflate(R.layout.comicer_user_image, null);
            SimpleDraweeView sUserImg = (SimpleDraweeView) view.findViewById(R.id.top_img);
            String imgUrl = response.data.likedUsers.get(i).avatar;
            FrescoHelper.displayImage2Cir(sUserImg,imgUrl,null,getResources(), true);
            view.setTag(response.data.likedUsers.get(i).id);
            layout_content.addView(view);
            // The params are read after addView, when the view has LinearLayout params. Each
            // avatar is sized to 30dp square; the 7 passed to setMargins is a left margin in
            // pixels, not dp.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = DisplayUtils.dip2px(context, 30);
            params.height = DisplayUtils.dip2px(context, 30);
            params.setMargins(7, 0, 0, 0);
            view.setLayoutParams(params);
        }
    }

    private void initView() {
        initShareView();
        title = (TextView) findViewById(R.id.tv_title);
        like = (ImageView) findViewById(R.id.iv_like);
        findViewById(R.id.tv_commit).setVisibility(View.GONE);
        title.setText("画作");
        et_commit = (EditText) findViewById(R.id.et_commit);
        mEmptyView = (EmptyLayout) findViewById(R.id.empty);
        // Tapping the empty or error layout retries the whole load, detail and first comment page,
        // for the current pid.
        mEmptyView.setOnLayoutClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                initData(pid);
            }
        });
        rl_send = (RelativeLayout) findViewById(R.id.rl_send_btn);
        rl_send.setOnClickListener(this);
        findViewById(R.id.rl_share).setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
        // The picture, author and like row are a list header, so every list position is one ahead
        // of its index in paintcommentInfo (see onItemClick).
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_header_comic,null);
        initHeaderView(headerView);
        adapter = new ActCommentAdapter(this, type);
        adapter.setData((ArrayList) paintcommentInfo);
        listView = (ZrcListView) findViewById(R.id.listView);
        // Needs listView assigned just above, because it registers endListener on it.
        setHomeOnRefreshListener();
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initHeaderView(View view) {
        activeBg = (SimpleDraweeView) view.findViewById(R.id.comic_bg);
        user_img = (SimpleDraweeView) view.findViewById(R.id.comic_user_img);
        mScroll = (HorizontalScrollView) view.findViewById(R.id.ll_like);
        tv_paint_title = (TextView) view.findViewById(R.id.tv_paint_title);
        tv_paint_time = (TextView) view.findViewById(R.id.tv_paint_time);
        iv_paint_like = (ImageView) view.findViewById(R.id.iv_paint_like);
        like_btn = (Button) view.findViewById(R.id.like_btn);
        like_btn.setOnClickListener(this);
        tv_painter_delete = (TextView) view.findViewById(R.id.tv_painter_delete);
        user_img.setOnClickListener(this);
        iv_paint_like.setOnClickListener(this);
        layout_content = (LinearLayout) view.findViewById(R.id.layout_banners);
    }

    private void initShareView() {
        shareView = $(R.id.layout_shareView);
        shareView.init(getScreenHeight(), this);
        shareView.setBgColor(TagColorUtil.getBgColorType(context, ""));
        shareView.dismissShare();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // When the flag isTui is set, the home activity is started before this screen
                // finishes.
                if (isTui) {
                    UiUtils.gotoHomeActivity(this);
                }
                finish();
                break;
            case R.id.rl_share:
                // Each share tap starts a new background download of the picture into bitmap.
                // Until one has finished, the tap only shows the wait toast; after that it opens
                // the share panel.
                new Thread(new MyRunnable()).start();
                if (pictureUrl == null || "".equals(pictureUrl) || bitmap == null) {
                    UiUtils.toast(context, "正在拉取数据，请稍候！");
                } else {
                    shareView.setShareInfo("分享图集来自画师：" + resp.data.nickname, pictureUrl, bitmap, true);
                    shareView.showShare();
                }
                break;
            case R.id.rl_send_btn:
                if (!MyApplication.getInstance().isLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                handleCommit();
                break;
            case R.id.comic_user_img:
                // With isUserCenter set, tapping the author avatar only closes this screen instead
                // of opening the author's profile with resp.data.uid.
                if (isUserCenter) {
                    finish();
                } else {
                    UiUtils.showUserInfo2Param(context, 13, resp.data.uid, false);
                }
                break;
            case R.id.like_btn:
                // Needs resp from a successful detail load. showDialog itself ignores a null or
                // empty liker list.
                showDialog(resp.data.likedUsers);
                break;
            case R.id.tv_painter_delete:
                handleDeletePainter();
                break;
            case R.id.iv_paint_like:
                if (!MyApplication.getInstance().isLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                handleLike();
                break;
            case R.id.layout_share_content:
                shareView.dismissShare();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void showDialog(List<PaintLikeList> likedUsers) {
        if (null == likedUsers || likedUsers.size() == 0) {
            return;
        }
        // The liker dialog is built from resp.data.oid and shown under the tag
        // "paint_detail_dialog".
        PaintZanListFragment fragment = new PaintZanListFragment(resp.data.oid);
        fragment.show(getSupportFragmentManager(), "paint_detail_dialog");
    }

    private void handleDeletePainter() {
        // Deletion happens only after the user confirms in this dialog; cancel just closes it.
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setMessage(R.string.tip_delete_paint);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deletePainter(pid);
            }
        });
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.show();
    }

    protected void deletePainter(final String pid) {
        showWaitDialog("正在删除画作...");
        // Two requests in sequence: an atk token is fetched first and then passed to
        // deleteUserPainter. The wait dialog is hidden on every outcome, whether the token or the
        // delete fails or succeeds.
        HttpClient.getInstance().getAtk(new Callback<AtkInfo>() {
            @Override
            public void result(AtkInfo response) {
                if (null != response && 1 == response.code) {
                    String atk = response.atk;
                    HttpClient.getInstance().deleteUserPainter(pid, atk, new Callback<BaseResponse>() {
                        @Override
                        public void result(BaseResponse response) {
                            if (null != response && 1 == response.code) {
                                hideWaitDialog();
                                // The stored count is lowered once deletion succeeds.
                                // parseInt throws if the stored value is not numeric.
                                MyApplication application = MyApplication.getInstance();
                                String originalNum = application.getLoginUser().getOriginalNum();
                                if (null != originalNum) {
                                    // For example, a stored "12" becomes "11".
                                    int num = Integer.parseInt(originalNum) - 1;
                                    application.updateOriginalNum(num + "");
                                }
                                finish();
                                UiUtils.toast(DetailComicActivity2.this, "画作删除成功！");
                                // After finishing, the deleted id is broadcast under delete_pid so
                                // that screens listening for APP_DELETE_PAINTER can react.
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("delete_pid", pid);
                                UiUtils.sendReceiver(DetailComicActivity2.this, AppConfig.APP_DELETE_PAINTER, map);
                            } else {
                                hideWaitDialog();
                                UiUtils.toast(DetailComicActivity2.this, "画作删除失败！");
                            }
                        }
                    });
                } else {
                    hideWaitDialog();
                    UiUtils.toast(DetailComicActivity2.this, "画作删除失败！");
                }
            }
        });
    }

    private void handleCommit() {
        // The text is trimmed first, so input made only of spaces counts as empty and gets the
        // empty-content toast.
        String s = et_commit.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            UiUtils.toast(context, "评论内容不能为空！");
        } else if (s.length() > 0) {
            doPost(s);
        } else {
            UiUtils.toast(context, "想想写点什么呢?");
        }
    }

    private void doPost(String s) {
        MyApplication.getInstance().getLoginUser();
        showWaitDialog("评论中...");
    }
    /**
     * Expects resp to have been set by a successful detail load. The count, icon and label change
     * locally at once. For example, likedNum 5 with isliked 1 gives count -1, isliked 0 and the
     * label "+4".
     */
    private void handleLike() {
        int count;
        if(1 == isliked) {
            count = -1;
            isliked = 0;
            resp.data.setLikedNum(resp.data.likedNum - 1);
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
            like_btn.setText("+" + resp.data.likedNum);
            UiUtils.toast(this, "取消点赞！");
        } else {
            count = 1;
            isliked = 1;
            resp.data.setLikedNum(resp.data.likedNum + 1);
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
            like_btn.setText("+" + resp.data.likedNum);
            UiUtils.toast(this, "已点赞！");
        }
        // The broadcast carries the change (+1 or -1) with the position and category received in
        // the Intent, so the list that opened this screen can adjust its own entry.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("count", count);
        map.put("position", position);
        map.put("category", mCategory);
        UiUtils.sendReceiver(this, AppConfig.APP_PAINTERZAN_BROADCAST, map);
    }
    public void setHomeOnRefreshListener() {
        listView.setOnLoadMoreStartListener(endListener, this);
    }
    //加载更多的监听器
    ZrcListView.OnStartListener endListener = new ZrcListView.OnStartListener() {
        @Override
        public void onStart() {
            // Requests the page after the cursor that callback last stored from network data.
            HttpClient.getInstance().getCommentDetail(pid, lastId, lastTime, 1, callback);
        }
    };

    /**
     * Shared by initData (first page) and endListener (next pages). A null response, null data or
     * a code other than 1 shows the loading-over toast and leaves the list and cursor unchanged.
     */
    CacheCallback<ActDetailComResponse> callback = new CacheCallback<ActDetailComResponse>() {
        @Override
        public void result(ActDetailComResponse response, boolean isCacheData) {
            listView.setRefreshSuccess("加载成功");
            if(null == response || null == response.data || 1 != response.code) {
                UiUtils.toast(DetailComicActivity2.this, getResources().getString(R.string.toast_loading_over));
                return;
            }
            // An empty page stops further load-more, but processing continues so the list is still
            // refreshed.
            if (response.data.size() == 0) {
                listView.stopLoadMore();
            }
            // A cursor with either part at its reset value means the first page, which replaces
            // the list; otherwise the page is appended. For example, after a page ending with cid
            // "c10" and a non-zero time, the next page is appended below it.
            if ("".equals(lastId) || lastTime == 0) {
                paintcommentInfo.clear();
                paintcommentInfo.addAll(response.data);
            } else {
                paintcommentInfo.addAll(response.data);
                listView.setLoadMoreSuccess();
            }
            // Only network data moves the cursor. A cached first page therefore leaves lastId as
            // "", and the network copy that follows replaces the list instead of appending to it.
            if (!isCacheData && response.data.size() > 0) {
                lastId = response.data.get(response.data.size() - 1).cid;
                lastTime = response.data.get(response.data.size() - 1).createTime;
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(ZrcListView parent, View view, int position,long id) {
        // Position 0 is the header added in initView, so list positions are shifted by one against
        // paintcommentInfo. Tapping the header itself is ignored.
        if (position < 1) {
            return;
        }
        final MyCommentFix mode = paintcommentInfo.get(position - 1);
        if (null == mode) {
            return;
        }
        // The popup is placed above the tapped row. xoff = (screenWidth - width) / 2, e.g. (1080 -
        // 600) / 2 = 240, centres it when the row starts at the screen's left edge. Lifting it by
        // its own height plus half the row height puts its bottom edge at the row's vertical
        // middle.
        mPopupWindow = new CustomPopupWindow(this, R.layout.pop);
        int width = mPopupWindow.getWidth();
        mPopupWindow.setHeight(mPopupWindow.getHeight());
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int xoff = (screenWidth - width) / 2;
        int yoff = mPopupWindow.getHeight() + view.getHeight() / 2;
        mPopupWindow.showAsDropDown(view, xoff, -yoff);
        View mView = mPopupWindow.getView();
        TextView report = (TextView) mView.findViewById(R.id.btn_report);
        TextView mCopy = (TextView) mView.findViewById(R.id.btn_copy);
        mCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HTML tags are removed before copying, so only the comment's text goes to the
                // clipboard.
                UiUtils.copyTextToBoard(HTMLUtil.delHTMLTag(mode.content));
                if (null != mPopupWindow) {
                    mPopupWindow.dismiss();
                }
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleReport(mode.cid);
            }
        });
    }
    protected void handleReport(String cid) {
        return;
    }

    /**
     * Runs off the main thread, because it downloads pictureUrl and stores the bitmap that the
     * share tap reads.
     */
    class MyRunnable implements Runnable{
        public void run() {
          bitmap = BitmapUtils.getBitmap(pictureUrl, context);
        }
    }
    /**
     * Volatile because it is written by MyRunnable's thread and read on the UI thread in onClick.
     */
    private volatile Bitmap bitmap;
    private String pictureUrl;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first closes an open share panel and consumes the key; only when the panel is
            // closed does it leave the screen.
            if (shareView.isVisible()) {
                shareView.dismissShare();
                return true;
            }
            // With isTui set, back also starts the home activity before finishing.
            if (isTui) {
                UiUtils.gotoHomeActivity(this);
                finish();
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the reload receiver registered in initReciver, so it stops calling initData
        // once this screen is destroyed.
        UiUtils.destroyReceiver(this, reloadDetailReciver);
    }
}
