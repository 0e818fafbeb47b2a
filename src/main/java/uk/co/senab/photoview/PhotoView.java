/*
 * Shows an image with zoom gestures through PhotoViewAttacher, which each image setter refreshes.
 * setImageUri downloads to a cache file on a new thread unless that file already exists. It then
 * decodes the file within the longer screen side and posts the bitmap to the main thread. Progress
 * and the final 100 reach the listener on the main thread. mUri holds the latest address, so
 * results of a superseded request are dropped.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.jalnorix.mengju.util.ImageUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.MD5Util;
import com.jalnorix.mengju.widget.ImageDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 可缩放的 ImageView（缩放手势用 PhotoView 库的 PhotoViewAttacher），另外能直接显示网络图片：
 * setImageUri(url) 在后台线程下载到应用缓存目录（下过的直接读缓存），下载中通过
 * ImageDownloadListener 报告百分比（0~100），完成时报 100 并显示图片。
 */
public class PhotoView extends ImageView {

	/**
	 * Null until the constructor assigns it, and again between detach and the next attach, hence
	 * the null checks in the setters.
	 */
	private PhotoViewAttacher mAttacher;
	private ImageDownloadListener mDownloadListener;
	private String mUri;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setImageDownloadListener(ImageDownloadListener listener) {
		mDownloadListener = listener;
	}

	public void setImageUri(final String url) {
		mUri = url;
		// The cache file is named by MD5Util.getMD5Str(url), so the same address reuses the same
		// file.
		final File cacheFile = new File(new File(getContext().getCacheDir(), "photoview"), MD5Util.getMD5Str(url));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1080 x 1920 screen passes 1920 as both bounds.
		final int maxSize = Math.max(dm.widthPixels, dm.heightPixels);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (!cacheFile.exists()) {
						download(url, cacheFile);
					}
					bitmap = ImageUtils.loadImgThumbnail(cacheFile.getAbsolutePath(), maxSize, maxSize);
					if (bitmap == null) {
						// 不是图片（或文件坏了），删掉缓存下次重下
						cacheFile.delete();
					}
				} catch (IOException e) {
					// On failure the bitmap stays null, so nothing is shown or reported. A failed
					// download leaves no cache file, so the next call tries again.
					Logger.e("PhotoView load " + url + " failed: " + e);
				}
				final Bitmap result = bitmap;
				post(new Runnable() {
					@Override
					public void run() {
						// 期间又换了图片就丢掉旧结果
						if (result != null && url.equals(mUri)) {
							setImageBitmap(result);
							report(100);
						}
					}
				});
			}
		}).start();
	}

	/** 先写临时文件，完整下载后再改名，半截文件不会被当成缓存。 */
	private void download(String url, File target) throws IOException {
		target.getParentFile().mkdirs();
		File tmp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(15000);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// 100 留给显示出来的那一刻
					final int percent = (int) Math.min(99, done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						post(new Runnable() {
							@Override
							public void run() {
								report(percent);
							}
						});
					}
				}
			}
			// Closing before the rename writes out all bytes. Setting out to null stops the
			// finally block from closing it again.
			out.close();
			out = null;
			if (!tmp.renameTo(target)) {
				throw new IOException("rename " + tmp);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
			// After a successful rename, tmp no longer exists. After a failure, this removes the
			// partial file.
			tmp.delete();
		}
	}

	/**
	 * Called only from runnables posted to the main thread.
	 */
	private void report(int percent) {
		if (mDownloadListener != null) {
			mDownloadListener.onUpdate(percent);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detach clears the attacher, so a view that is attached again gets a fresh one here.
		if (mAttacher == null) {
			mAttacher = new PhotoViewAttacher(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttacher.cleanup();
		mAttacher = null;
		super.onDetachedFromWindow();
	}
}
