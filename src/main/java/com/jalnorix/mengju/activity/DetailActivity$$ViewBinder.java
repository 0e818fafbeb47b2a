/*
 * Binds DetailActivity's views for ButterKnife. bind looks up each required view by id in source,
 * casts it into the matching target field, and wires rl_back to back() and rl_right to Share()
 * through debouncing click listeners; unbind nulls the same six fields.
 */
package com.jalnorix.mengju.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalnorix.mengju.R;

public class DetailActivity$$ViewBinder<T extends DetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is missing from the inflated layout, so every view
        // named here must exist in it.
        view = (View) finder.findRequiredView(source, R.id.rl_back, "field 'rl_back' and method 'back'");
        target.rl_back = finder.castView(view, R.id.rl_back, "field 'rl_back'");
        // The debouncing listener ignores rapid repeat taps, so a double tap on rl_back calls
        // back() only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'title'");
        target.title = finder.castView(view, R.id.tv_title, "field 'title'");
        view = (View) finder.findRequiredView(source, R.id.tv_commit, "field 'commit'");
        target.commit = finder.castView(view, R.id.tv_commit, "field 'commit'");
        view = (View) finder.findRequiredView(source, R.id.iv_commit, "field 'iv_commit'");
        target.iv_commit = finder.castView(view, R.id.iv_commit, "field 'iv_commit'");
        view = (View) finder.findRequiredView(source, R.id.rl_right, "field 'rl_right' and method 'Share'");
        target.rl_right = finder.castView(view, R.id.rl_right, "field 'rl_right'");
        // DetailActivity.initView later sets its own listener on rl_right, which replaces this
        // one, so Share() is not what handles those taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.Share();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.layout_shareView, "field 'mShareView'");
        target.mShareView = finder.castView(view, R.id.layout_shareView, "field 'mShareView'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field bind set, so the activity stops holding these views.
        target.rl_back = null;
        target.title = null;
        target.commit = null;
        target.iv_commit = null;
        target.rl_right = null;
        target.mShareView = null;
    }
}
