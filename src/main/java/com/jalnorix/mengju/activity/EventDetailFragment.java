/*
 * Shows one event: a header with its image, status badge, prize text and, for one event type, a
 * leaderboard, above a paged list of comments. onCreate reads eventId from the host's intent, and
 * initHeaderView binds the header views and builds the comment adapter. A page-0 request loads the
 * details, which then trigger the first comment page; later pages use a cursor taken from the last
 * comment received. The loaded details in resp gate joining, the rules screen, sharing and
 * commenting. Joining routes by event type to a web page, a guess screen or a daily-post dialog,
 * and liking and commenting send the user to login first when signed out.
 */
package com.jalnorix.mengju.activity;

import android.content.Intent;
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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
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
import com.jalnorix.mengju.connector.response.ActivityDetailResponse;
import com.jalnorix.mengju.connector.response.EventTopResponse;
import com.jalnorix.mengju.entity.AddComent;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.MyCommentFix;
import com.jalnorix.mengju.entity.UserInfo;
import com.jalnorix.mengju.fragment.PubDailyDialogFragment;
import com.jalnorix.mengju.input.OnSendClickListener;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.DisplayUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.ExpandableTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动详情
 * 
 */
public class EventDetailFragment extends BaseHaveHeaderListFfragment implements OnSendClickListener {

  /**
   * Filled by ButterKnife.inject in initHeaderView from the header layout; every one of these is
   * null before that.
   */
  @InjectView(R.id.active_bg)
  SimpleDraweeView activeBg;
  @InjectView(R.id.tv_active_des)
  TextView tv_Des;
  @InjectView(R.id.expand_text_view)
  ExpandableTextView tv_Tips;
  @InjectView(R.id.fl_leaderboard)
  FrameLayout fl_leaderboard;
  @InjectView(R.id.layout_banners)
  LinearLayout layout_content;
  @InjectView(R.id.empty)
  EmptyLayout mEmptyLayout;
  @InjectView(R.id.tv_tip)
  TextView tv_tip;

  /**
   * Host activity; onCreate casts it, so this fragment only works inside a DetailActivity.
   */
  private DetailActivity mActivity;
  /**
   * Falls back to 0 when the intent has no eventId extra.
   */
  private int eventId;
  /**
   * Assigned only after a detail response with code 1 and non-null data, so any non-null resp also
   * has non-null data.
   */
  private ActivityDetailResponse resp;

  private ActCommentAdapter mAdapter;

  /**
   * Mirrors the like icon; set from the server's liked flag and after a successful like request.
   */
  private boolean islike;

  /**
   * Values of data.type; they choose the status label text in showEventType and the join route in
   * joinEvent.
   */
  private static final int EVENT_TYPE_GUESS_H5 = 1;
  private static final int EVENT_TYPE_GUESS = 2;
  private static final int EVENT_TYPE_BLESS = 3;
  private static final int EVENT_TYPE_DAILY = 4;
  private static final int EVENT_TYPE_PAINTER = 5;

  /**
   * Cursor for comment paging, copied from the last comment of the latest page; requestList(0)
   * resets lastId only.
   */
  private int lastId = 0;
  private long lastTime = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mActivity = (DetailActivity) getActivity();
    eventId = mActivity.getIntent().getIntExtra("eventId", 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Keeps the keyboard hidden on entry and resizes the window when it opens, so the comment
    // input stays visible.
    mActivity.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  protected View initHeaderView() {
    // Inflated without a parent, then bound; the adapter is created here, so getListAdapter
    // returns null until this has run.
    View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_activity_header, null);
    ButterKnife.inject(this, headerView);
    mAdapter = new ActCommentAdapter(mActivity, 2, eventId);
    return headerView;
  }


  @Override
  public void onClickFlagButton() {

  }

