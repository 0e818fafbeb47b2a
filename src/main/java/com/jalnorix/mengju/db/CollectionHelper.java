/*
 * Stores download records for collection items in one SQLite table built on DataBaseHelper. save
 * inserts a row, and the update methods change the finished flag, state or downloaded size of
 * every row matching a file name. The find methods read rows back into CollectionInfo objects. A
 * ThreadHelper built from the same Context is given the file name of each deletion. create must
 * have run on the database first, since every other method assumes collection_table exists.
 */
package com.jalnorix.mengju.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnorix.mengju.entity.CollectionInfo;

import java.util.ArrayList;
import java.util.List;

public class CollectionHelper extends DataBaseHelper {

    /**
     * Column names shared by create, the ContentValues keys and the cursor lookups. Renaming one
     * changes the schema and every read at the same time.
     */
    public static class CollectionColumns extends DataBaseColumns {
        public static String Column_threadId = "thread_id";

        public static String Column_fileName = "fileName";
        public static String Column_title = "title";
        public static String Column_size = "size";
        public static String Column_isFinished = "isFinished";
        public static String Column_coverImage = "coverImage";
        public static String Column_state = "state";
        public static String Column_download_size = "download_size";

        /**
         * Column order passed to createTable. A new column must be added here as well as in save
         * and the readers, or it never exists in the table.
         */
        public static String[] getColumns() {

            return new String[]{Column_threadId, Column_fileName, Column_title, Column_size,
                    Column_isFinished, Column_coverImage, Column_state,
                    Column_download_size};
        }
    }

    /**
     * Created once per CollectionHelper with the same Context, and used only by
     * deleteFileByFileName.
     */
    private ThreadHelper tHelper;

    public CollectionHelper(Context context) {
        super(context);

        tHelper = new ThreadHelper(context);
    }

    public static final String TABLE_NAME = "collection_table"; // 表名

    /**
     * Delegates table creation to DataBaseHelper with this table name and the columns from
     * getColumns().
     */
    public void create(SQLiteDatabase db) {
        super.createTable(db, TABLE_NAME, CollectionColumns.getColumns());
    }

    public void drop(SQLiteDatabase db) {
        super.drop(db, TABLE_NAME);
    }


    /**
     * Inserts a new row with isFinished always 0, so it matches findDownloadByIsfinish(false)
     * until updateFinishedByFileName changes it. state is not set here, so it stays at the table's
     * default.
     */
    public void save(CollectionInfo info) {
        ContentValues cv = new ContentValues();
        cv.put(CollectionColumns.Column_threadId, info.getId());
        cv.put(CollectionColumns.Column_fileName, info.getFileName());
        cv.put(CollectionColumns.Column_title, info.getTitle());
        cv.put(CollectionColumns.Column_coverImage, info.getCoverImage());
        cv.put(CollectionColumns.Column_size, info.getSize());
        cv.put(CollectionColumns.Column_download_size, info.getSize());
        cv.put(CollectionColumns.Column_isFinished, 0);

        super.save(TABLE_NAME, cv);
    }

    /**
     * Stores the flag as the string "1" or "0". The find methods that read it from the row compare
     * getString with "1", so any other value reads as unfinished.
     */
    public void updateFinishedByFileName(String fileName,
                                         boolean isFinished) {
        ContentValues cv = new ContentValues();
        cv
                .put(CollectionColumns.Column_isFinished, isFinished ? "1"
                        : "0");

        // Every row whose fileName equals the argument is updated, and the name is passed as a
        // bound argument rather than spliced into the SQL.
        super.updata(TABLE_NAME, cv, CollectionColumns.Column_fileName + "=?",
                fileName);
    }

    /**
     * Writes the given state to all rows with this file name, and every find method reads it back
     * unchanged.
     */
    public void updateStateByFileName(String fileName, int state) {
        ContentValues cv = new ContentValues();
        cv.put(CollectionColumns.Column_state, state);

        super.updata(TABLE_NAME, cv, CollectionColumns.Column_fileName + "=?",
                fileName);
    }

    /**
     * Replaces download_size rather than adding to it: calling with 300 and then with 500 leaves
     * 500.
     */
    public void updateDownloadSizeByFileName(String fileName, int download_size) {
        ContentValues cv = new ContentValues();
        cv.put(CollectionColumns.Column_download_size, download_size);

        super.updata(TABLE_NAME, cv, CollectionColumns.Column_fileName + "=?",
                fileName);
    }

    /**
     * Deletes the table rows first and then passes the same file name to the ThreadHelper. If the
     * first step throws, the ThreadHelper call does not run.
     */
    public void deleteFileByFileName(String fileName) {
        super.delete(TABLE_NAME, CollectionColumns.Column_fileName + "=?",
                fileName);
        tHelper.deleteFileByFileName(fileName);
    }

