/*
 * Shows three ranking lists, daily, weekly and monthly, in a tabbed pager that is built lazily.
 * onCreateView finds the pager and tab strip, sets isPrepared, and calls lazyLoad. lazyLoad runs
 * initData only when the view is prepared, the inherited isVisible flag is true and isFirst is
 * still set. initData builds three type-3 DailyItemFragments, binds them through the nested
 * adapter and clears isFirst, so the pages are built once.
 */
package com.jalnorix.mengju.fragment.daily;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.widget.PagerSlidingTabStrip;

public class DailyRecommendFragment extends BaseFragment {
    private Context mContext;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabsStrip;
    private Fragment[] fragments;
    /**
     * Guards lazyLoad so initData never runs before the pager and tab strip have been found.
     */
    private boolean isPrepared;
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View mView = View.inflate(mContext, R.layout.fragment_daily_recommend, null);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        mTabsStrip = (PagerSlidingTabStrip) mView.findViewById(R.id.indicator);
        isPrepared = true;
        lazyLoad();
        return mView;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        if (isFirst) {
            initData();
        }
    }

    private void initData() {
        // Tab i shows fragments[i]. Show types 1, 2 and 3 become the keys "Daily/leaderboard&id1"
        // through "Daily/leaderboard&id3", each with 60 rows per page.
        fragments = new Fragment[]{new DailyItemFragment(3, 1),
                new DailyItemFragment(3, 2), new DailyItemFragment(3, 3)};
        HomeGameAdapter mAdapter = new HomeGameAdapter(
                getChildFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapter);
        mTabsStrip.setViewPager(mViewPager);
        // Keeping all three pages alive stops each ranking list from reloading when the user
        // swipes between them.
        mViewPager.setOffscreenPageLimit(fragments.length);
        isFirst = false;
    }

    class HomeGameAdapter extends FragmentStatePagerAdapter {
        /**
         * getCount uses this array's length and getItem indexes FRAGMENTS, so titles and fragments
         * must stay the same length and order.
         */
        private String[] TABS = new String[]{"日排行", "周排行", "月排行"};
        private Fragment[] FRAGMENTS = new Fragment[0];

        public HomeGameAdapter(FragmentManager fm) {
            super(fm);
        }

        public HomeGameAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            FRAGMENTS = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return FRAGMENTS[position];
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABS[position];
        }
    }
}
