/*
 * Keeps one process-wide stack of live activities so the app can close them all at once.
 * BaseActivity adds each activity in onCreate and removes it in onDestroy.
 */
package com.jalnorix.mengju;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理：退出应用时关闭所有登记的 Activity
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /** 登记一个 Activity（在 onCreate 中调用） */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 取消登记（在 onDestroy 中调用） */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // finish() only schedules onDestroy, so the later removeActivity calls find an empty stack
        // and do nothing.
        activityStack.clear();
    }
}