    /**
     * 返回指定完成状态的部分记录
     */
    public List<CollectionInfo> findDownloadByIsfinish(boolean isFinished) {
        List<CollectionInfo> list = new ArrayList<CollectionInfo>();
        // Only 1 or 0, chosen from the boolean, is concatenated into the query text.
        String sql = "select * from " + TABLE_NAME + " where " + CollectionColumns.Column_isFinished + "=" + (isFinished ? 1 : 0);
        Cursor c = getRDatabase().rawQuery(sql, null);
        // Each row becomes one CollectionInfo, so an empty result gives an empty list, never null.
        while (c.moveToNext()) {
            CollectionInfo dl = new CollectionInfo();
            dl.setId(c.getInt(c.getColumnIndex(CollectionColumns.Column_threadId)));
            dl.setFileName(c.getString(c.getColumnIndex(CollectionColumns.Column_fileName)));
            dl.setTitle(c.getString(c.getColumnIndex(CollectionColumns.Column_title)));
            dl.setCoverImage(c.getString(c.getColumnIndex(CollectionColumns.Column_coverImage)));
            dl.setSize(c.getInt(c.getColumnIndex(CollectionColumns.Column_size)));
            dl.setDownload_size(c.getInt(c.getColumnIndex(CollectionColumns.Column_download_size)));
            dl.setState(c.getInt(c.getColumnIndex(CollectionColumns.Column_state)));
            // Copied from the argument instead of read from the row, because the WHERE clause has
            // already filtered on it.
            dl.setFinished(isFinished);
            list.add(dl);
        }
        // The cursor is closed before returning, and the list keeps only the values copied out of
        // it.
        c.close();
        return list;
    }

    /**
     * Returns every row whatever its state, and reads isFinished from each row instead of from an
     * argument.
     */
    public List<CollectionInfo> findDownload() {
        List<CollectionInfo> list = new ArrayList<CollectionInfo>();
        String sql = "select * from " + TABLE_NAME;
        Cursor c = getRDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            CollectionInfo dl = new CollectionInfo();
            dl.setId(c.getInt(c.getColumnIndex(CollectionColumns.Column_threadId)));
            dl.setFileName(c.getString(c.getColumnIndex(CollectionColumns.Column_fileName)));
            dl.setTitle(c.getString(c.getColumnIndex(CollectionColumns.Column_title)));
            dl.setCoverImage(c.getString(c.getColumnIndex(CollectionColumns.Column_coverImage)));
            dl.setSize(c.getInt(c.getColumnIndex(CollectionColumns.Column_size)));
            dl.setDownload_size(c.getInt(c.getColumnIndex(CollectionColumns.Column_download_size)));
            dl.setState(c.getInt(c.getColumnIndex(CollectionColumns.Column_state)));
            // A row counts as finished only when its stored value reads back as the string "1".
            dl.setFinished(c.getString(c.getColumnIndex(CollectionColumns.Column_isFinished)).equals("1"));
            list.add(dl);
        }
        c.close();
        return list;
    }

    /**
     * Returns null when no row has this file name. When several rows do, the loop replaces dl each
     * time and the last row read wins.
     */
    public CollectionInfo findDownloadByFileName(String fileName) {
        String sql = "select * from " + TABLE_NAME + " where " + CollectionColumns.Column_fileName + "=?";
        // The file name is bound through the selection arguments.
        Cursor c = getRDatabase().rawQuery(sql, new String[]{fileName});

        CollectionInfo dl = null;
        while (c.moveToNext()) {
            dl = new CollectionInfo();
            dl.setId(c.getInt(c.getColumnIndex(CollectionColumns.Column_threadId)));
            dl.setFileName(c.getString(c.getColumnIndex(CollectionColumns.Column_fileName)));
            dl.setTitle(c.getString(c.getColumnIndex(CollectionColumns.Column_title)));
            dl.setCoverImage(c.getString(c.getColumnIndex(CollectionColumns.Column_coverImage)));
            dl.setSize(c.getInt(c.getColumnIndex(CollectionColumns.Column_size)));
            dl.setDownload_size(c.getInt(c.getColumnIndex(CollectionColumns.Column_download_size)));
            dl.setState(c.getInt(c.getColumnIndex(CollectionColumns.Column_state)));
            dl.setFinished(c.getString(c.getColumnIndex(CollectionColumns.Column_isFinished)).equals("1"));
        }
        c.close();
        return dl;
    }

    /**
     * Looks up by thread_id, the column that save fills from info.getId(). Uses the same null and
     * last-row-wins rules as findDownloadByFileName.
     */
    public CollectionInfo findDownloadById(int id) {
        String sql = "select * from " + TABLE_NAME + " where " + CollectionColumns.Column_threadId + "=?";
        // rawQuery takes string arguments only, so the int is turned into text first: 42 becomes
        // "42".
        Cursor c = getRDatabase().rawQuery(sql, new String[]{id + ""});

        CollectionInfo dl = null;
        while (c.moveToNext()) {
            dl = new CollectionInfo();
            dl.setId(c.getInt(c.getColumnIndex(CollectionColumns.Column_threadId)));
            dl.setFileName(c.getString(c.getColumnIndex(CollectionColumns.Column_fileName)));
            dl.setTitle(c.getString(c.getColumnIndex(CollectionColumns.Column_title)));
            dl.setCoverImage(c.getString(c.getColumnIndex(CollectionColumns.Column_coverImage)));
            dl.setSize(c.getInt(c.getColumnIndex(CollectionColumns.Column_size)));
            dl.setDownload_size(c.getInt(c.getColumnIndex(CollectionColumns.Column_download_size)));
            dl.setState(c.getInt(c.getColumnIndex(CollectionColumns.Column_state)));
            dl.setFinished(c.getString(c.getColumnIndex(CollectionColumns.Column_isFinished)).equals("1"));
        }
        c.close();
        return dl;
    }
}
