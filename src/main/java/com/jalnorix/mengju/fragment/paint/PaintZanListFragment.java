/*
 * Shows, in a dialog, the likes list for one paint id, fetched page by page through MainFactory
 * and handed to a ZanDialogAdapter through the base dialog list class. The paint id comes from the
 * one-argument constructor or from saved state, and lastId works as a paging cursor sent with
 * every request. onCreateView builds the views, puts the EmptyLayout into its loading state and
 * starts the first request. The callback then switches the EmptyLayout to hidden, no-data or
 * network-error, depending on the reply and on whether the adapter already holds rows.
 */
package com.jalnorix.mengju.fragment.paint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseDialogListFragment;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.response.PaintZanResponse;
import com.jalnorix.mengju.dialog.ZanDialogAdapter;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaintZanListFragment extends BaseDialogListFragment {

    private ZanDialogAdapter mAdapter;
    private ZrcListView mListView;
    private EmptyLayout mEmptyLayout;
    /**
     * Paging cursor sent with each request; it changes only in the success handler below.
     */
    private String lastId = "";
    private String pid;


    public PaintZanListFragment() { }
    /**
     * pid is set here. A dialog that the system makes again through the no-arg constructor gets
     * it back from its saved state in onCreate.
     */
    public PaintZanListFragment(String id) {
        pid = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) pid = savedInstanceState.getString("pid");
        // The style is set in onCreate, before the dialog is built, so the dialog_fragment style
        // applies to it.
        setStyle(STYLE_NORMAL,R.style.dialog_fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pid", pid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The title feature must be requested before the dialog's content is set, so this stays
        // ahead of the inflate and the return of the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_paint_zan, container, false);

        // Adapter and list view are assigned before super.onCreateView, so getAdapter and
        // getListView return them from that call on.
        mAdapter = new ZanDialogAdapter();

        initView(view);
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);

        super.onCreateView(inflater, container, savedInstanceState);
        // Paging rests on lastId, so later pages continue from the stored cursor.
        requestList(0);
        return view;
    }

    private void initView(View view) {
        mListView = (ZrcListView) view.findViewById(R.id.list);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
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

    @Override
    public void requestList(final int page) {
        MainFactory.getInstance().paintZanList(pid, lastId, new Callback<PaintZanResponse>() {
            @Override
            public void success(PaintZanResponse paintZanResponse, Response response) {
                if (paintZanResponse != null && 1 == paintZanResponse.code) {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    if (paintZanResponse.data.size() > 1) {
                        // Moves the cursor to the last returned item's id, so the next request
                        // continues after it.
                        lastId = paintZanResponse.data.get(paintZanResponse.data.size() - 1).id;
                    }
                    executeOnLoadDataSuccess(paintZanResponse.data);
                    // After the rows are added, an adapter that is still empty means the server
                    // sent nothing, so the no-data view replaces the hidden layout.
                    if (mAdapter.getCount() == 0)
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                } else {
                    // On a non-success code, mState goes back to STATE_NONE; an empty list shows
                    // no-data and a filled list keeps its rows.
                    mState = STATE_NONE;
                    if (mAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mState = STATE_NONE;
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        });
    }
}
