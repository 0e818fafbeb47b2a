/*
 * Shows a paged list of painting items from one of four server feeds, chosen by dailyType, in a
 * ZrcListView through a DailyListAdapter, and keeps like counts in step with a broadcast.
 * onCreateView builds the views and adapter, registers the like receiver, shows the loading state
 * and calls lazyLoad, which requests page 0 once the view is prepared and visible. requestList
 * resets the cursor on page 0 and calls the matching HttpClient endpoint. speCallback advances the
 * cursor, passes the items to the base class's executeOnLoadDataSuccess and switches the
 * EmptyLayout between its error, hidden and no-data states.
 */
package com.jalnorix.mengju.fragment.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.DailyListAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.DailyItemResonse;
import com.jalnorix.mengju.entity.PaintList;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

public class DailyItemFragment2 extends BaseListFragment {
    private View mView;
    private FragmentActivity mActivity;
    private DailyListAdapter mDailyAdapter;
    private ZrcListView mListView;
    private EmptyLayout mEmptyLayout;
    private boolean isPrepared;
    /**
     * Selects the feed in requestList: 1 on-wall, 2 all, 3 top, 4 tag by huati; any other value
     * sends no request.
     */
    private int dailyType;
    private int showType;
    /**
     * Topic for the tag feed, also the adapter's category and the value like broadcasts must
     * match; initView turns null or empty into "painter".
     */
    private String huati;

    /**
     * Cursor sent to every feed: the id of the last item loaded, empty to start from the first
     * page.
     */
    private String lastId = "";

    private long lastTime = 0;
    private BroadcastReceiver painterZanReceiver;
    /**
     * Stays true until a response holds more than one item, so until then each lazyLoad call
     * requests page 0 again.
     */
    private boolean isFirst = true;
    private boolean isTag = false;
    /**
     * Defaults to the on-wall feed, with showType 0 and huati later defaulted to "painter".
     */
    public DailyItemFragment2() {
        dailyType = 1;

    }

    public DailyItemFragment2(int type, int showType) {
        this.dailyType = type;
        this.showType=showType;
    }

    public DailyItemFragment2(int type,String s) {
        this.dailyType = type;
        this.huati=s;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mView = View.inflate(mActivity, R.layout.fragment_comic, null);
        initView();
        initReceiver();
        // 加载中
        mEmptyLayout.setErrorType(2);
        super.onCreateView(inflater, container, savedInstanceState);
        // Set only after the views and adapter exist, so lazyLoad cannot start a request before
        // speCallback has a list and adapter to update.
        isPrepared = true;
        lazyLoad();
        return mView;
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            if (isFirst) {
                requestList(0);

            }
        }
    }

    /**
     * Like broadcasts carry count as a string (-1 to unlike, 1 to like), position and category;
     * only matching items are changed.
     */
    private void initReceiver() {
        // 同步点赞状态
        painterZanReceiver = UiUtils.registerReceiver(mActivity, AppConfig.APP_PAINTERZAN_BROADCAST, new BroadcastReceiverCallback() {
            @Override
            public void receiver(Context context, Intent intent) {
                if (mDailyAdapter == null || mListView == null) {
                    return;
                }
                // Parsing runs outside the try, so only lookup and update failures reach the catch
                // and its toast.
                int count = Integer.parseInt(intent.getStringExtra("count"));
                int position = Integer.parseInt(intent.getStringExtra("position"));
                String category = intent.getStringExtra("category");

                // huati already has a value here because initView runs before initReceiver.
                if (category != null && huati.equals(category))
                        try {
                            PaintList info = (PaintList)mDailyAdapter.getData().get(position);
                            // Example: likedNum 5 and count -1 gives liked 0 and likedNum 4; any
                            // count other than 1 or -1 leaves the item as it was, though
                            // updateItem still runs.
                            if(-1 == count)
                            {
                                info.setLiked(0);
                                info.setLikedNum(info.likedNum + count);
                            }
                            else if(1 == count)
                            {
                                info.setLiked(1);
                                info.setLikedNum(info.likedNum + count);
                            }
                            mDailyAdapter.getData().set(position, info);
                            mDailyAdapter.updateItem(position, count);
                        }catch (Exception e){
                            e.printStackTrace();
                            UiUtils.toast(mActivity,"点赞失败！");

                        }

            }
        });
    }

    private void initView() {
        mListView = (ZrcListView) mView.findViewById(R.id.comic_list);
        mEmptyLayout = (EmptyLayout) mView.findViewById(R.id.error_layout);

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestList(0);
            }
        });

        // Defaulting here happens before the adapter is built, so adapter, tag feed and receiver
        // all use the same category.
        if (huati == null||"".equals(huati)) {
            huati = "painter";
        }

        mDailyAdapter = new DailyListAdapter(mActivity, mListView,huati);

    }

    @Override
    protected boolean getIsPull() {
        return true;
    }


    @Override
    protected int getPaintSize() {
        return 20;
    }

    @Override
    protected void pullToRefresh() {

        requestList(0);
        // A refresh both restarts from page 0 and starts the list's load-more state.
        mListView.startLoadMore();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so changes made to the adapter's data while paused, such as like
        // counts, appear.
        mDailyAdapter.notifyDataSetChanged();
    }


    @Override
    public BaseListAdapter getAdapter() {
        return mDailyAdapter;
    }

    @Override
    public ZrcListView getListView() {
        return mListView;
    }

    @Override
    public void requestList(int page) {
        // Page 0 clears the cursor and resets the base class's page; any other page continues from
        // the current lastId.
        if (page == 0) {
            lastId = "";
            lastTime = 0;
            super.setCurrrentPage();
        }
        if(1 == dailyType)
            HttpClient.getInstance().getOnWall(lastId, speCallback);
        else if(2 == dailyType){
            HttpClient.getInstance().getDailyAll(lastId,showType, speCallback);
        }else if(3 == dailyType)
        {
            HttpClient.getInstance().getDailyTop(lastId,showType, speCallback);
        }else if(4 == dailyType)
        {
            HttpClient.getInstance().getDailyTag(huati,lastId, speCallback);
        }

    }

    @Override
    public void onDestroy() {
        UiUtils.destroyReceiver(getActivity(), painterZanReceiver);
        super.onDestroy();
    }

    CacheCallback<DailyItemResonse> speCallback = new CacheCallback<DailyItemResonse>() {
        @Override
        public void result(DailyItemResonse response, boolean isCacheData) {
            // Runs first so the pull indicator stops even when the response is rejected below.
            mListView.setRefreshSuccess("加载成功");
            // A response counts only with code 1 and non-null data; the error layout is shown only
            // over an empty list, so items already loaded stay visible.
            if (response == null || response.data == null || 1 != response.code) {
                System.out.println("NETWORK_ERROR");
                if (mDailyAdapter.getCount() == 0) {
                    // 网络错误
                    mEmptyLayout.setErrorType(1);
                }
                return;
            }
            // 隐藏
            mEmptyLayout.setErrorType(4);
            // Example: 20 items returned sets lastId to the 20th item's id; a one-item page leaves
            // both lastId and isFirst unchanged.
            if (response.data.size()>1) {
                isFirst = false;
                lastId = response.data.get(response.data.size() - 1).id;
            }

            executeOnLoadDataSuccess(response.data);

            // Checked after merging, so an empty result shows the no-data state only when the list
            // as a whole is empty.
            if (mDailyAdapter.getCount() == 0) {
                // 无数据
                mEmptyLayout.setErrorType(3);
            }

        }
    };

    @Override
    public EmptyLayout getEmptyLayout() {
        return mEmptyLayout;
    }


}
