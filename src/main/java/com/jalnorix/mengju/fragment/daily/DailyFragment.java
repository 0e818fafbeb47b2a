/*
 * Hosts the daily section: a three-tab pager plus a floating button for posting. onCreateView
 * inflates the layout, wires the button, then calls init, which builds the pages right away with
 * no lazy check and binds the tab strip to the pager. The tabs hold the wall list, the nested
 * DailyAllFragment with its six tabs, and the nested DailyRecommendFragment with its three ranking
 * tabs. Each nested fragment builds its own pager from its own child fragment manager once it
 * becomes visible.
 */
package com.jalnorix.mengju.fragment.daily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.LoginActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.PagerSlidingTabStrip;

public class DailyFragment extends BaseFragment {
    private Context mContext;
    private ViewPager viewPager;
    private PagerSlidingTabStrip mTabsStrip;
    private View mView;
    private FloatingActionButton fab;
    private Fragment[] fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mView = View.inflate(mContext, R.layout.fragment_daily, null);
        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        fab = (FloatingActionButton) mView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a signed-in user. A logged-in user gets UiUtils.showUpLoadImg with
                // the "daily" key, and anyone else is sent to the login screen instead.
                if (MyApplication.getInstance().isLogin()) {
                    UiUtils.showUpLoadImg(mContext, "daily");
                } else {
                    mContext.startActivity(new Intent(mContext,
                            LoginActivity.class));
                }
            }
        });
        mTabsStrip = (PagerSlidingTabStrip) mView.findViewById(R.id.indicator);
        init();
        return mView;
    }

    private void init() {
        // Type 1 makes the item fragment load the wall endpoint and use "Daily/wall" as its
        // like-broadcast key. The second argument is stored as showType, but the wall request does
        // not send it.
        fragments = new Fragment[]{new DailyItemFragment(1, 2),new DailyAllFragment(),new DailyRecommendFragment()};
        HomeGameAdapter mAdapter = new HomeGameAdapter(
                getChildFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
        mTabsStrip.setViewPager(viewPager);
        // Keeping all three pages alive means the nested pagers and their loaded lists survive
        // switching between top-level tabs.
        viewPager.setOffscreenPageLimit(fragments.length);
    }

    /**
     * getCount reads TABS and getItem reads FRAGMENTS at the same position, so the three titles
     * must line up with the three fragments passed in.
     */
    class HomeGameAdapter extends FragmentStatePagerAdapter {
        private String[] TABS = new String[]{"上墙", "全部","排行榜"};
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
