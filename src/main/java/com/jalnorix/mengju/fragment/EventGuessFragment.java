/*
 * Lets the user answer a set of guessing questions inside UserInfoActivity. onCreate reads guessId
 * and eventId from the host activity's intent. onCreateView binds the views, shows a loading
 * state, and calls requestList. requestList fetches the question strings for guessId and wraps
 * each one as an EventGuessInfo numbered by its position. postAnswer collects the answers held by
 * the adapter's items into a JSON array string. It then fetches a token and posts that string with
 * both ids, closing the activity when the server returns code 1.
 */
package com.jalnorix.mengju.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.LineAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.response.EventGuessResponse;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.EventGuessInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class EventGuessFragment extends BaseListFragment {

    @Bind(R.id.listView)
    ZrcListView listView;
    @Bind(R.id.empty)
    EmptyLayout mEmptyLayout;
    @Bind(R.id.rl_back)
    RelativeLayout rl_back;
    @Bind(R.id.rl_right)
    RelativeLayout rl_right;
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.tv_commit)
    TextView tv_commit;

    private LineAdapter mAdapter;
    /**
     * Filled only by requestList and never cleared there, so each successful call appends to the
     * items already held.
     */
    private ArrayList<EventGuessInfo> lines = new ArrayList<>();
    private UserInfoActivity mActivity;
    private int guessId;
    private int eventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In onCreate the fragment is already attached, so getActivity is non-null. The cast
        // requires the host to be a UserInfoActivity.
        mActivity = (UserInfoActivity) getActivity();
        mActivity.setActivityTitleGone();
        // A missing extra gives 0 for either id, which is then sent to the server as "0".
        guessId = mActivity.getIntent().getIntExtra("guessId", 0);
        eventId = mActivity.getIntent().getIntExtra("eventId", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_guess, container, false);
        // initView has to come first. ButterKnife sets mEmptyLayout there, and mAdapter is created
        // there, so the setErrorType call below and requestList would hit null fields otherwise.
        initView(view);
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        super.onCreateView(inflater, container, savedInstanceState);
        requestList(0);
        return view;
    }

    private void initView(View view) {
        ButterKnife.bind(this, view);
        tv_title.setText("猜谜题目");
        tv_commit.setText("提交答案");
        mAdapter = new LineAdapter();
    }

    @OnClick(R.id.rl_back)
    public void close() {
        mActivity.closeActivity();
    }

    @OnClick(R.id.rl_right)
    public void postAnswer() {
        getAnswer();
        showWaitDialog("正在提交答案中。。。");
        MainFactory.getInstance().getAtk()
                .flatMap(new Func1<AtkInfo, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(AtkInfo info) {
                        if (info != null && 1 == info.code) {
                            // The ids are sent as decimal strings. getAnswer is evaluated here, so
                            // the posted answers are whatever the adapter's items hold when the
                            // token arrives.
                            return MainFactory.getInstance().postEventGuess(info.atk, guessId + "", eventId + "", getAnswer());
                        } else {
                            hideWaitDialog();
                            UiUtils.toast(mActivity, R.string.network_error);
                        }
                        // Both branches reach this line. On the failure branch, the empty stream
                        // gives the subscriber only onCompleted.
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideWaitDialog();
                        UiUtils.toast(mActivity, R.string.network_error_try);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Success is judged by code alone. A non-success code shows the server's
                        // msg, or the fallback text when msg is null or empty.
                        if (response != null) {
                            if (1 == response.code) {
                                hideWaitDialog();
                                UiUtils.toast(mActivity, "提交答案成功！");
                                mActivity.closeActivity();
                            } else {
                                hideWaitDialog();
                                UiUtils.toast(mActivity, (response.msg == null || "".equals(response.msg)) ? "网络不给力！" : response.msg);
                            }
                        } else {
                            hideWaitDialog();
                            UiUtils.toast(mActivity, "网络不给力！");
                        }
                    }
                });
    }

    /**
     * Builds one entry per adapter item, in order, with a null answer becoming "". For example,
     * answers "a", null and "c" give the string ["a","","c"], so each position still matches its
     * question number.
     */
    private String getAnswer() {
        List<String> answerList = new ArrayList<>();
        for (int i = 0; i < mAdapter.getDataSize(); i++) {
            String answer = ((EventGuessInfo) mAdapter.getData().get(i)).getAnswer();
            if (answer == null) answerList.add("");
            else answerList.add(answer);
            Log.e("answer", "answer" + answer);
        }
        JSONArray jsonarray = new JSONArray(answerList);
        return jsonarray.toString();
    }

    @Override
    public BaseListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public ZrcListView getListView() {
        return listView;
    }

    @Override
    public EmptyLayout getEmptyLayout() {
        return mEmptyLayout;
    }

    @Override
    protected int getPaintSize() {
        return 100;
    }

    @Override
    public void requestList(int page) {
        // The page argument is unused; every call asks for the whole question set of guessId.
        MainFactory.getInstance().getEventGuess(guessId + "", new Callback<EventGuessResponse>() {
            @Override
            public void success(EventGuessResponse eventTopResponse, Response response) {
                if (eventTopResponse != null && 1 == eventTopResponse.code && eventTopResponse.data != null) {
                    // Each question's number is its index in the response, starting at 0. That
                    // number matches the entry's position in getAnswer's array.
                    for (int i = 0; i < eventTopResponse.data.size(); i++) {
                        EventGuessInfo line = new EventGuessInfo();
                        line.setQuestion(eventTopResponse.data.get(i));
                        line.setNum(i);
                        lines.add(line);
                    }
                    // The accumulated list is handed over, not just this response's entries.
                    executeOnLoadDataSuccess(lines);
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure shows the same no-data state as an unsuccessful or empty
                // response.
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        });
    }
}
