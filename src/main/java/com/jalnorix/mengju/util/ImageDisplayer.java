/*
 * Loads local image files into ImageViews: decoding runs on a two-thread pool, results go into a
 * memory LRU cache keyed by path and target size, and the bitmap is set back on the main thread. A
 * single shared instance owns the cache; the pending map records which request each ImageView made
 * last, and a finished decode is shown only if it still matches, so a recycled list row does not
 * show an image requested for an earlier item.
 */
package com.jalnorix.mengju.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片显示：后台解码，内存缓存，回到主线程设置到 ImageView。
 */
public class ImageDisplayer {

    private static final int THUMB_SIZE = 256;
    private static ImageDisplayer instance;

    private final int maxSize;
    /**
     * Posts decode results back to the main thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> cache;
    /** 每个 ImageView 最后一次请求的图片，避免复用的列表项显示旧图 */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    private ImageDisplayer(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        maxSize = Math.max(dm.widthPixels, dm.heightPixels);
        // The cache holds up to one eighth of the maximum heap, measured in bytes by sizeOf; a 256
        // by 256 ARGB_8888 bitmap counts 1024 × 256 = 262,144 bytes.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageDisplayer getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold an Activity.
            instance = new ImageDisplayer(context.getApplicationContext());
        }
        return instance;
    }

    /** 显示缩略图：有 thumbPath 用它，否则用 sourcePath 缩成缩略图 */
    public void displayBmp(ImageView iv, String thumbPath, String sourcePath) {
        displayBmp(iv, thumbPath, sourcePath, true);
    }

    /**
     * @param showThumb true 时按缩略图大小解码，false 时按屏幕大小解码（大图浏览）
     */
    public void displayBmp(final ImageView iv, String thumbPath, String sourcePath, boolean showThumb) {
        final String path = !TextUtils.isEmpty(thumbPath) ? thumbPath : sourcePath;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final int size = showThumb ? THUMB_SIZE : maxSize;
        // Size is part of the key so thumbnail and full-screen decodes of one file are cached
        // apart, e.g. "/a.jpg#256".
        final String key = path + "#" + size;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            // Clearing the pending entry stops an older decode still in flight from overwriting
            // this cached image.
            pending.remove(iv);
            iv.setImageBitmap(cached);
            return;
        }
        // displayBmp and the posted callback both touch pending and the view, so displayBmp must
        // be called on the main thread; the WeakHashMap lets views that are gone be collected.
        pending.put(iv, key);
        iv.setImageBitmap(null);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.loadImgThumbnail(path, size, size);
                if (bitmap != null) {
                    // A failed decode is not cached, so the next request for the path tries again.
                    cache.put(key, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest request for this view is applied; a null bitmap from a
                        // failed decode still clears it.
                        if (key.equals(pending.get(iv))) {
                            pending.remove(iv);
                            iv.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
