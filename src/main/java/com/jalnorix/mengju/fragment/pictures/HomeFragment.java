/*
 * Shows the picture home screen as a ViewPager of four child fragments (all, theme, recommend,
 * rank) with a PagerSlidingTabStrip bound to it for the tab titles.
 */
package com.jalnorix.mengju.fragment.pictures;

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
import com.jalnorix.mengju.widget.PagerSlidingTabStrip;

/**
 * Desc:图片首页
 */
public class HomeFragment extends Fragment {
    private Context mContext;
    private View mView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip mTabsStrip;
    private Fragment[] fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        mView = View.inflate(mContext, R.layout.fragment_home, null);
        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        mTabsStrip = (PagerSlidingTabStrip) mView.findViewById(R.id.indicator);
        init();
        return mView;
    }

    private void init() {
        // Array order must match the TABS titles in HomeGameAdapter.
        fragments = new Fragment[]{new AllFragment(), new ThemeFragment(),new RecommendFragment(), new RankFragment()};
        // The child fragment manager ties the pages' lifetime to this fragment.
        HomeGameAdapter mAdapter = new HomeGameAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        // Bound after setAdapter so the strip can read the page titles.
        mTabsStrip.setViewPager(viewPager);
        // A limit equal to the page count keeps all four pages alive while swiping.
        viewPager.setOffscreenPageLimit(fragments.length);
    }

    /**
     * Pairs each page index with a fixed title and the fragment at the same index.
     */
    class HomeGameAdapter extends FragmentStatePagerAdapter {
        private String[] TABS = {"全部", "主题", "推荐", "排行榜"};
        private Fragment[] FRAGMENTS = new Fragment[0];

        public HomeGameAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        public HomeGameAdapter(FragmentManager fm, Fragment[] fRAGMENTS) {
            super(fm);
            FRAGMENTS = fRAGMENTS;
        }

        @Override
        public Fragment getItem(int position) {
            return FRAGMENTS[position];
        }

        @Override
        public int getCount() {
            // The count comes from TABS, so the supplied fragments array needs at least four
            // entries; with the one-argument constructor FRAGMENTS stays empty.
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABS[position];
        }
    }
}
