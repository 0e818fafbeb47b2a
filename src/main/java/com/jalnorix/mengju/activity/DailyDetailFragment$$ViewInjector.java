/*
 * Binds the header views of DailyDetailFragment by resource id into its fields, and wires four of
 * them to click handlers on that fragment. inject runs when the fragment calls ButterKnife.inject
 * on its inflated header. reset clears every field that inject set.
 */
package com.jalnorix.mengju.activity;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.R;

/** ViewInjector for {@link DailyDetailFragment} */
public class DailyDetailFragment$$ViewInjector
{
	/**
	 * Each lookup uses findRequiredView, so if a view id is absent from source, the whole
	 * injection fails with the quoted description naming the field and method that needed it. The
	 * casts assume the layout declares the matching widget types.
	 */
	public static void inject(ButterKnife.Finder finder, final DailyDetailFragment target, Object source)
	{
		// One local is reused for every lookup, so each cast and each listener applies to the view
		// just found.
		View view;
		view = finder.findRequiredView(source, R.id.comic_bg, "field 'activeBg'");
		target.activeBg = (SimpleDraweeView)view;
		view = finder.findRequiredView(source, R.id.comic_user_img, "field 'user_img' and method 'goPainterCenter'");
		target.user_img = (SimpleDraweeView)view;
		// The listener captures the final target, so avatar clicks call goPainterCenter on this
		// same fragment instance for as long as the view lives.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p0) {
			  target.goPainterCenter();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
		target.tv_name = (TextView)view;
		view = finder.findRequiredView(source, R.id.tv_painter_report, "field 'tv_painter_report' and method 'reportDaily'");
		target.tv_painter_report = (TextView)view;
		// Like the avatar, the report, delete and like views forward clicks to fragment methods,
		// here reportDaily.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p0) {
			  target.reportDaily();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_paint_title, "field 'tv_paint_title'");
		target.tv_paint_title = (TextView)view;
		view = finder.findRequiredView(source, R.id.tv_painter_delete, "field 'tv_painter_delete' and method 'handleDeleteDaily'");
		target.tv_painter_delete = (TextView)view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p0) {
			  target.handleDeleteDaily();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_paint_time, "field 'tv_paint_time'");
		target.tv_paint_time = (TextView)view;
		view = finder.findRequiredView(source, R.id.iv_paint_like, "field 'iv_paint_like' and method 'isLiked'");
		target.iv_paint_like = (ImageView)view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p0) {
			  target.isLiked();
			}
		});
		view = finder.findRequiredView(source, R.id.like_btn, "field 'like_btn'");
		target.like_btn = (Button)view;
		// mScroll is bound to ll_like and layout_content to layout_banners; the ids, not the field
		// names, decide which views are used.
		view = finder.findRequiredView(source, R.id.ll_like, "field 'mScroll'");
		target.mScroll = (HorizontalScrollView)view;
		view = finder.findRequiredView(source, R.id.layout_banners, "field 'layout_content'");
		target.layout_content = (LinearLayout)view;
	}

	/**
	 * Nulls the eleven fields that inject set; listeners already attached to the views are not
	 * removed here.
	 */
	public static void reset(DailyDetailFragment target)
	{
		target.activeBg = null;
		target.user_img = null;
		target.tv_name = null;
		target.tv_painter_report = null;
		target.tv_paint_title = null;
		target.tv_painter_delete = null;
		target.tv_paint_time = null;
		target.iv_paint_like = null;
		target.like_btn = null;
		target.mScroll = null;
		target.layout_content = null;
	}
}
