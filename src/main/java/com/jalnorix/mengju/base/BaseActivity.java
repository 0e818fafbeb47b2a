/*
 * Base for all activities. It registers with AppManager for the app's lifetime, tracks the shared
 * foreground flag and owns one reusable wait dialog. For tabbed screens, addFragment builds a
 * pending transaction that commit() submits. replaceFragment then switches which of those
 * fragments is visible. The order must be addFragment, commit, then replaceFragment, since
 * replaceFragment reads the array that addFragment fills.
 */
package com.jalnorix.mengju.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalnorix.mengju.AppManager;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.dialog.DialogControl;
import com.jalnorix.mengju.dialog.WaitDialog;
import com.umeng.update.UmengUpdateAgent;

/**
 * 所有Activity的基类：等待框、findViewById简写、首页的fragment切换
 */
public class BaseActivity extends FragmentActivity implements DialogControl {

    /** 极光自定义消息在前台时转发的本地广播 */
    public static final String MESSAGE_RECEIVED_ACTION = "com.jalnorix.mengju.MESSAGE_RECEIVED_ACTION";
    /** 当前是否有本应用的Activity在前台 */
    public static boolean isForeground = false;

    protected Context context;
    private WaitDialog mWaitDialog;

    // addFragment/commit/replaceFragment 用
    private Fragment[] mFragments;
    private FragmentTransaction mTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaving one activity for another runs the old onPause before the new onResume, so the
        // flag stays true during the switch.
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away so it does not outlive its activity.
        hideWaitDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    protected View $(int id) {
        return findViewById(id);
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 把fragments都加进containerId，只显示第一个；数组下标就是replaceFragment的index。
     * Activity重建时按tag复用已恢复的fragment。需要再调用commit()提交。
     */
    protected void addFragment(int containerId, Class[] fragments) {
        // The tag is the class name, so each class can appear once. After re-creation,
        // findFragmentByTag returns the restored fragment and no duplicate is added.
        FragmentManager fm = getSupportFragmentManager();
        mTransaction = fm.beginTransaction();
        mFragments = new Fragment[fragments.length];
        for (int i = 0; i < fragments.length; i++) {
            String tag = fragments[i].getName();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = Fragment.instantiate(this, tag);
                mTransaction.add(containerId, fragment, tag);
            }
            // Only index 0 starts visible. Restored fragments are also reset to this state.
            if (i == 0) {
                mTransaction.show(fragment);
            } else {
                mTransaction.hide(fragment);
            }
            mFragments[i] = fragment;
        }
    }

    protected void commit() {
        // Clearing the field makes a second commit() a no-op until the next addFragment.
        if (mTransaction != null) {
            mTransaction.commit();
            mTransaction = null;
        }
    }

    /** 显示第index个fragment，隐藏其余的 */
    protected void replaceFragment(int index) {
        // With three fragments and index 1, fragment 1 is shown and fragments 0 and 2 are hidden.
        // An index outside the array hides them all.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                ft.show(mFragments[i]);
            } else {
                ft.hide(mFragments[i]);
            }
        }
        ft.commit();
    }

    /** 友盟检查更新 */
    protected void UMeng_Update() {
        UmengUpdateAgent.update(context);
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public WaitDialog showWaitDialog(String text) {
        // One dialog is created lazily and reused, so repeated calls only change its text.
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this);
        }
        mWaitDialog.setMessage(text);
        // Skips show() while finishing, when the window may already be gone. If the dialog is
        // already up, only the message updates.
        if (!isFinishing() && !mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
        return mWaitDialog;
    }

    @Override
    public void hideWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }
}
