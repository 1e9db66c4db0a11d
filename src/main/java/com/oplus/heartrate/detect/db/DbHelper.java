/*
 * Opens heartRate.db at schema version 1 and creates its single heartRateResult table. Each row is
 * keyed by save time and holds a type name and an integer result. HeartRateResultColumns supplies
 * the column names that DBManager uses for queries and writes, plus a content URI built from the
 * authority and database name.
 */
package com.oplus.heartrate.detect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.oplus.heartrate.detect.utils.OplusLog;

/**
 * DbHelper
 *         数据库帮助类
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION_1 = 1;
    private static final String TAG = "DbHelper";
    public static final String AUTHORITY = "com.oplus.heartrate.detect";
    public static final String DB_NAME = "heartRate.db";
    public static final String TABLE_HEART_RATE_RESULT = "heartRateResult";

    /*
     * 表结构：保存时间 save_time TEXT PRIMARY KEY，类型名称 type_name TEXT，心率值 result INTEGER
     */
    private static final String DB_HEART_RATE_RESULT_CREATE = "CREATE TABLE " +
        TABLE_HEART_RATE_RESULT + " (" +
            HeartRateResultColumns.SAVE_TIME + " TEXT PRIMARY KEY, " +
            HeartRateResultColumns.TYPE_NAME + " TEXT, " +
            HeartRateResultColumns.RESULT + " INTEGER " +
            " );";

    /**
     * HeartRateResultColumns
     */
    public static final class HeartRateResultColumns implements BaseColumns {

        /**
         * CONTENT_URI
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DB_NAME);

        /**
         * 类型名称
         */
        public static final String TYPE_NAME = "type_name";

        /**
         * 保存时间
         */
        public static final String SAVE_TIME = "save_time";

        /**
         * 心率值
         */
        public static final String RESULT = "result";
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public DbHelper(Context context) {
        // Null selects the default cursor factory; raising the version passed here makes
        // SQLiteOpenHelper call onUpgrade on the next open.
        super(context, DB_NAME, null, DB_VERSION_1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OplusLog.i(TAG, "DbHelper onCreate");
        // Runs only when the database file does not exist yet.
        db.execSQL(DB_HEART_RATE_RESULT_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OplusLog.i(TAG, "SQLiteOpenHelper.onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Any upgrade drops the table and recreates it, so all saved results are lost rather than
        // migrated.
        db.execSQL("DROP TABLE if EXISTS " + TABLE_HEART_RATE_RESULT + ";");
        onCreate(db);
    }
}
