/*
 * Hosts the main screen: five fragments are registered in one content frame at startup, and five
 * bottom tabs switch between them with a single tab marked selected. Two broadcast receivers react
 * to app events, one returning to the first tab and one starting the periodic notice service after
 * login, and both are unregistered in onDestroy(). At startup the notice service is also started
 * when the user is logged in and cached notice data exists. Pressing back twice within two seconds
 * saves the session cookie and closes every activity.
 */
package com.jalnorix.mengju.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.AppManager;
import com.jalnorix.mengju.ConfigConstants;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.NoticeResponse;
import com.jalnorix.mengju.fragment.daily.DailyFragment;
import com.jalnorix.mengju.fragment.news.NewsFragment;
import com.jalnorix.mengju.fragment.paint.PaintListFragment;
import com.jalnorix.mengju.fragment.pictures.HomeFragment;
import com.jalnorix.mengju.fragment.user.UserFragment;
import com.jalnorix.mengju.service.NoticeService;
import com.jalnorix.mengju.service.PollingUtils;
import com.jalnorix.mengju.util.AppConstants;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;

/**
 * 类简述 首页
 * <p/>
 * 功能详细描述：展示五个Tab标签，每个标签对应相应功能fragment 本页面是整个首页展示部分，使用内容切换（replaceFragment方法），来展示各个fragment内容
 */

public class HomeActivity extends BaseActivity {

    private long exitTime = 0;
    /**
     * Clears every tab's selection and selects the tapped one, then maps ll_picture, ll_paint,
     * ll_daily, ll_info and ll_user to indices 0 to 4, the same order as the classes passed to
     * addFragment().
     */
    View.OnClickListener bottomOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectFalse();
            v.setSelected(true);
            switch (v.getId()) {
                case R.id.ll_picture:
                    replaceFragment(0);
                    break;
                case R.id.ll_paint:
                    replaceFragment(1);
                    break;
                case R.id.ll_daily:
                    replaceFragment(2);
                    break;
                case R.id.ll_info:
                    replaceFragment(3);
                    break;
                case R.id.ll_user:
                    replaceFragment(4);
                    break;
            }
        }
    };
    FragmentManager mFragmentManager;
    LinearLayout ll_picture; // 底部切换按钮
    LinearLayout ll_daily;
    LinearLayout ll_info;
    LinearLayout ll_user;
    LinearLayout ll_paint;
    private BroadcastReceiver userTestReciver;
    private BroadcastReceiver noticeReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialised before setContentView() so image views inflated by this layout and
        // by the fragments find the pipeline ready.
        Fresco.initialize(this, ConfigConstants.getImagePipelineConfig(this));
        setContentView(R.layout.activity_home);
        // 添加五个fragment
        addFragment(R.id.frameContent,
                new Class[]{
                        HomeFragment.class,
                        PaintListFragment.class,
                        DailyFragment.class,
                        NewsFragment.class,
                        UserFragment.class});
        commit();
        mFragmentManager = getSupportFragmentManager();
        initView();             // 初始化
        initReciver();
        isNeedGetNotice();
        UMeng_Update();         // 更新
    }



    private void initReciver() {
        // On an APP_DESTORY_TEST broadcast both the tab bar and the content return to the first
        // tab.
        userTestReciver = UiUtils.registerReceiver(this, AppConfig.APP_DESTORY_TEST, new BroadcastReceiverCallback() {

            @Override
            public void receiver(Context context, Intent intent) {

                selectFalse();
                ll_picture.setSelected(true);
                replaceFragment(0);
            }

        });
        // After a LOGIN_SUCCESS broadcast the notice service is started with the same arguments as
        // in isNeedGetNotice().
        noticeReciver = UiUtils.registerReceiver(this, AppConfig.LOGIN_SUCCESS, new BroadcastReceiverCallback() {

            @Override
            public void receiver(Context context, Intent intent) {
                // 调起通知服务
                PollingUtils.startNoticeService(context, 60, NoticeService.class, "com.jalnorix.mengju.service.NoticeIntentService");
            }
        });
    }

    // 是否需要请求“消息”数据
    private void isNeedGetNotice() {
        // Reads the cached notice_like response; the service starts only when the user is logged
        // in and that cache holds at least one entry.
        NoticeResponse responce = HttpClient.getInstance().getCacheDataByName("notice_like", NoticeResponse.class);

        if (MyApplication.getInstance().isLogin()) {    // 判断是否登录了
            if (null != responce && null != responce.data && 0 < responce.data.size()) {
                // 调起通知服务
                PollingUtils.startNoticeService(context, 60, NoticeService.class, "com.jalnorix.mengju.service.NoticeIntentService");
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ll_paint = (LinearLayout) $(R.id.ll_paint);
        ll_picture = (LinearLayout) $(R.id.ll_picture);
        ll_daily = (LinearLayout) $(R.id.ll_daily);
        ll_info = (LinearLayout) $(R.id.ll_info);
        ll_user = (LinearLayout) $(R.id.ll_user);
        // 底部标签的监听
        ll_picture.setOnClickListener(bottomOnClickListener);
        ll_paint.setOnClickListener(bottomOnClickListener);
        ll_info.setOnClickListener(bottomOnClickListener);
        ll_daily.setOnClickListener(bottomOnClickListener);
        ll_user.setOnClickListener(bottomOnClickListener);
        // Matches the first fragment, which is the one shown at startup.
        ll_picture.setSelected(true); // 默认选中第一个页面
    }

    // 下面是切换底部按钮的显示情况
    private void selectFalse() {
        ll_picture.setSelected(false);
        ll_paint.setSelected(false);
        ll_info.setSelected(false);
        ll_daily.setSelected(false);
        ll_user.setSelected(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press always shows the hint; a second press 1500
            // ms later is inside the 2000 ms window and exits, while one 2500 ms later only
            // restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                UiUtils.toast(context, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // The PHPSESSID value is saved as cookie before all activities are finished.
                SharedPreferencesUtils.saveString(HomeActivity.this, "cookie", AppConstants.PHPSESSID);
                AppManager.getAppManager().finishAllActivity();
                finish();
            }
            // Back is consumed in both branches, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered in initReciver() are released here.
        UiUtils.destroyReceiver(this, userTestReciver);
        UiUtils.destroyReceiver(this, noticeReciver);
    }

}
