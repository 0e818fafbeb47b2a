/*
 * Shows the recommended picture feed, paged by the last item's id and post time and filtered by a
 * gender value derived from the "test_type" preference. When that preference holds its default
 * "6", the fl_test panel is shown and no list request is made. Otherwise the gender is set and
 * loading starts through lazyLoad. A recommend-type broadcast later rereads the preference, hides
 * the panel and reloads from the start, and a collection broadcast patches one item's like state.
 */
package com.jalnorix.mengju.fragment.pictures;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.HomeAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.PictureListResponse;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

public class RecommendFragment extends BaseListFragment2 {

    private Activity mActivity;

    /**
     * Paging cursor from the last item of the latest page that had more than one item; 0 means
     * start from the top.
     */
    private int lastId = 0;
    private long lastTime = 0;
    private String type;
    /**
     * Derived from type: below 3 gives 1, otherwise 2, and it is sent with every request.
     */
    private int gender;
    private BroadcastReceiver getRecomendReciver;

    /**
     * Panel shown only while type is still "6".
     */
    private FrameLayout fl_test;
    private BroadcastReceiver collectionReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initReceiver();
        fl_test = (FrameLayout) view.findViewById(R.id.fl_test);
        view.findViewById(R.id.tv_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showUserInfo(mActivity, 17);
            }
        });
        // The stored value must be an integer string, since it goes to Integer.parseInt below.
        type = SharedPreferencesUtils.getString(mActivity, "test_type", "6");
        if ("6".equals(type)) {
            fl_test.setVisibility(View.VISIBLE);
            // Page 1000 makes requestList skip the network call, so nothing loads while the panel
            // is shown.
            requestList(1000);
        } else {
            fl_test.setVisibility(View.GONE);
            // Example: type "2" gives gender 1; "4" gives gender 2.
            if (Integer.parseInt(type) < 3) {
                gender = 1;
            } else {
                gender = 2;
            }
            lastId = 0;
            lastTime = 0;
            // Sets the base class's isPrepared flag before calling lazyLoad.
            isPrepared = true;
            lazyLoad();
        }
    }

    private void initReceiver() {
        // Registered once, even when the view is created again.
        if (collectionReceiver != null) return;
        // The early return above also skips the type receiver, so each receiver is registered once
        // per fragment.
        collectionReceiver = UiUtils.registerReceiver(getActivity(),
                AppConfig.APP_COLLECTION_BROADCAST,
                new BroadcastReceiverCallback() {
                    @Override
                    public void receiver(Context context, Intent intent) {
                        if (mAdapter == null || mListView == null) return;
                        int count = Integer.parseInt(intent.getStringExtra("count")); //1:赞;-1：取消赞
                        int position = Integer.parseInt(intent.getStringExtra("position"));
                        String category = intent.getStringExtra("category");
                        // Must match the tag passed to HomeAdapter in getListAdapter.
                        if (category == null || !"RecommendFragment".equals(category))
                            return;

                        try {
                            PictureListResponse.SpecialDataInfo info = (PictureListResponse.SpecialDataInfo) mAdapter.getData().get(position);
                            // Example: like 10 with count -1 becomes liked 0, like 9; with count 1
                            // it becomes liked 1, like 11.
                            if (-1 == count) { //取消赞
                                info.setLiked(0);
                                info.setLike(info.getLike() + count);
                            } else if (1 == count) { //1:赞;-1：取消赞
                                info.setLiked(1);
                                info.setLike(info.getLike() + count);
                            }

                            // No header here, so the broadcast position is used as the adapter row
                            // with false.
                            mAdapter.getData().set(position, info);
                            ((HomeAdapter) mAdapter).updateItem(position, count, false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        // Handles a change of the stored type after the fragment has started.
        getRecomendReciver = UiUtils.registerReceiver(mActivity,
                AppConfig.APP_RECOMMEND_TYPE_BROADCAST, new BroadcastReceiverCallback() {
                    @Override
                    public void receiver(Context context, Intent intent) {
                        // Reread on each broadcast; the panel is hidden even if the value is still
                        // "6".
                        type = SharedPreferencesUtils.getString(mActivity, "test_type", "6");
                        fl_test.setVisibility(View.GONE);

                        if (Integer.parseInt(type) < 3) {
                            gender = 1;
                        } else {
                            gender = 2;
                        }

                        // The cursor is reset before requestList(0), which also resets it.
                        lastId = 0;
                        lastTime = 0;
                        requestList(0);
                        // Called right after requestList(0) has been issued.
                        mListView.startLoadMore();
                        Logger.d("type===" + type + "gender" + gender);
                    }
                });
    }

    @Override
    protected boolean getIsLazyLoad() {
        return true;
    }

    @Override
    public void onDestroy() {
        UiUtils.destroyReceiver(getActivity(), collectionReceiver);
        UiUtils.destroyReceiver(getActivity(), getRecomendReciver);
        super.onDestroy();
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return new HomeAdapter(mActivity, false, mListView, "RecommendFragment");
    }


    @Override
    public void requestList(int page) {
        // Page 0 restarts the cursor and the base page state.
        if (page == 0) {
            lastId = 0;
            lastTime = 0;
            super.setCurrrentPage();
        }

        // 1000 is the only page that skips the fetch; every other page requests data.
        if (1000 != page) {
            HttpClient.getInstance().getRecomdSpecial(lastId, lastTime, gender, new CacheCallback<PictureListResponse>() {

                @Override
                public void result(PictureListResponse response, boolean isCacheData) {
                    mListView.setRefreshSuccess("加载成功");
                    if (response != null && 1 == response.code) {
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        // A page of 0 or 1 items leaves the cursor unchanged; a longer page moves
                        // it to its last item's id and postTime.
                        if (response.data.size() > 1) {
                            isFirst = false;
                            lastId = response.data.get(response.data.size() - 1).id;
                            lastTime = response.data.get(response.data.size() - 1).postTime;

                        }
                        executeOnLoadDataSuccess(response.data);
                    } else {
                        executeOnLoadDataError();
                    }
                }

            });
        }

    }

}
