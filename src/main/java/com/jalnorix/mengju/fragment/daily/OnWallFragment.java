/*
 * Shows a list backed by a HomeAdapter tagged "RecommendFragment" and reacts to two broadcasts.
 * onCreateView reads the "test_type" preference (default "6"), builds views and receivers, shows
 * the loading state and calls lazyLoad, which runs the first load once per view creation. A
 * collection broadcast updates a single adapter item; a recommend-type broadcast re-reads the
 * preference, hides fl_test, sets gender from the type and reloads from page 0. requestList itself
 * only resets the paging cursor and the base class's page.
 */
package com.jalnorix.mengju.fragment.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.HomeAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.entity.SpecialDataInfo;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;
import java.util.List;

public class OnWallFragment extends BaseListFragment {
    private Context mContext;
    private View mView;
    private ZrcListView mListView;
    private List<SpecialDataInfo> listInfo = null;
    private HomeAdapter homeAdapter;
    private int gender;
    private boolean isPrepared;//是否准备就绪了
    /**
     * Numeric string from the "test_type" preference; parsed in the recommend-type receiver.
     */
    private String type;
    private BroadcastReceiver collectionReceiver, getRecomendReciver;
    private EmptyLayout mEmptyLayout;
    /**
     * Paging cursor; zeroed by requestList on page 0 and by the recommend-type receiver.
     */
    private int lastId = 0;
    private FrameLayout fl_test;

    private long lastTime = 0;
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = View.inflate(mContext, R.layout.fragment_recommend, null);
        listInfo = new ArrayList<>();
        initView();
        initReceiver();
        // 加载中
        mEmptyLayout.setErrorType(2);
        super.onCreateView(inflater, container, savedInstanceState);
        type = SharedPreferencesUtils.getString(mContext, "test_type", "6");
        isPrepared = true;
        // Reset on every view creation, so a recreated view loads once more.
        isFirst = true;
        lazyLoad();
        return mView;
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible){
            if (isFirst) {
                // Cleared before the request, so later visibility changes never repeat the first
                // load.
                isFirst = false;
                requestList(0);
                mListView.startLoadMore();
            }
        }
    }

    private void initView() {
        mListView = (ZrcListView) mView.findViewById(R.id.home_list);
        fl_test = (FrameLayout) mView.findViewById(R.id.fl_test);
        mEmptyLayout = (EmptyLayout) mView.findViewById(R.id.error_layout);
        System.out.println("RecommendFragment");
        homeAdapter = new HomeAdapter(mContext, false, mListView, "RecommendFragment");
        mView.findViewById(R.id.tv_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showUserInfo(mContext,17);
            }
        });
    }

    private void initReceiver() {
        // onCreateView can run more than once per fragment, so earlier receivers are unregistered
        // first and each broadcast is handled by only one registration.
        if (collectionReceiver != null) {
            UiUtils.destroyReceiver(getActivity(), collectionReceiver);
        }
        if (getRecomendReciver != null) {
            UiUtils.destroyReceiver(getActivity(), getRecomendReciver);
        }

        collectionReceiver = UiUtils.registerReceiver(getActivity(), AppConfig.APP_COLLECTION_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                // The extras are parsed before the category check, so a malformed id or position
                // throws even for other categories.
                int id = Integer.parseInt(intent.getStringExtra("id"));
                int position = Integer.parseInt(intent.getStringExtra("position"));
                String category = intent.getStringExtra("category");

                // Same tag as the one given to HomeAdapter, so broadcasts aimed at other lists are
                // ignored.
                if (category != null && "RecommendFragment".equals(category)) {
                    homeAdapter.updateItem(position, id);
                }
            }
        });

        getRecomendReciver = UiUtils.registerReceiver(mContext, AppConfig.APP_RECOMMEND_TYPE_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                type = SharedPreferencesUtils.getString(mContext, "test_type", "6");
                fl_test.setVisibility(View.GONE);
                // Example: the default "6" gives gender 2, "1" gives gender 1; a non-numeric value
                // throws NumberFormatException.
                if (Integer.parseInt(type) < 3) {
                    gender = 1;
                } else {
                    gender = 2;
                }
                lastId = 0;
                lastTime = 0;
                requestList(0);
                mListView.startLoadMore();
            }
        });

    }

    @Override
    protected boolean getIsPull() {
        return true;
    }

    @Override
    protected void pullToRefresh() {
        // A refresh restarts from page 0 and starts the list's load-more state.
        requestList(0);
        mListView.startLoadMore();
    }


    @Override
    public void onDestroy() {
        // Matches initReceiver's two registrations; both are unregistered here.
        UiUtils.destroyReceiver(getActivity(), collectionReceiver);
        UiUtils.destroyReceiver(getActivity(), getRecomendReciver);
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
    public void requestList(int page) {
        // Only page 0 does anything: it clears the cursor and resets the base class's page.
        if (page == 0) {
            lastId = 0;
            lastTime = 0;
            super.setCurrrentPage();
        }
    }

    @Override
    public EmptyLayout getEmptyLayout() {
        return mEmptyLayout;
    }
}
