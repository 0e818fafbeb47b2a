/*
 * A two-tab pager screen hosted by UserInfoActivity. onAttach reads the launch intent (tab set
 * type, starting page, and whether leaving should open the home activity), and this must happen
 * before onCreateView because initView depends on those values. initView picks the two header
 * label texts and the two child fragments from the type. Header taps and page swipes both go
 * through select, which restyles the two labels as a left/right segmented control. Back
 * navigation, from the header button or the system key, opens the home activity first when the
 * intent flag is set.
 */
package com.jalnorix.mengju.fragment.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.PagerAdapter;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.fragment.paint.PaintTopFragment;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;

public class MoreNewsFragment extends BaseFragment {

    private TextView newsInfo, topic;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Host activity, cast in onAttach; attaching to any other activity type throws
     * ClassCastException there.
     */
    private UserInfoActivity mAcrivity;
    /**
     * Chooses the tab set in initView; a value matching none of the three branches adds no tabs,
     * so the pager is left empty.
     */
    private String type;
    /**
     * When true, leaving this screen also starts the home activity.
     */
    private boolean isTui;
    /**
     * Page to show first, read from the intent and defaulting to 0.
     */
    private int currentNum = 0;

    @SuppressLint("NewApi")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAcrivity = (UserInfoActivity) activity;
        mAcrivity.setActivityTitleGone();
        isTui = mAcrivity.getIntent().getBooleanExtra("isTui", false);
        type = mAcrivity.getIntent().getExtras().getString(AppConfig.VIEWPAGER_TYPE, "");
        currentNum = mAcrivity.getIntent().getExtras().getInt(AppConfig.VIEWPAGER_TYPE_NUM, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list_view, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        newsInfo = (TextView) view.findViewById(R.id.tv_new_info);
        topic = (TextView) view.findViewById(R.id.tv_topic);
        view.findViewById(R.id.rl_back).setOnClickListener(this);
        newsInfo.setOnClickListener(this);
        topic.setOnClickListener(this);
        mViewPager = (ViewPager) view.findViewById(R.id.news_viewPager);
        /* 加载transaction适配器 */
        mPagerAdapter = new PagerAdapter(getChildFragmentManager(), mAcrivity);

        // The message set uses NoticeFragment twice, told apart only by the islike_list argument
        // (false first, then true); the paint set passes islike true first, then false.
        if ("type_message".equals(type)) {
            newsInfo.setText("评论");
            topic.setText("Liked");
            mPagerAdapter.addTab(NoticeFragment.class, getBundle(false));
            mPagerAdapter.addTab(NoticeFragment.class, getBundle(true));
        } else if ("type_news".equals(type)) {
            newsInfo.setText("最新资讯");
            topic.setText("精彩专题");
            mPagerAdapter.addTab(NewsInfoFragment.class, null);
            mPagerAdapter.addTab(NewsThemeFragment.class, null);
        } else if ("type_paint".equals(type)) {
            newsInfo.setText("Liked");
            topic.setText("画作数");
            mPagerAdapter.addTab(PaintTopFragment.class, getPaintBundle(true));
            mPagerAdapter.addTab(PaintTopFragment.class, getPaintBundle(false));
        }

        // The listener is registered before setCurrentItem, so starting on page 1 reports a page
        // change and calls select(2) for the header.
        mViewPager.setAdapter(mPagerAdapter);
        initData();
        mViewPager.setCurrentItem(currentNum);
    }

    /**
     * NoticeFragment reads this key in onCreate; the paint tabs use the differently named key
     * built below.
     */
    private Bundle getBundle(boolean islike) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("islike_list", islike);
        return bundle;
    }

    private Bundle getPaintBundle(boolean islike) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("islike", islike);
        return bundle;
    }

    private void initData() {
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights label 1 and position 1 highlights label 2; other positions
                // change nothing, since only two tabs are ever added.
                switch (position) {
                    case 0:
                        select(1);
                        break;
                    case 1:
                        mViewPager.setCurrentItem(1);
                        select(2);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                // finish runs whether or not the flag is set, so the home activity is started only
                // as an extra step.
                if (isTui) {
                    UiUtils.gotoHomeActivity(mAcrivity);
                }
                mAcrivity.finish();
                break;
            case R.id.tv_new_info:
                // Restyles at once; the page change may also call select through the listener,
                // which gives the same result.
                select(1);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_topic:
                select(2);
                mViewPager.setCurrentItem(1);

                break;
            default:
                break;
        }
    }

    /**
     * 返回键监听
     */
    @Override
    public boolean onBackPressed() {
        // Returns true to mark the key as handled; unlike the header back button, this branch does
        // not call finish.
        if (isTui) {
            UiUtils.gotoHomeActivity(mAcrivity);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Tab 1 gives the left label the checked background and white text and the right label the
     * unchecked background and blue text; tab 2 mirrors this. Padding is set again after
     * setBackgroundResource because a new background drawable can replace the view's padding with
     * its own. Any other value leaves both labels unchanged.
     */
    private void select(int tab) {
        switch (tab) {
            case 1:
                newsInfo.setBackgroundResource(R.drawable.style_order_list_top_menu_left_checked);
                newsInfo.setTextColor(getResources().getColor(R.color.white));
                topic.setBackgroundResource(R.drawable.style_order_list_top_menu_right);
                topic.setTextColor(getResources().getColor(R.color.blue));
                newsInfo.setPadding(0, (int) StringUtils.getWindowWidth(mAcrivity, 8), 0, (int) StringUtils.getWindowWidth(mAcrivity, 8));
                topic.setPadding(0, (int) StringUtils.getWindowWidth(mAcrivity, 8), 0, (int) StringUtils.getWindowWidth(mAcrivity, 8));
                break;
            case 2:
                newsInfo.setBackgroundResource(R.drawable.style_order_list_top_menu_left);
                newsInfo.setTextColor(getResources().getColor(R.color.blue));
                topic.setBackgroundResource(R.drawable.style_order_list_top_menu_right_checked);
                topic.setTextColor(getResources().getColor(R.color.white));
                newsInfo.setPadding(0, (int) StringUtils.getWindowWidth(mAcrivity, 8), 0, (int) StringUtils.getWindowWidth(mAcrivity, 8));
                topic.setPadding(0, (int) StringUtils.getWindowWidth(mAcrivity, 8), 0, (int) StringUtils.getWindowWidth(mAcrivity, 8));
                break;
            default:
                break;
        }
    }
}
