/*
 * Base for a detail screen hosted by DetailActivity: a subclass-supplied header sits above a list
 * of comments, and this class handles the per-comment popup (report, copy, reply), posting
 * comments, liking, and deleting or reporting a painting or daily. Each authenticated request
 * first fetches an atk token through MainFactory.getAtk(), flatMaps it into the real call, and
 * delivers results on the main thread. State is shared between calls: replyId is set by the
 * popup's reply button and read and then reset by doPost, isliked tracks the like toggle, and
 * mPopupWindow is created in hanleReply and dismissed by its buttons. onCreate must run before the
 * other methods so that mActivity is set, and onViewCreated must run before the dialog and action
 * methods so that the string arrays they index are loaded.
 */
package com.jalnorix.mengju.base;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.DetailActivity;
import com.jalnorix.mengju.connector.response.AddCommentResponse;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.CommentReply;
import com.jalnorix.mengju.entity.MyCommentFix;
import com.jalnorix.mengju.entity.UserInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.HTMLUtil;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.CustomPopupWindow;

import java.io.File;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public abstract class BaseHaveHeaderListFfragment extends BaseListFragment2 {

    /**
     * Cast from getActivity() in onCreate, so any host activity that is not a DetailActivity fails
     * there with a ClassCastException.
     */
    protected DetailActivity mActivity;
    /**
     * Action codes that double as indexes into the getAction_ing array loaded in onViewCreated, so
     * their values must match that resource's order.
     */
    protected static final int ACTION_TYPE_DELETE = 0;
    protected static final int ACTION_TYPE_REPORT  = 1;

    /**
     * Sent as a string with comment posts and comment reports; subclasses set it to say what kind
     * of object is being commented on.
     */
    protected int type = 0;// 评论类型
    /**
     * An empty string means a top-level comment; any other value is the cid of the comment being
     * answered, and doPost sends it as the reply target.
     */
    protected String replyId = "";// 回复评论

    /**
     * Resource arrays loaded in onViewCreated; getAction_ing is indexed by action type, and
     * dialog_delete and dialog_report are indexed by object type.
     */
    private String[] getAction_ing;
    private String[] getAction_fail;
    private String[] dialog_delete;
    private String[] dialog_report;
    /**
     * Current like state after the last toggle in isLike: 1 means liked and 0 means not liked.
     */
    protected int isliked;

    private CustomPopupWindow mPopupWindow;

    protected abstract View initHeaderView();

    protected void requestDetailData() {
    }

    @Override
    public void requestList(int page) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (DetailActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header is added before initListView runs, and it shifts every data row down by one
        // position, which the position - 1 arithmetic in hanleReply relies on.
        mListView.addHeaderView(initHeaderView());
        super.initListView(view);
        // These arrays must be loaded before requestDetailData and before any dialog or action
        // method indexes them.
        getAction_ing = mActivity.getResources().getStringArray(R.array.detail_action_type_ing);
        getAction_fail = mActivity.getResources().getStringArray(R.array.detail_action_type_fail);
        dialog_delete = mActivity.getResources().getStringArray(R.array.detail_dialog_delete);
        dialog_report = mActivity.getResources().getStringArray(R.array.detail_dialog_report);

        requestDetailData();
    }

    @Override
    protected int getPaintSize() {
        return 10;
    }

    @Override
    protected boolean getIsPull() {
        return false;
    }

    /**
     * Returns the pixel height of one line of text at the given size. fm.top is negative, so
     * descent - top adds the parts above and below the baseline; for example, top -10.5 and
     * descent 2.7 give ceil(13.2) + 2 = 16.
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return null;
    }


    /**
     * position counts the header as row 0, so the data index is position - 1. The header row and
     * a position one past the last item are ignored.
     */
    public void hanleReply(View view, int position, boolean istoolFragment) {
        // Indexes mAdapter's data, so mAdapter must already be set, and each data item must be a
        // MyCommentFix or the cast throws.
        if (position >= 1 && position - 1 != mAdapter.getData().size()) {
            final MyCommentFix info = (MyCommentFix) mAdapter.getData().get(position - 1);
            Logger.d("info" + info.floor);

            // A new popup is built on every call and stored in the field, so the buttons below and
            // handleReport always dismiss the most recently shown one.
            mPopupWindow = new CustomPopupWindow(mActivity, R.layout.pop);
            int width = mPopupWindow.getWidth();

            mPopupWindow.setHeight(mPopupWindow.getHeight());
            int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
            // The popup is centred horizontally on the screen and raised above the anchor by four
            // fifths of the popup and row heights combined. For example, a 200 px popup over a 100
            // px row gives yoff 240, so it is drawn 240 px higher than a plain drop-down.
            int xoff = (screenWidth - width) / 2;
            int yoff = (mPopupWindow.getHeight() + view.getHeight()) * 4 / 5;

            mPopupWindow.showAsDropDown(view, xoff, -yoff);
            View mView = mPopupWindow.getView();
            mView.findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleReport(info.cid);
                }
            });

            mView.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // HTML tags are stripped from the comment before it is placed on the
                    // clipboard.
                    UiUtils.copyTextToBoard(HTMLUtil.delHTMLTag(info.content));
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });

            mView.findViewById(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EditText editText;
                    // istoolFragment picks which of the activity's two input fragments receives
                    // focus and the reply hint.
                    if (istoolFragment) {
                        editText = mActivity.toolFragment.getEditText();
                        mActivity.toolFragment.showSoftKeyboard();
                    } else {
                        editText = mActivity.emojiFragment.getEditText();
                        mActivity.emojiFragment.showSoftKeyboard();
                    }
                    editText.setHint(("回复：" + info.nickname));
                    // Remembered for the next doPost, which sends it as the reply target and then
                    // clears it.
                    replyId = info.cid;

                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });

        }
    }

    protected void handleReport(String cid) {
        // Reached only from the popup's report button, so mPopupWindow is already set by
        // hanleReply here.
        mPopupWindow.dismiss();
        MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(AtkInfo atkInfo) {
                // If the token fetch fails, the empty Observable completes without emitting, so
                // onNext never runs and the toast in this branch is the only feedback the user
                // gets.
                Observable<BaseResponse> observable = Observable.empty();
                if (atkInfo != null && 1 == atkInfo.code) {
                    observable = MainFactory.getInstance().reportComment(atkInfo.atk, cid, type + "");
                } else {
                    UiUtils.toast(mActivity, "网络错误！");
                }
                return observable;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                UiUtils.toast(mActivity, "网络出错了！");
            }

            @Override
            public void onNext(BaseResponse response) {
                if (response != null && 1 == response.code) {
                    UiUtils.toast(mActivity, "举报成功！");
                } else {
                    UiUtils.toast(mActivity, "举报失败！请重试");
                }
            }
        });
    }

    protected void clearCommentId() {
        replyId = "";
    }

    protected void doPost(final String content, final String url, final String id, final boolean istoolFragment) {
        // The user is read before the request starts; the avatar and nickname are used later to
        // build the local copy of the new comment.
        final UserInfo user = MyApplication.getInstance().getLoginUser();
        UiUtils.hideSoftInput(mActivity, mActivity.getCurrentFocus());
        showWaitDialog("评论中...");
        MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<AddCommentResponse>>() {
            @Override
            public Observable<AddCommentResponse> call(AtkInfo atkInfo) {
                Observable<AddCommentResponse> observable = Observable.empty();
                if (atkInfo != null && 1 == atkInfo.code) {
                    // An empty url means no image is attached; otherwise the file at that path is
                    // uploaded as image/jpg.
                    TypedFile typedFile = "".equals(url) ? null : new TypedFile("image/jpg", new File(url));
                    observable = MainFactory.getInstance().addComment(atkInfo.atk, id + "", content, type + "", replyId + "", typedFile);
                } else {
                    // On this path the empty Observable never reaches onNext, and onCompleted does
                    // nothing here, so the wait dialog must be hidden in this branch.
                    hideWaitDialog();
                    UiUtils.toast(mActivity, "网络错误！");
                }
                return observable;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AddCommentResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("Throwable" + e.toString());
                hideWaitDialog();
                UiUtils.toast(mActivity, "网络错误！");
            }

            @Override
            public void onNext(AddCommentResponse resp) {
                hideWaitDialog();
                if (resp != null && resp.code == 1) {
                    CommentReply reply;
                    // A top-level comment carries no reply; a reply takes the quoted comment from
                    // the response data.
                    if ("".equals(replyId)) {
                        reply = null;
                    } else {
                        reply = resp.getData().getReply();
                    }
                    UiUtils.toast(mActivity, "评论成功！！");
                    try {
                        MyCommentFix mcf = new MyCommentFix(user.avatar, content,
                                resp.getData().getCreateTime(), user.nickname,
                                resp.getData().getFloor(), resp.getData().getStatus(),
                                resp.getData().getCid(), type, reply, resp.getData().getImage());
                        // The new comment is inserted at index 0 so it shows first, without
                        // reloading the list.
                        mAdapter.addItem(0, mcf);
                    } catch (Exception e) {
                        // Any exception while building the entry, such as missing response data,
                        // is passed to the handleCommentError hook, which does nothing by default.
                        handleCommentError();
                    }

                    if (istoolFragment) {
                        UiUtils.hideSoftInput(mActivity, mActivity.toolFragment.getEditText());
                        mActivity.toolFragment.hideAllKeyBoard();
                        mActivity.toolFragment.clean();
                    } else {
                        mActivity.emojiFragment.hideAllKeyBoard();
                        mActivity.emojiFragment.clean();
                    }
                } else if (resp != null && resp.msg != null && !"".equals(resp.msg)) {
                    UiUtils.toast(mActivity, resp.msg);
                } else {
                    UiUtils.toast(mActivity, "评论失败！");
                }
                // replyId is cleared after every server answer, successful or not, so the next
                // post is top-level unless the user picks reply again.
                replyId = "";
            }
        });
    }

    protected void handleCommentError() {
    }

    /**
     * Hook for subclasses to undo their own count when a like fails; it does nothing by default.
     */
    protected void handleLikeError(int count) {
    }

    /**
     * Updates the UI at once and corrects it only if the server refuses. For example, with islike
     * 1, isliked becomes 0, the icon turns gray, "0" is sent, and a count of -1 is broadcast; on
     * failure revertLike restores 1, the red icon, and broadcasts +1. The type parameter shadows
     * the type field.
     */
    protected void isLike(int islike, final ImageView iv_paint_like, String pid, int type, int position, String mCategory) {
        int count = 0;
        if (1 == islike) {
            isliked = 0;
            count = -1;
            iv_paint_like.setBackgroundResource(R.drawable.liked_gray2x);
            UiUtils.toast(getActivity(), "取消点赞！");
        } else {
            isliked = 1;
            count = 1;
            iv_paint_like.setBackgroundResource(R.drawable.liked_red2x);
            UiUtils.toast(getActivity(), "已点赞！");
        }
        // A failed request restores the previous icon and state and broadcasts the opposite count.
        final int previous = islike;
        final int sentCount = count;
        final int pos = position;
        final String category = mCategory;
        // isliked already holds the new state here, so the request sends the target state, not the
        // previous one.
        MainFactory.getInstance().isLike(isliked + "", pid, type + "", new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if (baseResponse == null || 1 != baseResponse.code) {
                    revertLike(previous, iv_paint_like, sentCount, pos, category);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                revertLike(previous, iv_paint_like, sentCount, pos, category);
            }
        });
        Logger.d("base类中的isliked" + isliked);

        // The broadcast goes out before the server answers; listeners receive count, position and
        // category, and apply count as a delta.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("count", count);
        map.put("position", position);
        map.put("category", mCategory);
        UiUtils.sendReceiver(getActivity(), AppConfig.APP_PAINTERZAN_BROADCAST, map);
    }

    /**
     * Restores the state and icon from before the toggle, calls the subclass hook with the
     * original delta, and broadcasts the negated delta, so listeners end with a net change of
     * zero.
     */
    private void revertLike(int previous, ImageView iv_paint_like, int sentCount, int position, String mCategory) {
        isliked = previous;
        iv_paint_like.setBackgroundResource(1 == previous ? R.drawable.liked_red2x : R.drawable.liked_gray2x);
        UiUtils.toast(mActivity, "操作失败！");
        handleLikeError(sentCount);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("count", -sentCount);
        map.put("position", position);
        map.put("category", mCategory);
        UiUtils.sendReceiver(mActivity, AppConfig.APP_PAINTERZAN_BROADCAST, map);
    }

    /**
     * Shows the in-progress text for the action, then dispatches. Delete picks painting
     * (objectType 0) or daily (objectType 1); report always calls reportDaily, whatever the object
     * type.
     */
    protected void handleOtherAction(int actionType, int objectType, String id) { // 点击举报或者删除
        //加载中
        showWaitDialog(getAction_ing[actionType]);
        // Each branch's request hides the wait dialog shown above when it finishes or fails.
        switch (actionType) {
            case ACTION_TYPE_DELETE:
                if (objectType == 0) { // 作品
                    deletePainter(id);
                } else if (1 == objectType) { // 日常
                    deleteDaily(id);
                }
                break;
            case ACTION_TYPE_REPORT:
                reportDaily(id);
                break;
            default:
                break;
        }
    }

    protected void deleteDaily(String id) {
        final String dailyId = id;
        MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(AtkInfo atkInfo) {
                // As in the other token flows, a failed token fetch hides the dialog here because
                // the empty Observable never calls onNext.
                Observable<BaseResponse> observable = Observable.empty();
                if (atkInfo != null && 1 == atkInfo.code) {
                    observable = MainFactory.getInstance().deleteUserDaily(atkInfo.atk, dailyId);
                } else {
                    hideWaitDialog();
                    UiUtils.toast(mActivity, R.string.network_error);
                }
                return observable;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                // hideWaitDialog is also called in onNext and in the token-failure branch, so
                // these calls must be safe to repeat.
                hideWaitDialog();
            }

            @Override
            public void onError(Throwable e) {
                hideWaitDialog();
                UiUtils.toast(mActivity, R.string.network_error);
            }

            @Override
            public void onNext(BaseResponse response) {
                hideWaitDialog();

                if (response != null && 1 == response.code) {
                    // On success the daily's id is broadcast under APP_DELETE_DAILY for other
                    // screens, and the detail activity closes because the shown item no longer
                    // exists.
                    StringUtils.updateUserDaily(false);
                    HashMap<String, Object> map = new HashMap<String, Object>() {{
                        put("dailyId", dailyId);
                    }};
                    UiUtils.sendReceiver(getActivity(), AppConfig.APP_DELETE_DAILY, map);
                    UiUtils.toast(mActivity, "日常删除成功！");
                    mActivity.finish();
                } else {
                    UiUtils.toast(mActivity, "日常删除失败！");
                }
            }
        });
    }

    /**
     * objectType selects both the confirmation message from dialog_delete and the delete branch in
     * handleOtherAction, so it must be 0 or 1 for the array index to be valid.
     */
    protected void handleDeleteDialog(final int objectType, final String id) {
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(mActivity);
        dialog.setMessage(dialog_delete[objectType]);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation dialog is dismissed before the delete starts, so only the wait
                // dialog shown by handleOtherAction stays visible.
                dialog.dismiss();
                handleOtherAction(ACTION_TYPE_DELETE, objectType, id);
            }
        });
        // The negative button has no listener, so cancelling starts no request.
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.show();
    }

    protected void deletePainter(String pid) {
        final String _pid = pid;
        MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(AtkInfo atkInfo) {

                Observable<BaseResponse> observable = Observable.empty();
                if (atkInfo != null && 1 == atkInfo.code) {
                    observable = MainFactory.getInstance().deleteUserPainter(atkInfo.atk, _pid);
                } else {
                    hideWaitDialog();
                    UiUtils.toast(mActivity, R.string.network_error);
                }
                return observable;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                hideWaitDialog();
            }

            @Override
            public void onError(Throwable e) {
                hideWaitDialog();
                UiUtils.toast(mActivity, R.string.network_error);
            }

            @Override
            public void onNext(BaseResponse response) {
                hideWaitDialog();
                if (response != null && 1 == response.code) {
                    // After a successful delete, the pid is broadcast under APP_DELETE_PAINTER for
                    // other screens, and the activity finishes, mirroring deleteDaily.
                    StringUtils.updateUserPaint(false);
                    UiUtils.toast(mActivity, "画作删除成功！");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("delete_pid", _pid);
                    UiUtils.sendReceiver(mActivity, AppConfig.APP_DELETE_PAINTER, map);
                    mActivity.finish();
                } else {
                    UiUtils.toast(mActivity, "画作删除失败！");
                }
            }
        });

    }

    /**
     * Same flow as handleDeleteDialog, but the message comes from dialog_report and confirming
     * routes to ACTION_TYPE_REPORT.
     */
    public void handleReportDialog(final int objectType, final String pid) {
        // 举报
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(mActivity);
        dialog.setMessage(dialog_report[objectType]);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handleOtherAction(ACTION_TYPE_REPORT, objectType, pid);
            }
        });
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.show();
    }

    /**
     * Uses the same token-then-request pattern as deleteDaily, but on success it only shows a
     * toast: it sends no broadcast and leaves the activity open.
     */
    protected void reportDaily(String did) {
        final String dailyId = did;
        MainFactory.getInstance().getAtk().flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(AtkInfo atkInfo) {
                Observable<BaseResponse> observable = Observable.empty();
                if (atkInfo != null && 1 == atkInfo.code) {
                    observable = MainFactory.getInstance().reportUserDaily(atkInfo.atk, dailyId);
                } else {
                    hideWaitDialog();
                    UiUtils.toast(mActivity, R.string.network_error);
                }
                return observable;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                // Hides the wait dialog shown by handleOtherAction; onNext and the token-failure
                // branch hide it as well.
                hideWaitDialog();
            }

            @Override
            public void onError(Throwable e) {
                hideWaitDialog();
                UiUtils.toast(mActivity, R.string.network_error);
            }

            @Override
            public void onNext(BaseResponse response) {
                hideWaitDialog();

                if (response != null && 1 == response.code) {
                    UiUtils.toast(mActivity, "举报成功！");
                } else {
                    UiUtils.toast(mActivity, "举报失败！");
                }
            }
        });
    }
}
