/*
 * Shows, inside a dialog fragment, the list of likes for one item identified by pid, fetched
 * through PaintAddCommentConnector.likeList. onCreateView builds the connector, adapter and views,
 * then issues the first request. Each response hands its items to the base class through
 * executeOnLoadDataSuccess and moves the string cursor lastId forward. pid survives re-creation
 * through the saved-state bundle, and the EmptyLayout takes code 2 before loading, 4 on a good
 * response and 3 whenever the adapter ends up empty.
 */
package com.jalnorix.mengju.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseDialogListFragment;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.PaintAddCommentConnector;
import com.jalnorix.mengju.connector.callback.ConnectionCallback;
import com.jalnorix.mengju.connector.response.PaintZanResponse;
import com.jalnorix.mengju.dialog.ZanDialogAdapter;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

public class PaintZanListFragment extends BaseDialogListFragment {

    private PaintAddCommentConnector replayCon;
    /**
     * Cursor sent with each request: empty for the first page, then the id of the last item
     * received.
     */
    private String lastId = "";
    private ZanDialogAdapter mAdapter;
    private ZrcListView mListView;
    private EmptyLayout mEmptyLayout;
    private String pid;

    /**
     * Used when the framework re-creates the fragment; pid stays null here until onCreate reads it
     * from the saved bundle.
     */
    public PaintZanListFragment() {
    }

    /**
     * The framework re-creates fragments through the no-argument constructor; onCreate then takes
     * pid back from the saved state.
     */
    public PaintZanListFragment(String pid) {
        this.pid = pid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a re-created fragment gets a bundle, so a freshly constructed one keeps the pid its
        // constructor set.
        if (savedInstanceState != null) pid = savedInstanceState.getString("pid");
        setStyle(STYLE_NORMAL, R.style.dialog_fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pid", pid);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be turned off before any content is added to the window, which
        // is why it comes before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.dialog_paint_zan, container, false);
        replayCon = new PaintAddCommentConnector(getActivity());
        mAdapter = new ZanDialogAdapter();
        initView(view);
        mEmptyLayout.setErrorType(2);
        // Called only after initView, so any call from the base class back into getListView or
        // getAdapter sees the fields set above.
        super.onCreateView(inflater, container, savedInstanceState);
        requestList(0);
        return view;
    }

    private void initView(View dialog) {
        mListView = (ZrcListView) dialog.findViewById(R.id.list);
        mEmptyLayout = (EmptyLayout) dialog.findViewById(R.id.error_layout);
    }

    @Override
    public BaseListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getPaintSize() {
        return 50;
    }

    @Override
    public ZrcListView getListView() {
        return mListView;
    }

    /**
     * The page argument is not used; paging rests only on lastId, which is never reset here.
     */
    @Override
    public void requestList(int page) {
        replayCon.likeList(pid, lastId, new ConnectionCallback<PaintZanResponse>() {
            @Override
            public void result(PaintZanResponse response) {
                if (response != null && 1 == response.code) {
                    mEmptyLayout.setErrorType(4);
                    // lastId moves only when the page holds two or more items, so after a one-item
                    // page the next request sends the same cursor again.
                    if (response.data.size() > 1) {
                        lastId = response.data.get(response.data.size() - 1).id;
                    }

                    executeOnLoadDataSuccess(response.data);
                    // Checked after the data is handed over, so a code-1 response with no items
                    // still ends on the empty state.
                    if (mAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(3);
                    }

                } else {
                    if (mAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(3);
                    }
                }

            }
        });
    }
}
