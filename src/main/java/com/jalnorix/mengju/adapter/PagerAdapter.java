/*
 * Fragment pager adapter that stores each page as a class plus its arguments and creates the
 * fragment only when the pager asks for it. Because it is a state adapter, pages far from the
 * current one are destroyed and rebuilt from their saved state.
 */
package com.jalnorix.mengju.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的Fragment适配器，按addTab的顺序排列页面
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    /**
     * mClasses and mArgs are parallel lists: index i in both describes page i.
     */
    private final ArrayList<Class<? extends Fragment>> mClasses = new ArrayList<Class<? extends Fragment>>();
    private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

    public PagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    /** 添加一页：clss的实例，args作为它的arguments（可为null） */
    public void addTab(Class<? extends Fragment> clss, Bundle args) {
        mClasses.add(clss);
        mArgs.add(args);
        // Tells the ViewPager the page count has grown.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate needs a public no-argument constructor on the class. The stored
        // Bundle becomes the fragment's arguments.
        return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
    }

    @Override
    public int getCount() {
        return mClasses.size();
    }
}
