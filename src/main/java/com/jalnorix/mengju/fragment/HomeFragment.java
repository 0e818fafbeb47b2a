/*
 * Home screen with a ViewPager of three child fragments and a tab strip bound to it. init creates
 * the fragments, wraps them in HomeGameAdapter on the child fragment manager, sets that adapter on
 * the pager and then attaches the tab strip.
 */
package com.jalnorix.mengju.fragment;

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

public class HomeFragment extends Fragment {
	private View mView;
	private Context mContext;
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
		fragments = new Fragment[] { new RecommendFragment(), new AllFragment2(), new RankFragment() };
		HomeGameAdapter mAdapter = new HomeGameAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(mAdapter);
		mTabsStrip.setViewPager(viewPager);
		// With three pages, a limit of 2 keeps every page alive, so switching tabs does not
		// rebuild them.
		viewPager.setOffscreenPageLimit(2);
	}

	class HomeGameAdapter extends FragmentStatePagerAdapter {

		private String[] TABS = { "推荐", "全部", "排行榜" };
		private Fragment[] FRAGMENTS = new Fragment[0];

		public HomeGameAdapter(FragmentManager fm) {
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
			// The page count comes from TABS, so the fragment array must have at least as many
			// entries as there are tab titles.
			return TABS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TABS[position];
		}
	}

}
