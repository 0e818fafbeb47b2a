/*
 * Shows one activity's detail screen: a list header with its image, status label and prize text,
 * above a paged list of comments. onCreate reads the activity id and an isTui flag from the
 * intent, builds the views, then initData sends two requests. One fetches the detail, which fills
 * the header and the shared resp and ruleContent fields; the other fetches the first comment page.
 * The comment callback and the load-more listener share lastId and lastTime as a paging cursor, so
 * later pages are appended while a cursor of zero replaces the list. Bottom-bar and header clicks
 * all go through onClick.
 */
package com.jalnorix.mengju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.ActCommentAdapter;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.ActivityDetailResponse;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.MyCommentFix;
import com.jalnorix.mengju.share.ShareView;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.TagColorUtil;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;
import java.util.List;

public class DetailActActivity extends BaseActivity implements View.OnClickListener {

    public static final String ART_ID_STRING = "activty_aid";
    private TextView title;
    private RelativeLayout rl_share, rl_like, rl_send;
    private ImageView like;
    private TextView tv_Tips;
    private EditText et_commit;
    private ZrcListView listView;
    private ActCommentAdapter adapter;
    private EmptyLayout mEmptyView;
    private ShareView shareView;

    private SimpleDraweeView activeBg;//活动图片
    private TextView tv_Des;//活动描述
    private LinearLayout layout_content;// 活动内容；

    /**
     * Id of the last comment from the latest network page; with lastTime it forms the paging
     * cursor, and 0 means the next result replaces the list.
     */
    private int lastId = 0;
    private int id;// 活动id

    /**
     * The adapter is given this same list object, so the callback edits it in place and then
     * notifies the adapter.
     */
    public List<MyCommentFix> commentInfo = null;
    private long lastTime = 0;
    /**
     * When true, leaving through the title-bar back button or the back key opens the home activity
     * before finishing.
     */
    private boolean isTui = false;

    /**
     * 上拉加载监听
     */
    ZrcListView.OnStartListener endListener = new ZrcListView.OnStartListener() {
        @Override
        public void onStart() {
            // Sends the current cursor, so before any network page has arrived this asks again
            // with 0 and 0, which means the first page.
            HttpClient.getInstance().getCommentDetail(id, lastId, lastTime, callback);
        }
    };
    /**
     * Stays null until the detail request returns; share and detail clicks check it and show a
     * waiting toast meanwhile.
     */
    private ActivityDetailResponse resp;

