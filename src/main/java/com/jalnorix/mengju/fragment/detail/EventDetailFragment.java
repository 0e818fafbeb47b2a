/*
 * Shows one event's detail screen: a list header holding the banner image, a status button, prize
 * text and, for type 1 events, a leaderboard, above a paged comment list. Loading starts in
 * requestDetailData; on success it stores the response in resp, fills the header through
 * setActivityContent and asks for the first comment page, whose cursor lastId/lastTime moves
 * forward with each page. resp is shared state that joining, sending a text comment, picking an
 * image, opening the rules and sharing all check first, doing nothing useful until it is set.
 * Joining dispatches on the event type to a web page, an in-app guessing page or the daily posting
 * screen, and actions that need a login open LoginActivity instead.
 */
package com.jalnorix.mengju.fragment.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.activity.SelectPictureActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.CommentAdapter;
import com.jalnorix.mengju.base.BaseHaveHeaderListFfragment;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.ActDetailComResponse;
import com.jalnorix.mengju.connector.response.ActivityDetailResponse;
import com.jalnorix.mengju.connector.response.EventTopResponse;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.input.OnSendClickListener;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.DisplayUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.ExpandableTextView;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class EventDetailFragment extends BaseHaveHeaderListFfragment implements OnSendClickListener {
    /**
     * Latest successful detail response; null until requestDetailData gets code 1 with data.
     */
    private ActivityDetailResponse resp;
    /**
     * Read from the hosting activity's intent extra "eventId" in onCreate, defaulting to 0, and
     * sent with every request this screen makes.
     */
    private int eventId;
    /**
     * Mirrors the like icon: set from the detail's liked flag and after a successful like request,
     * and read by handleFavoriteOrNot to block a second like.
     */
    private boolean islike;
    @Bind(R.id.active_bg)
    SimpleDraweeView activeBg;
    @Bind(R.id.tv_active_des)
    TextView tv_Des;
    @Bind(R.id.expand_text_view)
    ExpandableTextView tv_Tips;
    @Bind(R.id.fl_leaderboard)
    FrameLayout fl_leaderboard;
    @Bind(R.id.layout_banners)
    LinearLayout layout_content;
    @Bind(R.id.empty)
    EmptyLayout mEmptyLayout;
    @Bind(R.id.tv_tip)
    TextView tv_tip;


    /**
     * Type codes compared against resp.data.type; they choose the button text in showEventType and
     * the join route in joinEvent.
     */
    private static final int EVENT_TYPE_GUESS_H5 = 1;
    private static final int EVENT_TYPE_GUESS = 2;//跳转到本app 的答案竞猜页面
    private static final int EVENT_TYPE_BLESS = 3;
    private static final int EVENT_TYPE_DAILY = 4;
    private static final int EVENT_TYPE_PAINTER = 5;

    /**
     * Created in initHeaderView and handed to the base class through getListAdapter, so it is null
     * before the header is built.
     */
    private CommentAdapter mAdapter;

    /**
     * Comment paging cursor holding the id and createTime of the last comment received; "" and 0
     * mean start from the first comment.
     */
    private String lastId = "";
    private long lastTime = 0;
    private String replyId = "";

    /**
     * Ties the image picker's result back to this fragment in onActivityResult.
     */
    public final int REQUEST_CODE = 1140;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited type field, which requestList later sends as the first getComment
        // argument.
        type = 5;
        // Read here, before the view is created, so the header adapter and every request already
        // see the right id.
        eventId = mActivity.getIntent().getIntExtra("eventId", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window when the keyboard opens so the comment input stays
        // visible; STATE_HIDDEN keeps the keyboard closed on entry.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View initHeaderView() {
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_activity_header, null);
        // Binds the @Bind fields against the header view, not the fragment root, so the header
        // layout must contain all seven ids.
        ButterKnife.bind(this, headerView);

        // Tapping a list row passes that row's view and position to the inherited hanleReply with
        // true.
        mListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                hanleReply(view, position, true);
            }
        });
        mAdapter = new CommentAdapter(mActivity, 2, eventId);
        return headerView;
    }

    /**
     * When details are loaded and carry a rule, opens UserInfoActivity with the rule text as
     * "rule_content" and display type 0; before loading it only shows a toast.
     */
    public void goRule() {
        if (resp == null || resp.data == null) {
            UiUtils.toast(mActivity, "正在加载数据，或者数据为空");
            return;
        }
        Intent intent = new Intent(mActivity, UserInfoActivity.class);
        if (resp.data.rule == null) {
            intent.putExtra("rule_content", "");
        } else {
            intent.putExtra("rule_content", resp.data.rule);
            intent.putExtra("USER_INFO_DISPLAY_TYPE", 0);
            startActivity(intent);
        }
    }

    @Override
    protected boolean getIsPull() {
        return false;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return mAdapter;
    }


    /**
     * On code 1 with data, sets mState to 1, puts the adapter in load-more state and asks for
     * comment page 1, then stores resp and fills the header. Any other reply shows the no-data
     * empty layout, and a network failure shows the network-error layout.
     */
    @Override
    protected void requestDetailData() {
        // The id is sent as a string, for example 37 becomes "37".
        MainFactory.getInstance().getActivityDetail(eventId + "", new retrofit.Callback<ActivityDetailResponse>() {
            @Override
            public void success(ActivityDetailResponse actResponse, Response response) {
                if (actResponse != null && 1 == actResponse.code && actResponse.data != null) {
                    mState = 1;
                    mAdapter.setState(BaseListAdapter.STATE_LOAD_MORE);
                    requestList(1);

                    resp = actResponse;
                    setActivityContent(actResponse);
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

    /**
     * Page 0 is a full refresh: it clears the cursor, calls setCurrrentPage and reloads the
     * details, whose success handler then asks for page 1. Any other page fetches the comments
     * after the current cursor; the page number itself is never sent.
     */
    @Override
    public void requestList(int page) {
        if (page == 0) {
            lastId = "";
            lastTime = 0;
            super.setCurrrentPage();
            requestDetailData();
        } else {
            // Sends type, eventId, lastId and lastTime as strings; on the first page after a reset
            // lastId is "" and lastTime is "0".
            MainFactory.getInstance().getComment("" + type, "" + eventId, "" + lastId, "" + lastTime, new retrofit.Callback<ActDetailComResponse>() {

                @Override
                public void success(ActDetailComResponse commentResponse, Response response) {
                    if (commentResponse != null && commentResponse.data != null && 1 == commentResponse.code) {
                        // The cursor moves to the last comment whenever a page holds any. With 10
                        // comments it becomes the 10th item's cid and createTime.
                        if (commentResponse.data.size() > 0) {
                            lastId = commentResponse.data.get(commentResponse.data.size() - 1).cid;
                            lastTime = commentResponse.data.get(commentResponse.data.size() - 1).createTime;
                        }
                        // An empty page still counts as success, and the cursor stays where it
                        // was.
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


    /**
     * Fills the header from response.data, which requestDetailData has already checked is
     * non-null.
     */
    protected void setActivityContent(ActivityDetailResponse response) {
        FrescoHelper.displayImageview(activeBg, response.data.image, false, 0);  //设置图片
        showEventIsLike(response.data.liked); //设置是否喜欢
        tv_Tips.setText(response.data.prize);//设置奖品 文字
        showEventStatus(response.data.status, response.data.type, response.data.attr); //设置状态

        // Only type 1 events show the leaderboard. The empty layout shows loading until
        // loadLeaderBoardData's callback hides it, and other types hide the leaderboard frame.
        if (1 == response.data.type) {
            fl_leaderboard.setVisibility(View.VISIBLE);
            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            loadLeaderBoardData();
        } else {
            fl_leaderboard.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the cursor and reloads comment page 1 without fetching the details again, unlike
     * requestList(0).
     */
    @Override
    protected void handleCommentError() {
        lastId = "";
        lastTime = 0;
        super.setCurrrentPage();
        requestList(1);
    }


    /**
     * Both success and failure hide the loading layout. tv_tip is shown when the list is empty or
     * the request fails, and hidden when avatars are drawn.
     */
    private void loadLeaderBoardData() {
        MainFactory.getInstance().getEventTop("" + eventId, new retrofit.Callback<EventTopResponse>() {
            @Override
            public void success(EventTopResponse eventTopResponse, Response response) {
                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                if (eventTopResponse.data != null && eventTopResponse.data.size() > 0) {
                    tv_tip.setVisibility(View.GONE);
                    showEventTop(eventTopResponse.data);
                } else {
                    tv_tip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                tv_tip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clears layout_content first, so reloading replaces the entries instead of stacking them. A
     * null or empty list draws a single full-width placeholder; otherwise it adds one
     * avatar-and-name tile per user, in list order.
     */
    private void showEventTop(List<EventTopResponse.PrizeUser> topUsers) {
        if (layout_content.getChildCount() > 0) {
            layout_content.removeAllViews();
        }
        if (topUsers == null || topUsers.size() == 0) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_top_empty, null);
            layout_content.addView(view);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        } else {
            for (int i = 0; i < topUsers.size(); i++) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.act_user_image, null);
                SimpleDraweeView sUserImg = (SimpleDraweeView) view.findViewById(R.id.top_img);
                TextView sUserName = (TextView) view.findViewById(R.id.top_name);
                FrescoHelper.displayImage2Cir(sUserImg, topUsers.get(i).avatar, true);
                sUserName.setText(topUsers.get(i).nickname);
                // Each tile is tagged with its user's id.
                view.setTag(topUsers.get(i).id);
                layout_content.addView(view);
                // A view inflated with no parent has no layout params until addView gives it
                // default LinearLayout.LayoutParams, which is why this cast comes after addView.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Tiles are 85 dp square after dip2px conversion, while setMargins takes raw
                // pixels, so the 5 and 15 margins are not scaled by density.
                params.width = DisplayUtils.dip2px(mActivity, 85);
                params.height = DisplayUtils.dip2px(mActivity, 85);
                params.setMargins(5, 15, 5, 15);
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * 设置是否喜欢活动
     *
     * @param liked
     */
    private void showEventIsLike(int liked) {
        // iv_like is looked up in the hosting activity's window, not in the header. A liked value
        // of 1 shows the red icon; any other value shows the grey one.
        ImageView iv_like = (ImageView) mActivity.findViewById(R.id.iv_like);
        if (1 == liked) {
            iv_like.setImageResource(R.drawable.liked_red2x);
            islike = true;
        } else {
            iv_like.setImageResource(R.drawable.liked_gray2x);
            islike = false;
        }
    }

    /**
     * Sets the button text for the type; an unknown type leaves the current text unchanged. The
     * tv_tip parameter hides the field of the same name, and the caller passes tv_Des.
     */
    private void showEventType(int type, String attr, TextView tv_tip) {
        switch (type) {
            case EVENT_TYPE_GUESS_H5:
                tv_tip.setText("点击参加");
                break;
            case EVENT_TYPE_GUESS:
                tv_tip.setText("开始答题");
                break;
            case EVENT_TYPE_BLESS:
                tv_tip.setText("送祝福中");
                break;
            case EVENT_TYPE_DAILY:
                tv_tip.setText("发布日常");
                break;
            case EVENT_TYPE_PAINTER:
                tv_tip.setText("查看排行");
                break;
        }
    }


    /**
     * Does nothing before details load or while status is 2. Types 2 and 4 go to in-app screens;
     * types 1, 3, 5 and any other value treat attr as a web address.
     */
    @OnClick({R.id.active_bg, R.id.tv_active_des})
    public void joinEvent() {
        if (resp == null || 2 == resp.data.status) return;   //即将开始
        switch (resp.data.type) {
            case EVENT_TYPE_GUESS_H5:
                joinEvent(resp.data.attr);
                break;
            case EVENT_TYPE_GUESS://跳转到本app 的答案竞猜页面
                joinEventGuess(resp.data.attr);
                break;
            case EVENT_TYPE_BLESS:
                joinEvent(resp.data.attr);
                break;
            case EVENT_TYPE_DAILY:
                joinEventDaily(resp.data.attr);
                break;
            case EVENT_TYPE_PAINTER:
                joinEvent(resp.data.attr);
                break;
            default:
                joinEvent(resp.data.attr);
                break;
        }

    }

    /**
     * Needs a login; otherwise passes attr unchanged to showEvent2Daily.
     */
    private void joinEventDaily(String attr) {
        if (!MyApplication.getInstance().isLogin()) {
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
            return;
        }
        UiUtils.showEvent2Daily(mActivity, attr);
    }

    /**
     * attr must be an integer guess id: "42" opens the guessing screen with 42, 18 and eventId,
     * while a non-numeric attr shows a toast instead.
     */
    private void joinEventGuess(String attr) {
        if (!MyApplication.getInstance().isLogin()) {
            getActivity().startActivity(new Intent(mActivity, LoginActivity.class));
            return;
        }
        try {
            int guessId = Integer.parseInt(attr);
            UiUtils.showEventQuess(mActivity, 18, guessId, eventId);
        } catch (NumberFormatException e) {
            UiUtils.toast(mActivity, "猜题加载出错！");
            e.printStackTrace();
        }
    }


    /**
     * Appends the ak and dk query parameters, choosing the separator by whether the address
     * already has a query. For example, "page?id=7" becomes "page?id=7&ak=…&dk=…", while "page"
     * becomes "page?ak=…&dk=…". A null or empty address only shows a toast.
     */
    private void joinEvent(String url) {
        Logger.d("url=" + url);
        if (url == null || "".equals(url)) {
            UiUtils.toast(mActivity, "正在拉取数据，请稍候！");
            return;
        }

        String finalUrl = "";

        if (url.contains("?")){
            finalUrl = url + "&ak=" + AppConstants.AccessKey + "&dk=" + AppConstants.DeviceKey;
        }else{
            finalUrl = url + "?ak=" + AppConstants.AccessKey + "&dk=" + AppConstants.DeviceKey;
        }
        UiUtils.openWebCenter(mActivity, finalUrl, false);
    }

    //活动状态  0 已结束 1 开始 2 即将开始
    private void showEventStatus(int eventStatus, int type, String attr) {
        // Status 0 and 2 set fixed text and styles. Status 1 uses the started style and takes its
        // text from showEventType, and any other status leaves tv_Des as it was.
        if (0 == eventStatus) {
            tv_Des.setText("已结束");
            tv_Des.setTextColor(mActivity.getResources().getColor(R.color.activity_started));
            tv_Des.setBackgroundResource(R.drawable.activity_started);
        } else if (1 == eventStatus) {
            tv_Des.setTextColor(mActivity.getResources().getColor(R.color.activity_start));
            tv_Des.setBackgroundResource(R.drawable.activity_start);
            showEventType(type, attr, tv_Des);
        } else if (2 == eventStatus) {
            tv_Des.setText("即将开始");
            tv_Des.setTextColor(mActivity.getResources().getColor(R.color.activity_starting));
            tv_Des.setBackgroundResource(R.drawable.activity_starting);
        }
    }

    @Override
    public void onClickSendButton(Editable text) {
        // Rejects empty text, or any text before details have loaded, with the same toast.
        if (text == null || "".equals(text.toString()) || text.length() == 0 || resp == null) {
            UiUtils.toast(mActivity, "评论内容不能为空！");
            return;
        }
        if (MyApplication.getInstance().isLogin()) {
            // Posts the text with an empty image argument, eventId and true; a user who is not
            // logged in is sent to LoginActivity instead.
            super.doPost(text.toString(), "", "" + eventId, true);
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    /**
     * Needs loaded details and a login. It hides the keyboard and clears toolFragment, then opens
     * the picker limited to one picture, with its result returning under REQUEST_CODE.
     */
    @Override
    public void onSelectImg() {
        if (resp == null) {
            UiUtils.toast(mActivity, "正在加载数据中");
            return;
        }
        if (MyApplication.getInstance().isLogin()) {
            UiUtils.hideSoftInput(mActivity, mActivity.getCurrentFocus());
            mActivity.toolFragment.clean();
            Intent intent = new Intent(getActivity(), SelectPictureActivity.class);
            intent.putExtra("maxSize", 1);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }


    /**
     * The wait dialog appears before the result is checked, and each path that does not post hides
     * it again. A picked image is posted as the "[图片]" text with the first picture's path, after
     * clearCommentId and with false as the last argument.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
                showWaitDialog("正在提交数据中");
                if (data != null) {
                    String[] pics;
                    pics = data.getStringArrayExtra("pics");
                    if (pics == null || pics.length == 0) {
                        hideWaitDialog();
                        return;
                    } else {
                        String url = pics[0];
                        super.clearCommentId();
                        super.doPost("[图片]", url, eventId + "", false);
                    }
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

    /**
     * Returns null until details load; after that it returns the title, pictureUrl and url keys
     * taken from resp.data.
     */
    @Override
    public Map<String, String> getShareInfo() {
        Map<String, String> map = null;
        if (resp != null) {
            map = new HashMap<>();
            map.put("title", resp.data.title);
            map.put("pictureUrl", resp.data.image);
            map.put("url", resp.data.shareUrl);
        }
        return map;
    }


    /**
     * Likes only once: a logged-in user who already liked gets a toast, and there is no unlike
     * path. A user who is not logged in is sent to LoginActivity.
     */
    public void handleFavoriteOrNot() {
        if (MyApplication.getInstance().isLogin()) {
            if (islike) {
                UiUtils.toast(mActivity, "已经点赞！");
            } else {
                handleLike();
            }
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    /**
     * Fetches an atk first, then flatMaps it into the isEventLike request for this event. Results
     * are observed on the main thread so onNext can update the icon. Code 1 sets islike and turns
     * the icon red; any other code or an error shows the same error toast.
     */
    private void handleLike() {
        MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(AtkInfo atkInfo) {
                return MainFactory2.getInstance().isEventLike(atkInfo.atk, "" + eventId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                UiUtils.toast(mActivity, "加载出错了！");
            }

            @Override
            public void onNext(BaseResponse response) {
                if (response != null && 1 == response.code) {
                    islike = true;
                    ((ImageView) mActivity.findViewById(R.id.iv_like)).setImageResource(R.drawable.liked_red2x);
                    UiUtils.toast(mActivity, "已喜欢！");
                } else {
                    UiUtils.toast(mActivity, "加载出错了！");
                }
            }
        });
    }


    @Override
    public Bitmap getBitmap() {
        return null;
    }
}
