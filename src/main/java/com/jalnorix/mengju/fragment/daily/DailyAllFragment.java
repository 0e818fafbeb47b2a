/*
 * Shows six daily-post lists in a tabbed ViewPager, built only once the page is both created and
 * visible. onCreateView inflates the layout, finds the pager and tab strip, marks the fragment
 * prepared, then calls lazyLoad. lazyLoad runs initData only when isPrepared and the inherited
 * isVisible are both true and isFirst is still set. initData creates one type-2 DailyItemFragment
 * per tab, binds them through the nested adapter and clears isFirst, so the pages are built once.
 */
package com.jalnorix.mengju.fragment.daily;

import android.annotation.SuppressLint;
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

public class DailyAllFragment extends BaseFragment {
    private Context mContext;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabsStrip;
    private Fragment[] fragments;
    /**
     * Set only after the views are found, so lazyLoad cannot touch mViewPager or mTabsStrip while
     * they are still null.
     */
    private boolean isPrepared;
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View mView = View.inflate(mContext, R.layout.fragment_daily_all, null);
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

    @SuppressLint("NewApi")
    private void initData() {
        // Order must match TABS in the adapter, since tab i shows fragments[i]; for example, the
        // first tab "日常" uses show type 4, which gives the category key "Daily/all&id4".
        fragments = new Fragment[]{new DailyItemFragment(2, 4),
                new DailyItemFragment(2, 5), new DailyItemFragment(2, 6),
                new DailyItemFragment(2, 3), new DailyItemFragment(2, 2),
                new DailyItemFragment(2, 1)};
        HomeGameAdapter mAdapter = new HomeGameAdapter(
                getChildFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapter);
        mTabsStrip.setViewPager(mViewPager);
        // A limit equal to the page count keeps every page alive, so each list loads once and is
        // not rebuilt when swiping.
        mViewPager.setOffscreenPageLimit(fragments.length);
        isFirst = false;
    }

    /**
     * The page count comes from TABS while pages come from FRAGMENTS by the same index, so both
     * arrays must have the same length and order.
     */
    class HomeGameAdapter extends FragmentStatePagerAdapter {
        private String[] TABS = new String[]{"日常", "吐槽", "番剧", "COS", "周边", "CP"};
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
