/*
 * Loads images into SimpleDraweeView through Fresco. Each public method first adjusts the view,
 * through rounding, scale type, fade or aspect ratio. It then calls display, which builds a single
 * image request and controller. Changes to the hierarchy stay on the view, so a reused view keeps
 * rounding or scale type from earlier calls even when a later call passes false.
 */
package com.jalnorix.mengju;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 用 Fresco 在 SimpleDraweeView 上显示网络/本地图片。
 * 只在需要时改动 view 现有的 hierarchy（布局里写的占位图等保留）。
 */
public class FrescoHelper {

    /**
     * @param isRound 是否圆角
     * @param radius  圆角半径（px），isRound 为 true 时有效
     */
    public static void displayImageview(SimpleDraweeView view, String url, boolean isRound, float radius) {
        // Passing false does not clear rounding that an earlier call set.
        if (isRound) {
            view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
        }
        display(view, url, null);
    }

    /** 圆形显示（头像） */
    public static void displayImage2Cir(SimpleDraweeView view, String url, boolean isCircle) {
        if (isCircle) {
            view.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        }
        display(view, url, null);
    }

    /** 按 width x height 解码后显示，view 按 aspectRatio（宽/高）定高 */
    public static void displayImageResize(SimpleDraweeView view, String url, int width, int height, float aspectRatio) {
        // Fresco derives the height from the width. A 600 px wide view with aspectRatio 1.5
        // becomes 400 px tall.
        view.setAspectRatio(aspectRatio);
        // The image is decoded at about width x height instead of full size. This relies on the
        // downsampling enabled in ConfigConstants.
        display(view, url, new ResizeOptions(width, height));
    }

    /** 全屏背景图：居中裁剪，淡入 */
    public static void displaySplash(SimpleDraweeView view, String url) {
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // Fade-in lasts 500 ms.
        view.getHierarchy().setFadeDuration(500);
        display(view, url, null);
    }

    /** 空地址时不发请求，view 显示占位/失败图 */
    private static void display(SimpleDraweeView view, String url, ResizeOptions resizeOptions) {
        ImageRequestBuilder builder = null;
        if (!TextUtils.isEmpty(url)) {
            builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            if (resizeOptions != null) {
                builder.setResizeOptions(resizeOptions);
            }
        }
        // Passing the old controller lets Fresco reuse it instead of allocating a new one. A null
        // request leaves only the placeholder showing. Animated images start playing on their own.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(builder == null ? null : builder.build())
                .setOldController(view.getController())
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);
    }
}
