/*
 * Records the download segments of a file, one row per ThreadInfo, and reads them back as
 * ThreadInfo objects. save inserts the rows. The update methods then change the length or finished
 * progress on every row of a url, and findThreads or findThreadsSize read the rows by file name.
 * All values are stored as TEXT and converted back by the cursor's typed getters.
 */
package com.jalnorix.mengju.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnorix.mengju.entity.FileInfo;
import com.jalnorix.mengju.entity.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

public class ThreadHelper extends DataBaseHelper {

	public static final String TABLE_NAME = "thread_table";

	public ThreadHelper(Context context) {
		super(context);
	}

	public void create(SQLiteDatabase db) {
		super.createTable(db, TABLE_NAME, ThreadColumns.getColumns());
	}

	public void drop(SQLiteDatabase db) {
		super.drop(db, TABLE_NAME);
	}

	public static class ThreadColumns extends DataBaseColumns {
		public static String Column_threadId = "thread_id";
		public static String Column_fileName = "fileName";
		public static String Column_name = "name";
		public static String Column_url = "url";
		public static String Column_start = "start";
		/**
		 * The segment length lives in the column named end.
		 */
		public static String Column_length = "end";
		public static String Column_isThumbnail = "isThumbnail";
		public static String Column_finished = "finished";

		public static String[] getColumns() {
			return new String[] { Column_threadId, Column_fileName,
					Column_name, Column_url, Column_start, Column_length,
					Column_isThumbnail, Column_finished };
		}
	}

	/**
	 * Each row takes the file's id as thread_id and the file's name, so the rows of one file share
	 * both. finished is not written here and stays NULL until updateFinishedByFileName sets it.
	 */
	public void save(FileInfo info) {
		for (ThreadInfo thread : info.listInfo) {
			ContentValues cv2 = new ContentValues();
			cv2.put(ThreadColumns.Column_threadId, info.getId());
			cv2.put(ThreadColumns.Column_fileName, info.getFileName());
			cv2.put(ThreadColumns.Column_name, thread.getName());
			cv2.put(ThreadColumns.Column_url, thread.getUrl());
			cv2.put(ThreadColumns.Column_start, thread.getStart());
			// Stored as the string 1 or 0, matching the equals("1") check in findThreads.
			cv2.put(ThreadColumns.Column_isThumbnail,
					thread.isThumbnail() ? "1" : "0");
			cv2.put(ThreadColumns.Column_length, thread.getLength());
			super.save(TABLE_NAME, cv2);
		}
	}

	/**
	 * Matches on url, so every row saved with that url gets the same length.
	 */
	public void updatelengthByFileName(String url, long length) {
		ContentValues cv = new ContentValues();
		cv.put(ThreadColumns.Column_length, length);
		super.updata(TABLE_NAME, cv, ThreadColumns.Column_url + "=?", url);
	}

	public void updateFinishedByFileName(String url, long finished) {
		ContentValues cv = new ContentValues();
		cv.put(ThreadColumns.Column_finished, finished);
		super.updata(TABLE_NAME, cv, ThreadColumns.Column_url + "=?", url);
	}

	public synchronized void deleteFileByUrl(String url) {
		super.delete(TABLE_NAME, ThreadColumns.Column_url + "=?", url);
	}

	public void deleteFileByFileName(String fileName) {
		super.delete(TABLE_NAME, ThreadColumns.Column_fileName + "=?", fileName);
	}

	public List<ThreadInfo> findThreads(String fileName) {
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		String sql = "select * from " + TABLE_NAME + " where "
				+ ThreadColumns.Column_fileName + " =? ";
		Cursor c = getRDatabase().rawQuery(sql, new String[] { fileName });
		while (c.moveToNext()) {
			ThreadInfo dl = new ThreadInfo();
			// This is the file id saved into thread_id, so all threads of one file come back with
			// the same id.
			dl.setId(c.getInt(c.getColumnIndex(ThreadColumns.Column_threadId)));
			dl.setUrl(c.getString(c.getColumnIndex(ThreadColumns.Column_url)));
			dl.setName(c.getString(c.getColumnIndex(ThreadColumns.Column_name)));
			dl.setStart(c.getLong(c
					.getColumnIndex(ThreadColumns.Column_start)));
			dl.setLength(c.getLong(c
					.getColumnIndex(ThreadColumns.Column_length)));
			dl.setFinished((c.getLong(c
					.getColumnIndex(ThreadColumns.Column_finished))));
			// A row whose isThumbnail is NULL would make getString return null and this call
			// throw; rows written by save always hold 1 or 0.
			dl.setThumbnail(c
					.getString(
							c.getColumnIndex(ThreadColumns.Column_isThumbnail))
					.equals("1"));
			list.add(dl);
		}
		c.close();
		return list;
	}

	public int findThreadsSize(String fileName) {
		String sql = "select COUNT (*) from " + TABLE_NAME + " where "
				+ ThreadColumns.Column_fileName + " =? ";
		// COUNT yields a single row, so the loop reads it once; the result is 0 when the file has
		// no rows.
		Cursor c = getRDatabase().rawQuery(sql, new String[] { fileName });
		int count = 0;
		while (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

}