  /**
   * Opens UserInfoActivity to show the rule text, passing an empty string when rule is null;
   * before details load it only shows a toast.
   */
  public void goRule() {
    if (resp != null && resp.data != null) {
      Intent intent = new Intent(mActivity, UserInfoActivity.class);
      if (resp.data.rule == null) {
        intent.putExtra("rule_content", "");
      } else {
        intent.putExtra("rule_content", resp.data.rule);
      }
      intent.putExtra("USER_INFO_DISPLAY_TYPE", 0);
      startActivity(intent);
    } else {
      UiUtils.toast(mActivity, "正在加载数据，或者数据为空");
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

  @Override
  protected void requestDetailData() {
    // isCacheData is ignored, so cached and network responses are handled alike. On code 1 with
    // data, the list state is set to 1, comment page 1 is requested and the header is filled; any
    // other result switches the empty layout to error type 3.
    HttpClient.getInstance().getDetail(eventId, new CacheCallback<ActivityDetailResponse>() {
      @Override
      public void result(ActivityDetailResponse response, boolean isCacheData) {
        if (response != null && 1 == response.code && response.data != null) {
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

  /**
   * Page 0 is a full refresh that reloads the details, which in turn request page 1. Any other
   * page number is used only to pick the cursor branch: the request sends lastId and lastTime
   * rather than the number.
   */
  @Override
  public void requestList(int page) {
    if (page == 0) {
      lastId = 0;
      super.setCurrrentPage();
      requestDetailData();
    } else {
      HttpClient.getInstance().getCommentDetail(eventId, lastId, lastTime, callback);
    }
  }

  /**
   * A non-empty page moves the cursor to its last item. For ids 40, 39, 38, lastId becomes 38 with
   * that item's createTime. An empty page keeps the cursor and still reaches
   * executeOnLoadDataSuccess.
   */
  CacheCallback<ActDetailComResponse> callback = new CacheCallback<ActDetailComResponse>() {
    @Override
    public void result(ActDetailComResponse response, boolean isCacheData) {
      if (response != null && response.data != null && 1 == response.code) {
        if(response.data.size() > 0){
          lastId = response.data.get(response.data.size() - 1).id;
          lastTime = response.data.get(response.data.size() - 1).createTime;
        }
        executeOnLoadDataSuccess(response.data);
      } else {
        executeOnLoadDataError();
      }
    }
  };

  /**
   * Relies on response.data being non-null, which requestDetailData checks. Only
   * EVENT_TYPE_GUESS_H5 shows the leaderboard frame and fetches its data; every other type hides
   * it.
   */
  protected void setActivityContent(ActivityDetailResponse response) {
    mActivity.setFragmentTitle("活动");
    FrescoHelper.displayImageview(activeBg, response.data.image, null, mActivity.getResources(), false, 0);
    showEventIsLike(response.data.liked);
    tv_Tips.setText(response.data.prize);
    showEventStatus(response.data.status, response.data.type, response.data.attr);

    if (EVENT_TYPE_GUESS_H5 == response.data.type) {
      fl_leaderboard.setVisibility(View.VISIBLE);
      mEmptyLayout.setErrorType(2);
      loadLeaderBoardData();
    } else {
      fl_leaderboard.setVisibility(View.GONE);
    }
  }

  /**
   * The empty layout gets error type 4 whether or not the request succeeds. tv_tip, the no-ranking
   * hint, shows on failure or when the list is null or empty.
   */
  private void loadLeaderBoardData() {
    HttpClient.getInstance().getEventTop(eventId, new CacheCallback<EventTopResponse>() {
      @Override
      public void result(EventTopResponse response, boolean isCacheData) {
        if (response != null && 1 == response.code) {
          mEmptyLayout.setErrorType(4);
          if (response.data != null && response.data.size() > 0) {
            tv_tip.setVisibility(View.GONE);
            showEventTop(response.data);
          } else {
            tv_tip.setVisibility(View.VISIBLE);
          }
        } else {
          mEmptyLayout.setErrorType(4);
          tv_tip.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Clears earlier entries first so a reload does not duplicate them; a null or empty list shows a
   * single placeholder row.
   */
  private void showEventTop(List<EventTopResponse.PrizeUser> topUsers) {
    if (layout_content.getChildCount() > 0) {
      layout_content.removeAllViews();
    }
    if (topUsers == null || topUsers.size() == 0) {
      View view = LayoutInflater.from(mActivity).inflate(R.layout.item_top_empty, null);
      layout_content.addView(view);
      LinearLayout.LayoutParams bl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      view.setLayoutParams(bl);
      return;
    }
    for (int i = 0; i < topUsers.size(); i++) {
      View view = LayoutInflater.from(mActivity).inflate(R.layout.act_user_image, null);
      SimpleDraweeView sUserImg = (SimpleDraweeView) view.findViewById(R.id.top_img);
      TextView sUserName = (TextView) view.findViewById(R.id.top_name);
      FrescoHelper.displayImage2Cir(sUserImg, topUsers.get(i).avatar, null, mActivity.getResources(), true);
      sUserName.setText(topUsers.get(i).nickname);
      // The user id is kept as the view's tag.
      view.setTag(topUsers.get(i).id);
      // The row is added before its params are read: it was inflated without a parent, and
      // LinearLayout.addView supplies the LinearLayout.LayoutParams that the cast below needs.
      layout_content.addView(view);
      // 设置布局margin
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
      params.width = DisplayUtils.dip2px(mActivity, 85);
      params.height = DisplayUtils.dip2px(mActivity, 85);
      // Width and height are converted from 85dp, but these margins are raw pixels.
      params.setMargins(5, 15, 5, 15);

      view.setLayoutParams(params);
    }

  }

  /**
   * iv_like belongs to the host activity's layout, not the header, so it is found through
   * getActivity. liked == 1 means liked (red icon); any other value shows the gray icon.
   */
  private void showEventIsLike(int liked) {
    ImageView iv_like = (ImageView) getActivity().findViewById(R.id.iv_like);
    if (1 == liked) {
      iv_like.setImageResource(R.drawable.liked_red2x);
      islike = true;
    } else {
      iv_like.setImageResource(R.drawable.liked_gray2x);
      islike = false;
    }
  }

  /**
   * The tv_tip parameter hides the field of the same name; the caller passes tv_Des. attr is not
   * read, and an unknown type leaves the text unchanged.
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
   * Joining is blocked only for status 2 (upcoming); ended events with status 0 still pass.
   * EVENT_TYPE_GUESS and EVENT_TYPE_DAILY get their own handlers, and all other types, unknown
   * ones included, open attr as a web URL.
   */
  @OnClick({R.id.active_bg, R.id.tv_active_des})
  public void joinEvent() {
    if (resp == null || resp.data == null) {
      return;
    }
    if (2 != resp.data.status) {
      switch (resp.data.type) {
      case EVENT_TYPE_GUESS_H5:
        joinEvent(resp.data.attr);
        break;
      case EVENT_TYPE_BLESS:
        joinEvent(resp.data.attr);
        break;
      case EVENT_TYPE_GUESS:
        joinEventGuess(resp.data.attr);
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
  }

  /**
   * attr is passed to the dialog and also used as its fragment tag; signed-out users are sent to
   * login.
   */
  private void joinEventDaily(String attr) {
    if (MyApplication.getInstance().isLogin()) {
      PubDailyDialogFragment dailyFragment = new PubDailyDialogFragment(attr);
      dailyFragment.show(mActivity.getSupportFragmentManager(), attr);
    } else {
      getActivity().startActivity(new Intent(mActivity, LoginActivity.class));
    }
  }

  /**
   * For guess events attr must hold an integer guess id; a value such as "abc" throws
   * NumberFormatException and only shows an error toast.
   */
  private void joinEventGuess(String attr) {
    if (MyApplication.getInstance().isLogin()) {
      try {
        int guessId = Integer.parseInt(attr);
        UiUtils.showEventQuess(mActivity, 18, guessId, eventId);
      } catch (NumberFormatException e) {
        UiUtils.toast(mActivity, "猜题加载出错！");
        e.printStackTrace();
      }
    } else {
      getActivity().startActivity(new Intent(mActivity, LoginActivity.class));
    }
  }

  /**
   * Appends the access and device keys, using & when the URL already has a query. For example,
   * /page?x=1 becomes /page?x=1&ak=…&dk=…, and /page becomes /page?ak=…&dk=…. A null or empty URL
   * only shows a toast.
   */
  private void joinEvent(String url) {
    Logger.d("url=" + url);
    if (url != null && !"".equals(url)) {
      String fullUrl = url.contains("?") ? url + "&ak=" + AppConstants.AccessKey + "&dk=" + AppConstants.DeviceKey
          : url + "?ak=" + AppConstants.AccessKey + "&dk=" + AppConstants.DeviceKey;
      UiUtils.openWebCenter(mActivity, fullUrl, false);
    } else {
      UiUtils.toast(mActivity, "正在拉取数据，请稍候！");
    }
  }


  /**
   * Sets the badge text, color and background for status 0 (ended), 1 (running, label chosen by
   * type) and 2 (upcoming); any other status leaves the badge as it was.
   */
  private void showEventStatus(int eventStatus, int type, String attr) {
    if (eventStatus == 0) {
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
    // A missing resp triggers the same empty-comment toast as empty text, so sending before
    // details load is refused.
    if (text == null || "".equals(text.toString()) || text.length() == 0 || resp == null) {
      UiUtils.toast(mActivity, "评论内容不能为空！");
      return;
    }
    if (MyApplication.getInstance().isLogin()) {
      doPost(text.toString());
    } else {
      startActivity(new Intent(mActivity, LoginActivity.class));
    }
  }

  /**
   * Posting takes two steps: fetch an atk token, then send the comment with it. The wait dialog is
   * hidden on every path that gets a callback. On success the comment is built locally from the
   * logged-in user and the server's id, floor, status and time, inserted at the top, and the input
   * is cleared. The inner resp parameter hides the field.
   */
  private void doPost(final String content) {
    final UserInfo user = MyApplication.getInstance().getLoginUser();
    showWaitDialog("评论中...");
    HttpClient.getInstance().getAtk(new Callback<AtkInfo>() {
      @Override
      public void result(AtkInfo response) {
        if (response != null && 1 == response.code) {
          HttpClient.getInstance().addEventComment(eventId, content, response.atk, new Callback<AddComent>() {
            @Override
            public void result(AddComent resp) {
              hideWaitDialog();
              if (resp != null && resp.code == 1) {
                UiUtils.toast(mActivity, "评论成功！！");
                MyCommentFix mcf =
                    new MyCommentFix(user.avatar, content, resp.createTime, user.nickname, resp.floor, resp.status,
                        "", resp.id);
                mAdapter.setState(2);
                mAdapter.addItem(0, mcf);
                mActivity.toolFragment.getEditText().setText(null);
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

  /**
   * Returns null until details load. After that the map holds title, pictureUrl and url, and
   * resp.data is non-null whenever resp is set.
   */
  @Override
  public Map<String, String> getShareInfo() {
    Map<String, String> map = null;
    if (resp != null) {
      map = new HashMap<String, String>();
      map.put("title", resp.data.title);
      map.put("pictureUrl", resp.data.image);
      map.put("url", resp.data.shareUrl);
    }
    return map;
  }

  /**
   * Liking is one-way: once liked, no request is sent and only a toast appears.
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
   * Returns early when the fragment is no longer attached, so a late response cannot reach a
   * missing activity.
   */
  private void handleLike() {
    HttpClient.getInstance().isEventLike(eventId, new Callback<BaseResponse>() {
      @Override
      public void result(BaseResponse response) {
        if (getActivity() == null) {
          return;
        }
        if (response != null && 1 == response.code) {
          islike = true;
          ImageView iv_like = (ImageView) getActivity().findViewById(R.id.iv_like);
          iv_like.setImageResource(R.drawable.liked_red2x);
          UiUtils.toast(mActivity, "已喜欢！");
        } else {
          UiUtils.toast(mActivity, "加载出错了！");
        }
      }
    });

  }


  @Override
  public boolean getBitmap() {
    return false;
  }

}
