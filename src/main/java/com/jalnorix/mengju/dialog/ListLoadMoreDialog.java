/*
 * Shows a dialog with no title whose list pages through the like records for one pid, fetched with
 * HttpClient.likeList. init inflates the layout, resets the state and attaches the scroll
 * listener. Loading starts only when requestList is called. Its callback passes a successful batch
 * to executeOnLoadDataSuccess, which attaches the adapter the first time rows arrive. After that,
 * scrolling to the footer while idle requests the next batch, using lastId as the cursor. mState
 * is static, so every instance of this dialog shares it.
 */
package com.jalnorix.mengju.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.PaintZanResponse;
import com.jalnorix.mengju.widget.EmptyLayout;

import java.util.ArrayList;

/**
 * 列表LoadMore对话框
 */
public class ListLoadMoreDialog extends Dialog {

    protected View content;
    /**
     * Button listener that only closes whatever dialog it is attached to.
     */
    protected DialogInterface.OnClickListener dismissClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private ListView mListView;
    private ZanDialogAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    /**
     * 正常
     */
    public static final int STATE_NONE = 0;
    /**
     * 刷新
     */
    public static final int STATE_REFRESH = 1;
    /**
     * 加载更多
     */
    public static final int STATE_LOADMORE = 2;
    /**
     * 没有更多
     */
    public static final int STATE_NOMORE = 3;
    /**
     * 点击无效
     */
    public static final int STATE_PRESSNONE = 4;
    /**
     * 当前状态
     */
    public static int mState = STATE_NONE;

    protected int mCurrentPage = 0;
    /**
     * Cursor sent to likeList. It starts empty and takes the id of the last item only when a
     * successful response holds at least two items.
     */
    private String lastId = "";//最后id;
    public DialogInterface.OnClickListener listener;
    private final int contentPadding = (int) (getContext().getResources().getDimension(R.dimen.space_15));

    private String pid;

    /**
     * 返回底部监听器
     */
    public AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // With no rows there is no footer to reach, so paging is skipped.
            if (mAdapter == null || mAdapter.getCount() == 0)
                return;
            // While a request is in flight, further scrolls never start a second one.
            if (mState == STATE_LOADMORE || mState == STATE_REFRESH) {
                return;
            }
            boolean scrollEnd = false;
            // Any failure in locating the footer is treated as not being at the end of the list.
            try {
                if (view.getPositionForView(mAdapter.getFooterView()) == view
                        .getLastVisiblePosition())
                    scrollEnd = true;
            } catch (Exception e) {
                scrollEnd = false;
            }

            // Example: the state is idle, the adapter state is 1 and the footer is the last
            // visible row. mCurrentPage goes from 0 to 1, the state becomes STATE_LOADMORE, a
            // request is sent and the footer shows its loading view.
            if (mState == STATE_NONE && scrollEnd) {
                // adapter state 1: more to load, 5: previous load failed
                if (mAdapter.getState() == 1
                        || mAdapter.getState() == 5) {
                    mCurrentPage++;
                    mState = STATE_LOADMORE;
                    requestList(mCurrentPage);
                    mAdapter.setFooterViewLoading();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    public ListLoadMoreDialog(Context context) {
        this(context, R.style.dialog_common,"");
    }

    public ListLoadMoreDialog(Context context,int theme,String pid) {
        super(context, theme);
        this.pid = pid;
        init(context);
    }


    protected ListLoadMoreDialog(Context context, boolean cancelable,
                                 DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void init(Context context) {
        // mState is class-wide, so it is reset here; a value such as STATE_LOADMORE left by
        // another instance would otherwise block loading.
        mState = STATE_NONE;
        // Because the dialog is not cancelable, Dialog's own back handling does nothing, which is
        // why onBackPressed dismisses explicitly.
        setCancelable(false);
        // Must run before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = LayoutInflater.from(context).inflate(R.layout.dialog_paint_zan, null);
        initView(content);
        super.setContentView(content);
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.list);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);

        // The adapter is created here but is not set on the list until executeOnLoadDataSuccess
        // receives a non-empty batch.
        mAdapter = new ZanDialogAdapter();
        mListView.setOnScrollListener(mScrollListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // super does not cancel a non-cancelable dialog, so this dismiss is what actually closes
        // it on back.
        super.onBackPressed();
        this.dismiss();
    }

    public void requestList(final int requestPage){
        HttpClient.getInstance().likeList(pid, lastId, new Callback<PaintZanResponse>() {
            @Override
            public void result(PaintZanResponse response) {
                // Code 1 is success. The empty layout is first set to state 4 and switched to 3
                // afterwards if the list still has no rows.
                if (response != null && 1 == response.code) {
                    mEmptyLayout.setErrorType(4);
                    if (response.data.size() > 1) {
                        lastId =response.data.get(response.data.size()-1).id;//取到最后id;
                    }
                    executeOnLoadDataSuccess(response.data);
                    if(mAdapter.getCount()==0){
                        mEmptyLayout.setErrorType(3);
                    }
                } else {
                    // On failure the state returns to idle so scrolling can retry. With rows
                    // already shown, adapter state 5 lets the scroll listener request again when
                    // the footer is reached.
                    mState = STATE_NONE;
                    if(mAdapter.getCount()==0){
                        mEmptyLayout.setErrorType(3);
                    } else {
                        mAdapter.setState(5);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * A null list is treated as empty. A non-empty batch sets mCurrentPage to 1 and sets the
     * adapter state by batch size. For example, 20 items give state 1, so the next scroll to the
     * footer loads more; 7 items give state 2, which the scroll listener ignores, so paging stops.
     */
    protected void executeOnLoadDataSuccess(ArrayList list) {
        if (list == null) {
            list = new ArrayList();
        }

        // On the first load the state reads STATE_REFRESH while binding. In every case it ends at
        // STATE_NONE below.
        if (mCurrentPage == 0) {
            mState = STATE_REFRESH;
        }

        System.out.println("data" + list.size());
        if (list != null && list.size() > 0) {
            mCurrentPage = 1;
            mAdapter.setData(list);
            if(mListView.getAdapter()==null)
            mListView.setAdapter(mAdapter);
            if (list.size() >= 20) mAdapter.setState(1);
            else
                mAdapter.setState(2);
            mAdapter.notifyDataSetChanged();
        } else {
            System.out.println("list.size()= 0");
        }
        mState = STATE_NONE;
    }

}
