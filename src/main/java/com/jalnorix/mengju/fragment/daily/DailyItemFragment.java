/*
 * Loads one paged list of daily posts and keeps each item's like state in step with like
 * broadcasts. A constructor picks the list type and category key. requestList maps the type to a
 * HttpClient call and passes lastId as a cursor. speCallback then stores the last item's id as the
 * next cursor before handing the rows to the base list fragment. The receiver is registered in
 * onViewCreated and removed in onDestroy, and it applies a +1 or -1 like change to the item at the
 * broadcast position only when the broadcast category equals this fragment's huati.
 */
package com.jalnorix.mengju.fragment.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.adapter.DailyListAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.CacheCallback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.DailyItemResonse;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;

public class DailyItemFragment extends BaseListFragment2 {
    /**
     * Rows per page, reported through getPaintSize; type 3 raises it to 60.
     */
    private int pageSize = 20;
    /**
     * Id of the last loaded item, sent as the cursor for the next page; the empty string starts
     * from the top.
     */
    private String lastId = "";
    private long lastTime = 0;
    private boolean isLazy = true;
    private BroadcastReceiver painterZanReceiver;
    private int dailyType = 1;
    /**
     * Category key. It filters like broadcasts, is passed to DailyListAdapter, and is the tag sent
     * for type 4 requests.
     */
    private String huati = "";
    private FragmentActivity mActivity;
    private int showType;

    public DailyItemFragment() {
    }

    public DailyItemFragment(int type, int showType) {
        dailyType = type;
        this.showType = showType;
        getFragmentCategory(dailyType, showType, "");
    }

    /**
     * Topic lists turn lazy loading off and keep the topic itself as the key; only type 4 sends
     * that key with its request.
     */
    public DailyItemFragment(int type, String topic) {
        dailyType = type;
        huati = topic;
        isLazy = false;
        Logger.d("dailyType=" + type + "huati=" + topic);
    }

    // Builds the category key that like broadcasts are matched against
    private void getFragmentCategory(int dType, int sType, String extra) {
        // Example: type 2 with show type 5 gives "Daily/all&id5", and type 3 with show type 1
        // gives "Daily/leaderboard&id1" with a page size of 60. Any other type leaves huati and
        // pageSize unchanged.
        if (1 == dType) {
            huati = "Daily/wall";
        } else if (2 == dType) {
            huati = "Daily/all&id" + sType;
        } else if (3 == dType) {
            huati = "Daily/leaderboard&id" + sType;
            pageSize = 60;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android recreates fragments through the no-argument constructor, so values set by the
        // other constructors come back only from this bundle. A missing key keeps the field's
        // current value.
        if (savedInstanceState != null) {
            dailyType = savedInstanceState.getInt("dailyType", dailyType);
            showType = savedInstanceState.getInt("showType", showType);
            pageSize = savedInstanceState.getInt("pageSize", pageSize);
            isLazy = savedInstanceState.getBoolean("isLazy", isLazy);
            String saved = savedInstanceState.getString("huati");
            if (saved != null) {
                huati = saved;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("dailyType", dailyType);
        outState.putInt("showType", showType);
        outState.putInt("pageSize", pageSize);
        outState.putBoolean("isLazy", isLazy);
        outState.putString("huati", huati);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initReceiver and getListAdapter both pass mActivity on, so it is captured before either
        // can need it.
        mActivity = getActivity();
        super.onViewCreated(view, savedInstanceState);
        initReceiver();
    }

    private void initReceiver() {
        // Registered once, even when the view is created again.
        if (painterZanReceiver != null) return;
        painterZanReceiver = UiUtils.registerReceiver(mActivity,
                AppConfig.APP_PAINTERZAN_BROADCAST,
                new BroadcastReceiverCallback() {
                    @Override
                    public void receiver(Context context, Intent intent) {
                        // Broadcasts that arrive before the adapter and list exist are dropped.
                        if (mAdapter == null || mListView == null)
                            return;
                        int count = Integer.parseInt(intent
                                .getStringExtra("count"));
                        int position = Integer.parseInt(intent
                                .getStringExtra("position"));
                        String category = intent.getStringExtra("category");
                        // Only the list whose key matches exactly applies the change, since the
                        // same position in another list is a different post.
                        if (category == null || !huati.equals(category))
                            return;
                        // A position outside the data, or an item of another type, throws here and
                        // is only logged, so that broadcast has no effect.
                        try {
                            DailyItemResonse.DailyItemInfo info = ((DailyItemResonse.DailyItemInfo) mAdapter.getData().get(position));
                            // Example: likedNum 10 with count 1 gives liked 1 and 11 likes, and
                            // count -1 gives liked 0 and 9. Any other count leaves the item
                            // unchanged but still reaches updateItem.
                            if (-1 == count) {
                                info.setLiked(0);
                                info.setLikedNum(info.likedNum + count);
                            } else if (1 == count) {
                                info.setLiked(1);
                                info.setLikedNum(info.likedNum + count);
                            }
                            mAdapter.getData().set(position, info);
                            ((DailyListAdapter) mAdapter).updateItem(position, count);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public BaseListAdapter getListAdapter() {
        // A null or empty key falls back to "daily" before the adapter is built.
        if (huati == null || "".equals(huati)) {
            huati = "daily";
        }
        return new DailyListAdapter(mActivity, mListView, huati);
    }

    @Override
    protected int getPaintSize() {
        return pageSize;
    }

    @Override
    protected boolean getIsLazyLoad() {
        return isLazy;
    }

    @Override
    public void requestList(int page) {
        // Page 0 is a refresh: the cursor is cleared so the server returns the first page, and the
        // base class's page counter is reset.
        if (page == 0) {
            lastId = "";
            lastTime = 0;
            super.setCurrrentPage();
        }
        // A type outside 1 to 4 sends no request, so the list never gets a result.
        if (1 == dailyType) {
            HttpClient.getInstance().getOnWall(lastId, speCallback);
        } else if (2 == dailyType) {
            HttpClient.getInstance().getDailyAll(lastId, showType, speCallback);
        } else if (3 == dailyType) {
            HttpClient.getInstance().getDailyTop(lastId, showType, speCallback);
        } else if (4 == dailyType) {
            HttpClient.getInstance().getDailyTag(huati, lastId, speCallback);
        }
    }

    CacheCallback<DailyItemResonse> speCallback = new CacheCallback<DailyItemResonse>() {
        @Override
        public void result(DailyItemResonse r, boolean isCachedData) {
            mListView.setRefreshSuccess("加载成功");
            isFirst = false;
            // A response counts as success only with non-null data and code 1; anything else takes
            // the error path.
            if (r != null && r.data != null && 1 == r.code) {
                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // An empty page keeps the previous cursor, so a later load asks from the same
                // point.
                if (r.data.size() > 0) {
                    lastId = r.data.get(r.data.size() - 1).id;
                }
                executeOnLoadDataSuccess(r.data);
            } else {
                executeOnLoadDataError();
            }
        }

    };

    @Override
    public void onDestroy() {
        // Unregisters the receiver from initReceiver, which stays active until the fragment itself
        // is destroyed, not just its view.
        UiUtils.destroyReceiver(getActivity(), painterZanReceiver);
        super.onDestroy();
    }

}
