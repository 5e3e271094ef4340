/*
 * Keeps one process-wide SQLite helper for teacher.db, whose only table is wrong. insert, delete
 * and query each open the database on demand, so there is no separate open step. A Cursor from
 * query must be closed by the caller, and closeCursor accepts null.
 */
package com.elmetec.teacher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：错误类型表 wrong(_id, title, color)
 */
public class TLPDBHelper extends SQLiteOpenHelper {

    private static final String NAME = "teacher.db";
    private static final int VERSION = 1;

    private static TLPDBHelper helper;

    private TLPDBHelper(Context context) {
        // Holding the application context lets the single instance outlive whichever activity
        // first asked for it.
        super(context.getApplicationContext(), NAME, null, VERSION);
    }

    /**
     * Synchronized so two threads calling at once cannot each create a helper.
     */
    public static synchronized TLPDBHelper getInstance(Context context) {
        if (helper == null) {
            helper = new TLPDBHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique rule, so inserting the same _id twice keeps both rows.
        db.execSQL("CREATE TABLE wrong (_id INTEGER, title TEXT, color TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and all its rows before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS wrong");
        onCreate(db);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // Grouping and having are always null; only selection and ordering can be set.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 退出时关闭；之后的操作会重新打开数据库
     */
    public void closeDatabase() {
        close();
    }
}
