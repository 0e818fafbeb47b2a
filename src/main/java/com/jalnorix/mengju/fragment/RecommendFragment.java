/*
 * Shows recommended specials from Super_GetImagesConnector.getRecomdSpecial. Results are paged by
 * the id and post time of the last item received and filtered by a gender value derived from the
 * stored "test_type" preference. While that preference is absent or "6", a test panel is shown and
 * no request is made; its button opens a user-info screen with 17. When a recommend-type broadcast
 * arrives, the preference is read again, the panel is hidden and the list loads from the start. A
 * second receiver updates single rows on collection broadcasts, and both receivers are released in
 * onDestroy.
 */
package com.jalnorix.mengju.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnorix.mengju.Config;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.Super_GetImagesConnector;
import com.jalnorix.mengju.connector.callback.GetCacheDataLaterConnectionCallback;
import com.jalnorix.mengju.entity.SpecialDataInfo;
import com.jalnorix.mengju.entity.SpecialInfo;
import com.jalnorix.mengju.fragment.adapter.HomeAdapter3;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseListFragment {

    private EmptyLayout mEmptyLayout;
    private Context mContext;
    private HomeAdapter3 homeAdapter;
    private View mView;
    private ZrcListView mListView;
    private BroadcastReceiver collectionReceiver, getRecomendReciver;
    private Super_GetImagesConnector getImgConnector;
    private List<SpecialDataInfo> listInfo = null;

    private String type;
    /**
     * 1 when the stored type parses below 3, otherwise 2; it is sent with every request.
     */
    private int gender;
    /**
     * lastId and lastTime form the cursor pair for the next page; both at zero means start from
     * the top.
     */
    private int lastId = 0;
    private long lastTime = 0l;
    private FrameLayout fl_test;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = View.inflate(mContext, R.layout.fragment_recommend, null);
        getImgConnector=new Super_GetImagesConnector(mContext);
        listInfo = new ArrayList<>();

        UiUtils.doCNZZTatistical(mContext, getImgConnector.getAPi());
        initView();
        initReceiver();
        mEmptyLayout.setErrorType(2);

        super.onCreateView(inflater, container, savedInstanceState);

        // Falls back to "6" when nothing is stored, so a first launch shows the test panel.
        type =SharedPreferencesUtils.getString(mContext, "test_type", "6");
        if ("6".equals(type)) {
            fl_test.setVisibility(View.VISIBLE);
            // 1000: no request while the test panel is shown
            requestList(1000);
        }else{
            fl_test.setVisibility(View.GONE);
            // type must hold an integer string: "1" or "2" give gender 1, while "3" and above give
            // gender 2.
            if(Integer.parseInt(type)<3){
                gender=1;//男
            }else {
                gender=2;//女
            }
            // The cursor is cleared here and again by requestList(0), so the first page always
            // asks from zero.
            lastId = 0;
            lastTime = 0l;
            requestList(0);
            mListView.startLoadMore();
            System.out.println("onCreateView+++++++++++type==="+type+"gender"+gender);
        }

        return mView;
    }

    private void initView() {
        mListView = (ZrcListView) mView.findViewById(R.id.home_list);
        fl_test = (FrameLayout) mView.findViewById(R.id.fl_test);
        mEmptyLayout = (EmptyLayout) mView.findViewById(R.id.error_layout);
        System.out.println("RecommendFragment");
        // The "RecommendFragment" tag matches the category the collection receiver filters on.
        homeAdapter = new HomeAdapter3(mContext, false, mListView, "RecommendFragment");

        mView.findViewById(R.id.tv_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showUserInfo(mContext, 17);
            }
        });
    }

    private void initReceiver() {
        collectionReceiver = UiUtils.registerReceiver(getActivity(), Config.APP_COLLECTION_BROADCAST,
                new BroadcastReceiverCallback() {

                    @Override
                    public void receiver(Context context, Intent intent) {
                        int id = Integer.parseInt(intent.getStringExtra("id"));
                        int position = Integer.parseInt(intent.getStringExtra("position"));
                        String category = intent.getStringExtra("category");
                        // Only broadcasts tagged with this fragment's category change a row. id
                        // and position are parsed from string extras, so a missing or non-numeric
                        // value throws.
                        if (category != null && "RecommendFragment".equals(category)) {
                            homeAdapter.updateItem(position, id);
                        }

                    }
                });
        // Repeats the else branch of onCreateView, so a type chosen after the panel was shown
        // reloads the list with the new gender.
        getRecomendReciver=UiUtils.registerReceiver(mContext, Config.APP_RECOMMEND_TYPE_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                // The new type is taken from the preference, not from the intent, so whoever sends
                // this broadcast must store it first.
                type =SharedPreferencesUtils.getString(mContext, "test_type", "6");
                fl_test.setVisibility(View.GONE);
                if(Integer.parseInt(type)<3){
                    gender=1;//男
                }else {
                    gender=2;//女
                }
                lastId = 0;
                lastTime = 0l;
                requestList(0);
                mListView.startLoadMore();
                System.out.println("type==="+type+"gender"+gender);
            }
        });

    }

    @Override
    protected boolean getIsPull() {
        return true;
    }

    @Override
    protected void pullToRefresh() {
        requestList(0);
        mListView.startLoadMore();
    }

    @Override
    public void onDestroy() {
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

        // Page zero resets both cursors and the base-class page counter, so a refresh restarts
        // from the newest items.
        if (page == 0) {
            lastId = 0;
            lastTime = 0l;
            super.setCurrrentPage();
        }
        // onCreateView passes 1000 to skip the fetch entirely while the test panel is up; every
        // other page value issues a request.
        if(1000 != page)
        getImgConnector.getRecomdSpecial(lastId, lastTime, gender, new GetCacheDataLaterConnectionCallback<SpecialInfo>() {
            @Override
            public void result(SpecialInfo response, boolean isCacheData) {
                // Called before the response is checked, so the refresh indicator stops on failure
                // too.
                mListView.setRefreshSuccess("加载成功"); // 通知加载成功
                if (response != null && 1 == response.code) {
                    mEmptyLayout.setErrorType(4);
                    listInfo.addAll(response.data);


                    // The cursor advances only when a page has two or more items. For example, if
                    // the last item has id 57, the next request sends 57 with that item's
                    // postTime.
                    if(response.data.size()>1){
                        lastId = response.data.get(response.data.size()-1).id;
                        lastTime = response.data.get(response.data.size()-1).postTime;
                    }

                    executeOnLoadDataSuccess(response.data);
                    // A code-1 response with no items still ends on the empty state.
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

    @Override
    public EmptyLayout getEmptyLayout() {
        return mEmptyLayout;
    }

}
