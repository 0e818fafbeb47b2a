/*
 * Opens one shared SQLite database through a lazily built singleton and gives table-specific
 * subclasses the SQL plumbing they use. onCreate builds each table by having a subclass helper
 * emit a CREATE TABLE with an integer _id key followed by TEXT columns. Subclass instances reach
 * the database through getWDatabase and getRDatabase, which both go through instance(), so every
 * helper reads and writes the same SQLiteOpenHelper rather than its own. Query methods hand back
 * open cursors that the caller must close.
 */
package com.jalnorix.mengju.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.jalnorix.mengju.MyApplication;

public class DataBaseHelper extends SQLiteOpenHelper {
	protected Context context;
	/**
	 * Integer encoding for booleans; getBoolean treats a stored 1 as true and anything else as
	 * false.
	 */
	public final static int FALSE = 0;
	public final static int TRUE = 1;
	public static final String DATABASE_NAME = "super_chaoneng.db";
	public static final int DATABASE_VERSION = 4;

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}
	
	public DataBaseHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Uses the db handed to onCreate instead of getWDatabase, because asking an SQLiteOpenHelper
	 * for its database while it is still creating it fails.
	 */
	private void createTable(SQLiteDatabase db) {
		new CollectionHelper(context).create(db);
		new ThreadHelper(context).create(db);
		new ImageHelper(context).create(db);
		new UserLikeHelper(context).create(db);
	}

	private void DropTable(SQLiteDatabase db){
		new CollectionHelper(context).drop(db);
		new ThreadHelper(context).drop(db);
		new ImageHelper(context).drop(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private static DataBaseHelper sInstance = null;
	/**
	 * Synchronized so that concurrent first calls create only one helper; later calls return the
	 * cached one.
	 */
	public synchronized static SQLiteOpenHelper instance() {
		if (sInstance == null) {
			sInstance = new DataBaseHelper(MyApplication.getInstance());
		}
		return sInstance;
	}

	/**
	 * Goes through instance() rather than this object, so a subclass instance shares the
	 * singleton's connection.
	 */
	public SQLiteDatabase getWDatabase() {
		return instance().getWritableDatabase();
	}

	public SQLiteDatabase getRDatabase() {
		return instance().getReadableDatabase();
	}

	/**
	 * The _id key is added by createTable itself, so the base getColumns returns no columns.
	 * Subclasses hide this static method with their own, so their columns are only returned when
	 * it is called through the subclass name.
	 */
	public static class DataBaseColumns {
		public static String id = "_id";

		public static String[] getColumns() {
			return new String[] {};
		}

	}

	/**
	 * getColumnIndex gives -1 for an unknown name, which the cursor then rejects, so the name must
	 * match a created column.
	 */
	protected int getInt(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		return cursor.getInt(index);
	}

	protected String getString(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		return cursor.getString(index);
	}

	protected boolean getBoolean(Cursor cursor, String name) {
		return cursor.getInt(cursor.getColumnIndex(name)) == TRUE;
	}

	protected long getLong(Cursor cursor, String name) {
		return cursor.getLong(cursor.getColumnIndex(name));
	}

	protected float getFloat(Cursor cursor, String name) {
		return cursor.getFloat(cursor.getColumnIndex(name));
	}

	protected double getDouble(Cursor cursor, String name) {
		return cursor.getDouble(cursor.getColumnIndex(name));
	}

	protected byte[] getBlob(Cursor cursor, String name) {
		return cursor.getBlob(cursor.getColumnIndex(name));
	}

	/*************************************************************************
	 * Tables creater
	 *************************************************************************/

	public void createTable(SQLiteDatabase db, String tableName,
			String[] columns) {
		// Builds, for example, CREATE TABLE imges_table (_id INTEGER PRIMARY KEY, id TEXT,
		// fileName TEXT, name TEXT, url TEXT); and a null columns array yields a table with only
		// _id. There is no IF NOT EXISTS, so it can run only where the table is absent, as in
		// onCreate. With TEXT affinity, SQLite stores numbers put into these columns as text, and
		// the typed getters convert them back.
		StringBuffer sb = new StringBuffer("");
		System.out.println("tableName++++"+tableName);
		sb.append("CREATE TABLE ");
		sb.append(tableName);
		sb.append(" (");
		sb.append(DataBaseColumns.id);
		sb.append(" INTEGER PRIMARY KEY");
		for (int i = 0; columns != null && i < columns.length; i++) {
			sb.append(", ");
			sb.append(columns[i]);
			sb.append(" TEXT");
		}
		sb.append(");");
		db.execSQL(sb.toString());
	}

	public void drop(SQLiteDatabase db, String table_name) {
		// IF EXISTS makes dropping an absent table a no-op.
		db.execSQL("DROP TABLE IF EXISTS " + table_name);
	}
	/*************************************************************************
	 * Helper functions for children
	 *************************************************************************/

	public void save(String table_name, ContentValues cv) {
		// insert returns the new row id, or -1 on failure instead of throwing; that result is not
		// passed back.
		getWDatabase().insert(table_name, null, cv);
	}

	public Cursor query(String table_name, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		// The returned cursor stays open, as with rawQuery; the caller must close it.
		return getRDatabase().query(table_name, columns, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return getRDatabase().rawQuery(sql, args);
	}

	/**
	 * @param table_name
	 *            表名
	 * @param cv
	 *            要更新的值
	 * @param whereClause
	 *            条件 例：_id=?
	 * @param whereArgs
	 *            条件对用值 例：1
	 */
	public void updata(String table_name, ContentValues cv, String whereClause,
			String[] whereArgs) {
		getWDatabase().update(table_name, cv, whereClause, whereArgs);
	}

	public void updata(String table_name, ContentValues cv, String whereClause,
			String whereArgs) {
		// Wraps the single argument in a one-element array, so the where clause must hold exactly
		// one ? placeholder.
		updata(table_name, cv, whereClause, new String[] { whereArgs });
	}

	public void delete(String table_name, String whereClause, String[] whereArgs) {
		getWDatabase().delete(table_name, whereClause, whereArgs);
	}

	public void delete(String table_name, String whereClause, String whereArgs) {
		delete(table_name, whereClause, new String[] { whereArgs });
	}

	public void deleteAll(String table_name) {
		// Has no where clause, so every row is removed while the table itself remains.
		getWDatabase().execSQL("delete from " + table_name);
	}

	/**
	 * 查询所有数据
	 * 
	 * @param tablename
	 *            表名
	 */
	public Cursor findTableAllColumns(String tablename) {
		return findTableAllColumns(tablename, null, null);
	}

	/**
	 * 查询所有数据 表名 条件 例：name='name1'
	 */
	public Cursor findTableAllColumns(String tablename, String whereClause,
			String[] whereArgs) {
		return findTableAllColumns(tablename, whereClause, whereArgs, null,
				false);
	}

	/**
	 * 排序查询
	 * 
	 * @param tablename
	 *            表名
	 * @param order
	 *            排序
	 * @param sort
	 *            ：升序，降序
	 * */
	public Cursor findTableAllColumns(String tablename, String order,
			boolean sort) {
		return findTableAllColumns(tablename, null, null, order, sort);
	}

	public Cursor findTableAllColumns(String tablename, String whereClause,
			String[] whereArgs, String order, boolean sort) {
		// Example: ("thread_table", "url=?", {"u"}, "start", false) gives select * from
		// thread_table where url=? order by start desc. A null or empty where or order part is
		// left out, and sort only matters when an order is given.
		StringBuffer sb = new StringBuffer("select * from " + tablename);
		if (whereClause != null && !whereClause.equals(""))
			sb.append(" where " + whereClause);
		if (order != null && !order.equals("")) {
			sb.append(" order by " + order);
			sb.append(sort ? " asc" : " desc");
		}
		return rawQuery(sb.toString(), whereArgs);
	}

	/**
	 * close() here sets the flag and closes the wrapped cursor. finalize logs the trace created with the wrapper, which
	 * points to where the cursor was made, if the cursor is collected without close().
	 */
	public class TestCursor extends CursorWrapper {
		private static final String TAG = "TestCursor";
		private Throwable mTrace = new Throwable("Explicit termination method 'close()' not called");
		private boolean mIsClosed = false;

		public TestCursor(Cursor cursor) {
			super(cursor);
		}

		/**
		 * Marks the cursor as closed.
		 */
		@Override
		public void close() {
			mIsClosed = true;
			super.close();
		}

		@Override
		public void finalize() throws Throwable {
			try {
				if (!mIsClosed) {
					Log.e(TAG, "Cursor leaks", mTrace);
				}
			} finally {
				super.finalize();
			}
		}
	}

	//byte转换为bimap
	public Bitmap Bytes2Bimap(byte[] b) {
		// An empty array returns null without decoding. The array must not be null, since its
		// length is read first.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

    /**
     * 将Bitmap转换成Drawable
     * @param bm
     * @return
     */
    public BitmapDrawable bitmap2Drawable(Bitmap bm){
        BitmapDrawable bd = new BitmapDrawable(context.getResources(),bm);
        return bd;
    }

	public BitmapDrawable getDrawableByByte(byte[] cover){
		// When the bytes are empty the bitmap is null, and a BitmapDrawable is still built around
		// it.
		Bitmap bitmap = Bytes2Bimap(cover);
		BitmapDrawable bd = bitmap2Drawable(bitmap);
		return bd;
	}


}
