/*
 * Inserts a bitmap into the shared image collection through a ContentResolver: a row is created
 * first, the JPEG is then written into the stream opened on that row, and the row is removed again
 * if writing fails.
 */
package com.jalnorix.mengju.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * 把图片存入系统相册（MediaStore）
 */
public class CapturePhotoUtils {

    /**
     * 以 JPEG 插入相册，返回新条目的 uri 字符串；图片为空或写入失败时返回 null。
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        if (source == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, matching the units of
        // those columns.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null) {
                // insert returned no row, so nothing was created and there is nothing to clean up.
                return null;
            }
            OutputStream out = cr.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return url.toString();
        } catch (Exception e) {
            if (url != null) {
                // Deleting the row keeps a failed write from leaving an empty entry in the
                // gallery.
                cr.delete(url, null, null);
            }
            return null;
        }
    }
}
