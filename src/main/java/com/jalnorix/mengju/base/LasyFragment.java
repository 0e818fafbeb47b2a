/*
 * Base fragment that calls lazyLoad whenever the pager marks it visible and keeps the isVisible
 * flag in step. Subclasses put their loading in lazyLoad instead of in lifecycle methods.
 */
package com.jalnorix.mengju.base;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：在ViewPager里对用户可见时才调用lazyLoad()
 */
public abstract class LasyFragment extends Fragment {

    /** 当前是否对用户可见 */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is sent on every page switch, so lazyLoad runs each time the page becomes
        // visible. A subclass that must load once has to track that itself.
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
        }
    }

    protected abstract void lazyLoad();
}
