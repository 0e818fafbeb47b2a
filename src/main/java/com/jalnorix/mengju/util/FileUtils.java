/*
 * Caches JSON text as files in the app cache directory and reads them back into objects with a
 * shared Gson, and offers helpers to delete files or whole trees, take a file name from a path and
 * choose an image save directory. saveDataToFile and getCacheData pair up by name, the reader
 * parsing through ReadFromJsonData, and deleteCacheData removes the same file. Read and parse
 * failures come back as null with a log line rather than as exceptions.
 */
package com.jalnorix.mengju.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：接口 JSON 的文件缓存（应用缓存目录下，以缓存名为文件名）、Gson 解析、删除目录等。
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * Gson instances are thread-safe, so one shared instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    /**
     * 把 UTF-8 的 JSON 字节解析为 clazz；数据为空或格式不对时返回 null。
     */
    public static <T> T ReadFromJsonData(byte[] data, Class<T> clazz) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            // A JSON text of null also yields null.
            return GSON.fromJson(new String(data, "UTF-8"), clazz);
        } catch (JsonParseException e) {
            Log.e(TAG, "bad json for " + clazz.getSimpleName(), e);
        } catch (IOException e) {
            Log.e(TAG, "bad json for " + clazz.getSimpleName(), e);
        }
        return null;
    }

    /** 写入名为 name 的缓存 */
    public static void saveDataToFile(Context context, String name, String data) {
        OutputStream out = null;
        try {
            // Opening with FileOutputStream replaces any earlier content stored under this name.
            out = new FileOutputStream(new File(context.getCacheDir(), name));
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            // Failures are only logged; the caller is not told whether the cache was written.
            Log.e(TAG, "save cache " + name, e);
        } finally {
            close(out);
        }
    }

    /** 读出名为 name 的缓存并解析；没有缓存时返回 null */
    public static <T> T getCacheData(Context context, String name, Class<T> clazz) {
        // Blank names, including whitespace-only ones, are rejected before any file lookup.
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(context.getCacheDir(), name);
        // A missing file or a directory returns null without logging.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in 8 KB chunks into memory, so the whole file is held at once before parsing;
            // an empty file parses to null.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return ReadFromJsonData(bos.toByteArray(), clazz);
        } catch (IOException e) {
            Log.e(TAG, "read cache " + name, e);
            return null;
        } finally {
            close(in);
        }
    }

    public static void deleteCacheData(Context context, String name) {
        if (!StringUtils.isEmpty(name)) {
            new File(context.getCacheDir(), name).delete();
        }
    }

    /** 删除文件；是目录时连同其中所有内容一起删除 */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so only directories recurse; children go first
        // because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** 路径中最后一个 / 之后的文件名 */
    public static String getFileName(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        // With no separator lastIndexOf gives -1 and the whole string comes back; "a/b/c.jpg"
        // gives "c.jpg", and a path ending in / gives an empty string.
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    /**
     * 保存原图的目录：有外部存储时为 SD 卡上的 18touch_mengju/cache，否则为应用缓存目录。
     */
    public static File getCacheDirectory(Context context) {
        File dir;
        // External storage is used only when mounted read-write; a read-only mount falls back to
        // the cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), "18touch_mengju/cache");
        } else {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            // The mkdirs result is not checked, so the returned directory may still not exist.
            dir.mkdirs();
        }
        return dir;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close errors are swallowed so this helper cannot throw IOException out of a
                // finally block.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
