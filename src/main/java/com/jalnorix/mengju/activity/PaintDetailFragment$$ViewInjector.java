/*
 * Binds the header views of a PaintDetailFragment by looking each one up by id in a source and
 * assigning it to the matching fragment field. Four of the views also get click listeners that
 * call back into fragment methods. inject must run before any of these fields or handlers are
 * used, and reset later clears the same nine fields.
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

public class PaintDetailFragment$$ViewInjector
{
    /**
     * findRequiredView fails when the id is absent from source, and the quoted description names
     * the field and method involved, so a layout missing any of these ids stops binding instead of
     * leaving a null field.
     */
    public static void inject(ButterKnife.Finder finder, final PaintDetailFragment target, Object source)
    {
        target.activeBg = ((SimpleDraweeView)finder.findRequiredView(source, R.id.comic_bg, "field 'activeBg'"));
        target.user_img = ((SimpleDraweeView)finder.findRequiredView(source, R.id.comic_user_img, "field 'user_img' and method 'goPainterCenter'"));
        // The listener captures the final target, so a click always reaches the fragment instance
        // that was injected, even after reset has cleared the field.
        target.user_img.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.goPainterCenter();
            }
        });
        target.tv_paint_title = ((TextView)finder.findRequiredView(source, R.id.tv_paint_title, "field 'tv_paint_title'"));
        target.tv_painter_delete = ((TextView)finder.findRequiredView(source, R.id.tv_painter_delete, "field 'tv_painter_delete' and method 'handleDeletePainter'"));
        target.tv_painter_delete.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.handleDeletePainter();
            }
        });
        target.tv_paint_time = ((TextView)finder.findRequiredView(source, R.id.tv_paint_time, "field 'tv_paint_time'"));
        target.iv_paint_like = ((ImageView)finder.findRequiredView(source, R.id.iv_paint_like, "field 'iv_paint_like' and method 'isLiked'"));
        target.iv_paint_like.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.isLiked();
            }
        });
        target.like_btn = ((Button)finder.findRequiredView(source, R.id.like_btn, "field 'like_btn' and method 'showLikesDialog'"));
        target.like_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.showLikesDialog();
            }
        });
        // The field names do not match the ids here: mScroll takes the view with id ll_like, and
        // layout_content takes the view with id layout_banners.
        target.mScroll = ((HorizontalScrollView)finder.findRequiredView(source, R.id.ll_like, "field 'mScroll'"));
        target.layout_content = ((LinearLayout)finder.findRequiredView(source, R.id.layout_banners, "field 'layout_content'"));
    }

    /**
     * Nulls every field that inject assigned so the fragment stops holding view references; the
     * click listeners set on the views are not removed.
     */
    public static void reset(PaintDetailFragment target)
    {
        target.activeBg = null;
        target.user_img = null;
        target.tv_paint_title = null;
        target.tv_painter_delete = null;
        target.tv_paint_time = null;
        target.iv_paint_like = null;
        target.like_btn = null;
        target.mScroll = null;
        target.layout_content = null;
    }
}
