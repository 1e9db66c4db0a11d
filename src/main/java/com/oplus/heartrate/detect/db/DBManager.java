/*
 * Lazily created singleton that reads, inserts, updates and deletes heart rate results in the
 * table defined by DbHelper. init must run before getManager, which otherwise returns null. Every
 * method opens the writable database through the helper. Rows are read into HeartRateDBDataBean
 * objects, while writes take ContentValues built by the caller.
 */
package com.oplus.heartrate.detect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.oplus.heartrate.detect.bean.HeartRateDBDataBean;
import com.oplus.heartrate.detect.utils.OplusLog;

import java.util.ArrayList;
import java.util.List;

/**
 * DB管理类
 */
public class DBManager {
    private static final String TAG = "DbHelper";

    private static volatile DBManager mDBManager;
    private static final String[] UPDATE_HEART_RATE_LIST_DATA = {
        BaseColumns._ID, DbHelper.HeartRateResultColumns.TYPE_NAME, DbHelper.HeartRateResultColumns.SAVE_TIME, DbHelper.HeartRateResultColumns.RESULT
    };
    private Context mContext;
    private DbHelper mDbHelper;

    /**
     * 构造函数
     * @param context 目标对象
     */
    private DBManager(Context context) {
        mContext = context;
        mDbHelper = new DbHelper(context);
    }

    /**
     * 初始化DBManager
     * @param context 目标对象
     */
    public static void init(Context context) {
        // Double-checked locking on the volatile field creates one instance; later calls keep the
        // first context and ignore the new one.
        if (mDBManager == null) {
            synchronized (DBManager.class) {
                if (mDBManager == null) {
                    mDBManager = new DBManager(context);
                }
            }
        }
    }

    /**
     * 获取DBManager
     * @return 返回DBManager对象
     */
    public static DBManager getManager() {
        return mDBManager;
    }

    /**
     * 获取心率数据
     * @return 返回历史心率列表
     */
    public List<HeartRateDBDataBean> getHeartRateDataInfos() {
        // Callers must handle null here and below, which differs from the empty list returned when
        // the table has no rows.
        if (mContext == null) {
            OplusLog.d(TAG, "the context is null");
            return null;
        }

        SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase();
        if (sqLiteDatabase == null) {
            OplusLog.w(TAG, "getHeartRateDataInfos db is null");
            return null;
        }
        List<HeartRateDBDataBean> list = new ArrayList<>();
        // Null for every argument selects all columns and all rows, with no ordering requested.
        Cursor cursor = sqLiteDatabase.query(
            DbHelper.TABLE_HEART_RATE_RESULT, null, null, null, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                HeartRateDBDataBean bean = new HeartRateDBDataBean();
                // getColumnIndex returns -1 for an unknown column, so these reads rely on the
                // names matching the table that DbHelper creates.
                bean.mRecordTypeName = cursor.getString(cursor.getColumnIndex(DbHelper.HeartRateResultColumns.TYPE_NAME));
                bean.mRecordDateTimes = cursor.getString(cursor.getColumnIndex(DbHelper.HeartRateResultColumns.SAVE_TIME));
                bean.mHeartRateData = cursor.getInt(cursor.getColumnIndex(DbHelper.HeartRateResultColumns.RESULT));
                list.add(bean);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 新增数据
     * @param contentValues 需要写入的数据
     */
    public void addHeartRateInfo(ContentValues contentValues) {
        SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase();
        if (sqLiteDatabase == null) {
            OplusLog.w(TAG, "addHeartRateInfo db is null");
            return;
        }
        // insert returns the new row id, or -1 on failure such as a repeated save_time, which is
        // the primary key; the result is only logged.
        OplusLog.d(TAG, "addHeartRateInfo ret = "
            + sqLiteDatabase.insert(DbHelper.TABLE_HEART_RATE_RESULT, null, contentValues));
    }

    /**
     * 更新数据
     * @param contentValues 需要写入的数据
     */
    public void updateHeartRateInfo(ContentValues contentValues) {
        SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase();
        if (sqLiteDatabase == null) {
            OplusLog.w(TAG, "addHeartRateInfo db is null");
            return;
        }
        // The where argument comes from the _ID entry of the same contentValues, so that entry
        // must be set; the count of changed rows is only logged.
        OplusLog.d(TAG, "updateHeartRateInfo ret = " + sqLiteDatabase.update(DbHelper.TABLE_HEART_RATE_RESULT,
            contentValues, BaseColumns._ID + "=?",
            new String[]{String.valueOf(contentValues.get(BaseColumns._ID))}));
    }

    /**
     * 删除数据
     * @param saveTime 需要删除数据的时间戳
     */
    public void deleteDataBase(String saveTime) {
        OplusLog.w(TAG, "cleanDataBase!");
        SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase();
        if (sqLiteDatabase == null) {
            OplusLog.w(TAG, "addHeartRateInfo db is null");
            return;
        }
        // save_time is the primary key, so at most one row matches; a null saveTime becomes the
        // text null through String.valueOf.
        OplusLog.d(TAG, "deleteDataBase ret = " + sqLiteDatabase.delete(DbHelper.TABLE_HEART_RATE_RESULT,
            DbHelper.HeartRateResultColumns.SAVE_TIME + "=?", new String[]{String.valueOf(saveTime)}));
    }

}
