/*
 * Shows a ranked list of specials from SuperGetTopConnector.getTopList in a pull-to-refresh
 * ZrcListView backed by HomeAdapter3. onCreateView inflates the layout, records a statistics hit
 * for the connector's API, wires the views and a collection broadcast receiver, then loads the
 * list. Pull-to-refresh reloads it from page zero. The receiver lets other screens update a single
 * row, and onDestroy unregisters it. The EmptyLayout is set to code 2 while loading, 4 on a good
 * response, and 3 whenever the adapter holds nothing.
 */
package com.jalnorix.mengju.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.SuperGetTopConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.SpecialInfo;
import com.jalnorix.mengju.fragment.adapter.HomeAdapter3;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

public class RankFragment extends BaseListFragment{

    private EmptyLayout mEmptyLayout;
    private Context mContext;
    private HomeAdapter3 homeAdapter;
    private View mView;
    private ZrcListView mListView;
    private BroadcastReceiver collectionReceiver;
    private SuperGetTopConnector getTopConnector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化参数信息
        mContext = getActivity();
        mView = View.inflate(mContext, R.layout.fragment_recommend, null);
        getTopConnector = new SuperGetTopConnector(mContext);
        //统计
        UiUtils.doCNZZTatistical(mContext, getTopConnector.getAPI());
        initView();
        initReceiver();
        mEmptyLayout.setErrorType(2);
        // Runs after initView, so any base-class call to getListView, getAdapter or getEmptyLayout
        // sees the views set above.
        super.onCreateView(inflater, container, savedInstanceState);
        requestList(0);

        return mView;
    }

    private void initView() {
        mListView = (ZrcListView) mView.findViewById(R.id.home_list);
        mListView.setDividerHeight(UiUtils.Dp2Px(5));
        mEmptyLayout = (EmptyLayout) mView.findViewById(R.id.error_layout);
        // The "RankFragment" tag given to the adapter is the same string the receiver filters on,
        // so collection events meant for other lists leave this one alone.
        homeAdapter = new HomeAdapter3(mContext, true, mListView, "RankFragment");
        homeAdapter.isTop();
        mListView.setAdapter(homeAdapter);
    }

    private void initReceiver() {
        // This guard stops a repeated onCreateView from registering a second receiver; onDestroy
        // releases the one kept in this field.
        if (collectionReceiver != null) {
            return;
        }
        collectionReceiver = UiUtils.registerReceiver(getActivity(), Config.APP_COLLECTION_BROADCAST,
                new BroadcastReceiverCallback() {

                    @Override
                    public void receiver(Context context, Intent intent) {
                        // id and position arrive as strings; a missing or non-numeric extra makes
                        // parseInt throw inside the receiver.
                        int id = Integer.parseInt(intent.getStringExtra("id"));
                        int position = Integer.parseInt(intent.getStringExtra("position"));
                        String category = intent.getStringExtra("category");
                        if (category != null && "RankFragment".equals(category)) {
                            homeAdapter.updateItem(position, id);
                        }

                    }
                });

    }

    @Override
    protected boolean getIsPull() {
        return true;
    }

    @Override
    protected void pullToRefresh() {
        // Reloads from page zero, which resets the base-class page counter before fetching.
        requestList(0);
        mListView.startLoadMore();
    }

    @Override
    public void onDestroy() {
        UiUtils.destroyReceiver(getActivity(), collectionReceiver);
        super.onDestroy();
    }

    @Override
    public BaseListAdapter getAdapter() {
        return homeAdapter;
    }

    @Override
    public ZrcListView getListView() {
        return mListView;
    }

    @Override
    public EmptyLayout getEmptyLayout() {
        return mEmptyLayout;
    }

    @Override
    protected int getPaintSize() {
        return 40;
    }

    @Override
    public void requestList(int page) {
        if (page == 0) {
            super.setCurrrentPage(); // 重置页数
        }
        // getTopList takes no cursor or page, so the first load and every refresh ask for the same
        // list. isCacheData is ignored, so cached and fresh responses are handled alike.
        getTopConnector.getTopList(new GetCacheDataLaterConnectionCallback<SpecialInfo>() {
            @Override
            public void result(SpecialInfo response, boolean isCacheData) {
                // Called before the response is checked, so the refresh indicator is ended on
                // failure as well as on success.
                mListView.setRefreshSuccess("加载成功"); // 通知加载成功
                if (response != null && 1 == response.code) {
                    mEmptyLayout.setErrorType(4);

                    executeOnLoadDataSuccess(response.data);
                    // A code-1 response with no items still ends on the empty state, as does a
                    // failed one while nothing is shown.
                    if (homeAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(3);
                    }
                } else {
                    if (homeAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(3);
                    }
                }
            }
        });
    }

}
