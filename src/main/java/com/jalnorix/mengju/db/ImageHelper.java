/*
 * Keeps one row per saved image, with id, file name, name and url stored as TEXT, and looks up a
 * url by name.
 */
package com.jalnorix.mengju.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnorix.mengju.entity.ThreadInfo;
import com.jalnorix.mengju.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImageHelper extends DataBaseHelper{
	public static final String TABLE_NAME = "imges_table";

	public ImageHelper(Context context) {
		super(context);
	}

	public void create(SQLiteDatabase db) {
		super.createTable(db, TABLE_NAME, ThreadColumns.getColumns());
	}

	public void drop(SQLiteDatabase db) {
		super.drop(db, TABLE_NAME);
	}

	public static class ThreadColumns extends DataBaseColumns {
		/**
		 * A separate id column, distinct from the _id primary key that createTable adds.
		 */
		public static String Column_Id = "id";
		public static String Column_fileName = "fileName";
		public static String Column_name = "name";
		public static String Column_url = "url";

		public static String[] getColumns() {
			return new String[] { Column_Id, Column_fileName, Column_name,Column_url };
		}
	}

	public void save(int id, String fileName, String name, String url){
		// Logs the name and then inserts a new row; nothing stops a second row with the same name
		// or url.
		Logger.e("下载成功 保存的图片名字" +name);
		ContentValues cv2 = new ContentValues();
		cv2.put(ThreadColumns.Column_Id, id);
		cv2.put(ThreadColumns.Column_fileName, fileName);
		cv2.put(ThreadColumns.Column_name, name);
		cv2.put(ThreadColumns.Column_url, url);
		super.save(TABLE_NAME, cv2);
	}

	public synchronized void deleteFileByUrl(String url) {
		// Removes every row whose url equals the argument.
		super.delete(TABLE_NAME, ThreadColumns.Column_url + "=?", url);
	}

	public void deleteFileByFileName(String fileName) {
		super.delete(TABLE_NAME, ThreadColumns.Column_fileName + "=?", fileName);
	}
	/**
	 * Returns the url of the last matching row the cursor visits, or an empty string when no row
	 * has that name.
	 */
	public String findImageUrl(String name){
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		String sql = "select * from " + TABLE_NAME + " where "
				+ ThreadColumns.Column_name + " =? ";
		Cursor c = getRDatabase().rawQuery(sql, new String[] { name });
		String url ="";
		while (c.moveToNext()) {
			url = (c.getString(c.getColumnIndex(ThreadColumns.Column_url)));
		}
		c.close();
		return url;
	}

}
