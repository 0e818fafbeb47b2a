/*
 * Decodes local image files at reduced size and writes JPEG thumbnails. loadImgThumbnail reads
 * only the bounds first, picks a power-of-two sample so the decoded image is still at least the
 * target size, then scales it down exactly; createImageThumbnail uses it with an unbounded height
 * and compresses the result to a file.
 */
package com.jalnorix.mengju.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片的解码、缩略图和压缩
 */
public class ImageUtils {

    /**
     * 按采样解码本地图片，再等比缩小到不超过 width × height；读不出时返回 null。
     */
    public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
        if (filePath == null) {
            return null;
        }
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring("file://".length());
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // With inJustDecodeBounds only the header is read; non-positive sizes mean the file is
        // missing or not a decodable image.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // 采样到不小于目标尺寸的最大 2 的幂
        float target = Math.min((float) width / opts.outWidth, (float) height / opts.outHeight);
        // For 4000×3000 into 256×256, target = min(0.064, 0.085) = 0.064; the sample doubles to 2,
        // 4, 8 and stops since 16 × 0.064 > 1, so the decode is 500×375 and the final scale 0.512
        // gives 256×192.
        int sample = 1;
        while (sample * 2 * target <= 1f) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Images already within the box are returned as decoded, never enlarged.
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap may return its source when the size is unchanged, so the source is
        // recycled only when a new bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 把大图等比缩到宽不超过 squareSize，按 quality 压成 JPEG 写到 thumbfilePath。
     */
    public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
                                            int squareSize, int quality) throws IOException {
        // Integer.MAX_VALUE as height leaves width as the only limit: 3000×4000 with squareSize
        // 600 samples by 4 to 750×1000, then scales to 600×800.
        Bitmap bitmap = loadImgThumbnail(largeImagePath, squareSize, Integer.MAX_VALUE);
        if (bitmap == null) {
            throw new IOException("cannot decode " + largeImagePath);
        }
        FileOutputStream out = new FileOutputStream(thumbfilePath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            // Closing and recycling in finally releases the stream and the bitmap even when
            // compress throws.
            out.close();
            bitmap.recycle();
        }
    }

    public static Bitmap getBitmapByFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // Decodes at full resolution with no sampling.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
