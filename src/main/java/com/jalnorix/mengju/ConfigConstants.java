/*
 * Builds the Fresco pipeline setup: a 50 MB main disk cache in a subfolder of the app cache
 * directory, plus decode settings that trade image quality for memory.
 */
package com.jalnorix.mengju;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco 图片管道配置：磁盘缓存放在应用缓存目录下
 */
public class ConfigConstants {

    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. The int product fits and is widened to long.
     */
    private static final long MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .build();
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory but drops
        // transparency. Downsampling lets the ResizeOptions from FrescoHelper shrink the decoded
        // images.
        return ImagePipelineConfig.newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
    }
}
