/*
 * Downloads a URL over HTTP into a directory, naming the file with MD5Util.getMD5Str of the URL
 * plus a .jpg suffix when is_show is true. startDownLoad first calls getLength, which sends its
 * own GET, creates the directory if needed and pre-sizes the target file to the reported content
 * length. It then requests bytes 0 through that length and writes the body from the start of the
 * file. Both methods catch their errors, and a download that does not complete deletes its file.
 */
package com.jalnorix.mengju.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownLoaderUtils {

	/**
	 * 获取下载文件的大小 length
	 * 
	 * @return
	 */
	public static long getLength(String dirs, String downUrl, boolean is_show) {

		// Stays -1 unless the response code is 200; a missing or zero Content-Length also returns
		// 0 without touching the disk.
		int length = -1;
		HttpURLConnection conn = null;
		RandomAccessFile randomFile = null;
		try {
			URL url = new URL(downUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(8000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				length = conn.getContentLength();
			}
			if (length <= 0) {
				return 0;
			}
			File dir = new File(dirs);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 在本地创建一个跟服务器端一样大小的文件
			File file = null;
			if (is_show) {
				file = new File(dir, MD5Util.getMD5Str(downUrl) + ".jpg");
			} else {
				file = new File(dir, MD5Util.getMD5Str(downUrl));
			}
			// Mode "rwd" writes content changes synchronously; setLength gives the file its full
			// size before any data arrives.
			randomFile = new RandomAccessFile(file, "rwd");
			randomFile.setLength(length);
			return length;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("e.getmessge == " + e.getMessage());
		} finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (randomFile != null) {
					randomFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 开始下载
	 */
	public static void startDownLoad(String dirs, String downUrl, boolean is_show) {
		InputStream in = null;
		HttpURLConnection conn = null;
		RandomAccessFile randomFile = null;
		File target = null;
		boolean completed = false;
		try {
			URL url = new URL(downUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(8000);
			conn.setRequestMethod("GET");
			long endLength = 0;
			// A result of 0 still proceeds, producing the header "bytes=0-0".
			endLength = getLength(dirs, downUrl, is_show);
			// 设置下载的位置
			conn.setRequestProperty("Range", "bytes=" + 0 + "-" + endLength);
			// 本地保存的文件
			File file = null;
			if (is_show) {
				file = new File(dirs, MD5Util.getMD5Str(downUrl) + ".jpg");
			} else {
				file = new File(dirs, MD5Util.getMD5Str(downUrl));
			}
			target = file;
			randomFile = new RandomAccessFile(file, "rwd");
			randomFile.seek(0);// 将文件指针移动至头部,最初始的位置
			int code = conn.getResponseCode();
			if (code == 206 || code == 200) {
				in = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = in.read(buffer)) != -1) {
					randomFile.write(buffer, 0, len);
				}
				completed = true;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Logger.e("IOException");
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (in != null) {
					in.close();
				}
				if (randomFile != null) {
					randomFile.close();
				}
				// Runs after the streams close, so the file is removed after any caught failure or
				// a response other than 200 or 206.
				if (!completed && target != null) {
					target.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