    CacheCallback<ActDetailComResponse> callback = new CacheCallback<ActDetailComResponse>() {
        @Override
        public void result(ActDetailComResponse response, boolean isCacheData) {
            // Reported before the null check so the list's refresh state ends even when nothing
            // usable came back.
            listView.setRefreshSuccess("加载成功");
            if (response == null || response.data == null) {
                UiUtils.toast(DetailActActivity.this, getResources().getString(R.string.toast_loading_over));
                return;
            }

            // An empty page stops further load-more requests.
            if (response.data.size() == 0) {
                listView.stopLoadMore();
            }
            // Both parts of the cursor must be non-zero to append; the first request, sent with 0
            // and 0, clears and refills the list instead.
            if (lastId != 0 && lastTime != 0) {
                commentInfo.addAll(response.data);
                listView.setLoadMoreSuccess();
            } else {
                commentInfo.clear();
                commentInfo.addAll(response.data);
            }

            // Cached pages never move the cursor, so a cached first page followed by the network
            // first page still replaces the list rather than appending a duplicate.
            if (!isCacheData) {
                if (response.data.size() > 0) {
                    // The next page starts after the last comment of this one. For example, if it
                    // has id 57, that id and its createTime are sent on the next load-more.
                    lastId = response.data.get(response.data.size() - 1).id;
                    lastTime = response.data.get(response.data.size() - 1).createTime;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };
    private String ruleContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailact);
        // Defaults to 0 when the extra is missing.
        id = getIntent().getIntExtra("activity_id", 0);
        isTui =  getIntent().getBooleanExtra("isTui", false);
        // The keyboard starts hidden, and the window resizes so the comment box stays above it
        // when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Created before initView because the adapter is bound to this list there.
        commentInfo = new ArrayList<MyCommentFix>();
        initView();
        initData();
    }

    private void initShareView() {
        shareView = (ShareView) $(R.id.layout_shareView);
        // Passes the screen height and this activity; the panel is hidden straight away until the
        // share button is pressed.
        shareView.init(getScreenHeight(), this);
        shareView.setBgColor(TagColorUtil.getBgColorType(context, ""));
        shareView.dismissShare();

    }

    private void initData() {
        mEmptyView.setErrorType(2);
        // The callback may run for cached and network data alike, so the header can be filled
        // twice.
        HttpClient.getInstance().getDetail(id, new CacheCallback<ActivityDetailResponse>() {
            @Override
            public void result(ActivityDetailResponse response, boolean isCacheData) {
                if (response == null) {
                    title.setText("活动");
                    mEmptyView.setErrorType(1);
                } else {
                    title.setText(response.data.title);
                    ruleContent = response.data.rule;
                    resp = response;
                    mEmptyView.setErrorType(4);
                    setActivityContent(response);
                }

            }
        });

        // Resetting the cursor makes a retry from the empty layout replace the list instead of
        // appending to it.
        lastId = 0;
        lastTime = 0;
        HttpClient.getInstance().getCommentDetail(id, 0, 0, callback);
    }

    protected void setActivityContent(ActivityDetailResponse response) {
        FrescoHelper.displayImageview(activeBg, response.data.image, null, getResources(), false, 0);
        // Status 0 shows ended, with only the image clickable; 1 invites joining, with both
        // clickable; 2 shows about to start, with neither clickable. Any other value leaves the
        // label as it was.
        if (0 == response.data.status) {
            tv_Des.setText("已结束");
            tv_Des.setTextColor(getResources().getColor(R.color.activity_started));
            tv_Des.setBackgroundResource(R.drawable.activity_started);
            activeBg.setClickable(true);
            tv_Des.setClickable(false);
        } else if (1 == response.data.status) {
            tv_Des.setText("点击参加");
            tv_Des.setTextColor(getResources().getColor(R.color.activity_start));
            tv_Des.setBackgroundResource(R.drawable.activity_start);
            activeBg.setClickable(true);
            tv_Des.setClickable(true);
        } else if (2 == response.data.status) {
            tv_Des.setText("即将开始");
            tv_Des.setTextColor(getResources().getColor(R.color.activity_starting));
            tv_Des.setBackgroundResource(R.drawable.activity_starting);
            tv_Des.setClickable(false);
            activeBg.setClickable(false);
        }

        // With no prize text, a waiting message is shown.
        if (response.data.prize != null) {
            tv_Tips.setText(response.data.prize);
        } else {
            tv_Tips.setText("等待中.....");
        }
        // Clears the banner container; nothing is added back to it here.
        if (layout_content.getChildCount() > 0)
            layout_content.removeAllViews();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        like = (ImageView) findViewById(R.id.iv_like);
        TextView commit = (TextView) findViewById(R.id.tv_commit);
        et_commit = (EditText) findViewById(R.id.et_commit);
        mEmptyView = (EmptyLayout) findViewById(R.id.empty);
        // Tapping the empty layout retries both requests.
        mEmptyView.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        rl_share = (RelativeLayout) findViewById(R.id.rl_share_btn);
        rl_like = (RelativeLayout) findViewById(R.id.rl_like_btn);
        rl_send = (RelativeLayout) findViewById(R.id.rl_send_btn);

        commit.setText("奖品及规则");
        commit.setOnClickListener(this);
        rl_send.setOnClickListener(this);
        rl_like.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        initShareView();
        // Shows the send button while the box has text, and like and share while it is empty. The
        // length is untrimmed, so spaces alone also show send.
        et_commit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    rl_send.setVisibility(View.GONE);
                    rl_like.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                } else {
                    rl_send.setVisibility(View.VISIBLE);
                    rl_like.setVisibility(View.GONE);
                    rl_share.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.rl_back).setOnClickListener(this);

        // Inflated without a parent; its views are looked up and wired before it is added to the
        // list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_activity_header, null);
        initHeaderView(headerView);

        listView = (ZrcListView) findViewById(R.id.listView);
        setHomeOnRefreshListener();

        // The header is added before setAdapter is called.
        listView.addHeaderView(headerView);
        // 设置适配器
        adapter = new ActCommentAdapter(this, 2, id);
        // Hands over the same list object that the comment callback fills.
        adapter.setData((ArrayList) commentInfo);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化HeaderView控件id
     *
     * @param view
     */
    private void initHeaderView(View view) {
        activeBg = (SimpleDraweeView) view.findViewById(R.id.active_bg);
        activeBg.setOnClickListener(this);
        tv_Des = (TextView) view.findViewById(R.id.tv_active_des);
        layout_content = (LinearLayout) view.findViewById(R.id.layout_banners);
        tv_Des.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
            	    // With isTui set, the home activity is opened first, then this screen
            	    // finishes.
            	    if(isTui)
            	    {
            	        UiUtils.gotoHomeActivity(this);
            	    }
                finish();
                break;
            case R.id.tv_commit: // 奖品及规则
                goRule();
                break;

            case R.id.rl_send_btn:
                // Without a login, LoginActivity is opened and the typed comment stays in the box.
                if (MyApplication.getInstance().isLogin()) {
                    handleCommit();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_share_btn:
                if (resp == null) {
                    UiUtils.toast(context, "正在拉取数据，请稍候！");
                    break;
                }
                // Shares the title, url and image from the detail response.
                shareView.setShareInfo(resp.data.title, resp.data.url, resp.data.image);
                shareView.showShare();
                break;
            case R.id.rl_like_btn:
                if (MyApplication.getInstance().isLogin()) {
                    handleLike();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.active_bg: // 活动图片点击
                gotoActDeatil();
                break;
            case R.id.tv_active_des: // 活动状态描述点击
                gotoActDeatil();
                break;
            // Closes the share panel when a view with this id reports a click to this listener.
            case R.id.layout_share_content:
                shareView.dismissShare();
                break;
        }
    }

    private void handleCommit() {
        // The text is trimmed first, so whitespace-only input gets the empty-content toast.
        String s = et_commit.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            UiUtils.toast(context, "评论内容不能为空！");
        } else if (s.length() <= 0) {
            UiUtils.toast(context, "想想写点什么呢?");
        } else {
            doPost(s);
        }

    }

    private void doPost(String s) {
        showWaitDialog("评论中...");
    }

    /**
     * 到详情页
     */
    private void gotoActDeatil() {
        if (resp != null && resp.data.url != null) {
            String url = "";
            // A url that already has a query gets the keys joined with "&", otherwise with "?".
            // For example, "a?x=1" becomes "a?x=1&ak=…&dk=…" and "a" becomes "a?ak=…&dk=…".
            if (resp.data.url.contains("?")) { // 有参数
                url = resp.data.url + "&ak=" + AppConstants.AccessKey + "&dk=" + AppConstants.DeviceKey;
            } else { // 无参数
                url = resp.data.url + "?ak=" + AppConstants.AccessKey + "&dk=" + AppConstants.DeviceKey;
            }
            // The built url is opened with UiUtils.openWebCenter, passing false.
            UiUtils.openWebCenter(context, url, false);
        } else {
            UiUtils.toast(context, "正在拉取数据，请稍候！");
        }
    }

    /**
     * 点红心
     */
    private void handleLike() {
        showWaitDialog("加载中");
        // The wait dialog is hidden inside the callback. A code of 1 turns the heart red; any
        // other code shows an error toast.
        HttpClient.getInstance().isEventLike(id, new com.jalnorix.mengju.connector.Callback<BaseResponse>() {
            @Override
            public void result(BaseResponse response) {
                hideWaitDialog();
                if (response.code == 1) {
                    like.setImageResource(R.drawable.liked_red2x);
                    UiUtils.toast(DetailActActivity.this, "已喜欢！");
                } else {
                    UiUtils.toast(DetailActActivity.this, "加载出错了！");
                }
            }
        });
    }

    /**
     * 设置上拉加载监听事件
     */
    public void setHomeOnRefreshListener() {
        // 上拉加载
        listView.setOnLoadMoreStartListener(endListener, this);
    }

    private void goRule() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // The rule text comes from the detail response. When it is null, no screen is started;
        // otherwise UserInfoActivity opens with display type 0.
        if (ruleContent == null) {
            intent.putExtra("rule_content", "");
        } else {
            intent.putExtra("rule_content", ruleContent);
            intent.putExtra("USER_INFO_DISPLAY_TYPE", 0);
            startActivity(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A visible share panel takes the back key and is only closed. Otherwise, without isTui,
        // default handling applies; with isTui, home is opened and this screen finishes before the
        // default handler also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (shareView.isVisible()) {
                shareView.dismissShare();
                return true;
            } else {
            		if(!isTui)
            		{
            			return  super.onKeyDown(keyCode, event);
            		}
            		UiUtils.gotoHomeActivity(this);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
