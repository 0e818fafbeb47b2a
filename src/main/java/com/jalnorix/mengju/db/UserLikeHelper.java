/*
 * Keeps the user's liked items in a table of image id, title and cover image, all stored as TEXT,
 * and converts rows to and from CollectionInfo. Rows are added with save, removed one id at a time
 * or all at once, and read back as a full list or by id.
 */
package com.jalnorix.mengju.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnorix.mengju.entity.CollectionInfo;

import java.util.ArrayList;
import java.util.List;

public class UserLikeHelper extends DataBaseHelper{
	public static final String TABLE_NAME = "userlike_table";

	public UserLikeHelper(Context context) {
		super(context);
	}

	public void create(SQLiteDatabase db) {
		super.createTable(db, TABLE_NAME, CollectionColumns.getColumns());
	}

	public void drop(SQLiteDatabase db) {
		super.drop(db, TABLE_NAME);
	}

	public static class CollectionColumns extends DataBaseColumns {
		public static String Column_ImageId = "imager_id";
		public static String Column_title = "title";
		public static String Column_coverImage = "coverImage";

		public static String[] getColumns() {
			return new String[] { Column_ImageId, Column_title, Column_coverImage};
		}
	}

	public void save(CollectionInfo info) {
		ContentValues cv = new ContentValues();
		cv.put(CollectionColumns.Column_ImageId, info.getId());
		cv.put(CollectionColumns.Column_title, info.getTitle());
		cv.put(CollectionColumns.Column_coverImage, info.getCoverImage());

		super.save(TABLE_NAME, cv);
	}

	public void deleteFileByFileName(String ImageId) {
		// Removes every row whose imager_id equals the given string.
		super.delete(TABLE_NAME, CollectionColumns.Column_ImageId + "=?", ImageId);
	}

	/**
	 * Reads every row into a list and closes the cursor before deleting, so no read cursor is open
	 * during the writes. Each id is then deleted in turn; when two rows share an id, the first
	 * delete removes both and the repeat matches nothing.
	 */
	public void deleteAllLiked(){
		List<CollectionInfo> list = new ArrayList<CollectionInfo>();
		String selectSql = "select * from "+TABLE_NAME;
		Cursor s =getRDatabase().rawQuery(selectSql, null);
		while (s.moveToNext()) {
			CollectionInfo dl = new CollectionInfo();
			dl.setId(s.getInt(s.getColumnIndex(CollectionColumns.Column_ImageId)));
			dl.setTitle(s.getString(s.getColumnIndex(CollectionColumns.Column_title)));
			dl.setCoverImage(s.getString(s.getColumnIndex(CollectionColumns.Column_coverImage)));
			list.add(dl);
		}
		s.close();
		for (int i=0; i<list.size();i++){
			super.delete(TABLE_NAME, CollectionColumns.Column_ImageId + "=?", list.get(i).getId() +"");
		}
	}

	public List<CollectionInfo> findDownload() {
		List<CollectionInfo> list = new ArrayList<CollectionInfo>();
		// There is no ORDER BY, so rows come back in whatever order SQLite returns them.
		String sql = "select * from " + TABLE_NAME ;
		Cursor c = getRDatabase().rawQuery(sql, null);
		while (c.moveToNext()) {
			CollectionInfo dl = new CollectionInfo();
			dl.setId(c.getInt(c.getColumnIndex(CollectionColumns.Column_ImageId)));
			dl.setTitle(c.getString(c.getColumnIndex(CollectionColumns.Column_title)));
			dl.setCoverImage(c.getString(c.getColumnIndex(CollectionColumns.Column_coverImage)));
			list.add(dl);
		}
		c.close();
		return list;
	}
	public CollectionInfo findDownloadById(int id) {
		String sql = "select * from " + TABLE_NAME +" where "+CollectionColumns.Column_ImageId+"=?" ;
		// The int is turned into text, so 5 becomes "5", which matches the text SQLite stored for
		// a saved id of 5 in this TEXT column.
		Cursor c = getRDatabase().rawQuery(sql, new String[] { "" + id });
		CollectionInfo dl =null;
		// Keeps overwriting dl, so the last matching row wins, and null is returned when none
		// match.
		while (c.moveToNext()) {
			dl = new CollectionInfo();
			dl.setId(c.getInt(c.getColumnIndex(CollectionColumns.Column_ImageId)));
			dl.setTitle(c.getString(c.getColumnIndex(CollectionColumns.Column_title)));
			dl.setCoverImage(c.getString(c.getColumnIndex(CollectionColumns.Column_coverImage)));
		}
		c.close();
		return dl;
	}

}
