package com.oplus.heartrate.detect.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.oplus.heartrate.detect.utils.OplusLog;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 抽象class，用时必须实现子类，否则访问不到
 *
 */
@SuppressLint("CommitPrefEdits")
public abstract class AbstractSharePref {
    /**
     * Not static, because each instance appends its own file name.
     */
    private String TAG = "AbstractSharePref";
    private SharedPreferences mPref = null;
    private final Context mContext;

    /**
     * 构造函数，子类调用
     *
     * @param context 环境
     */
    protected AbstractSharePref(Context context) {
        mContext = context;
        // Every subclass reads and writes the same "heart_rate_info" file, whatever the subclass
        // is.
        mPref = mContext.getSharedPreferences(SharedPrefHelper.SP_NAME_HEART_RATE_INFO, Context.MODE_PRIVATE);

        // This reads the private mFile field of the platform implementation only to label logs.
        // Any failure is logged and leaves TAG as plain "AbstractSharePref". On success the tag
        // looks like "AbstractSharePref(heart_rate_info.xml)".
        try {
            //通过反射读取SP文件名，附加到TAG中
            Field field = mPref.getClass().getDeclaredField("mFile");
            field.setAccessible(true);
            File file = (File) (field.get(mPref));
            String fileName = file.getName();
            TAG += "(" + fileName + ")";
        } catch (Exception e) {
            OplusLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 写String类型数据到SP中
     *
     * @param name 名称
     * @param value 参数
     * @return 返回写入是否成功
     */
    public boolean writePref(String name, String value) {
        return writeValue(name, value);
    }

    /**
     * 写int类型数据到SP中
     *
     * @param name 名称
     * @param value 参数
     * @return 返回写入是否成功
     */
    public boolean writePref(String name, int value) {
        return writeValue(name, value);
    }

    /**
     * 写boolean类型数据到SP中
     *
     * @param name 名称
     * @param value 参数
     * @return 返回写入是否成功
     */
    public boolean writePref(String name, boolean value) {
        return writeValue(name, value);
    }

    /**
     * 写Long类型数据到SP中
     *
     * @param name 名称
     * @param value 参数
     * @return 返回写入是否成功
     */
    public boolean writePref(String name, long value) {
        return writeValue(name, value);
    }

    /**
     * 写Float类型数据到SP中
     *
     * @param name 名称
     * @param value 参数
     * @return 返回写入是否成功
     */
    public boolean writePref(String name, float value) {
        return writeValue(name, value);
    }

    /**
     * 从SP中读取boolean类型数据，无默认值
     *
     * @param key 要读取的key
     * @return 返回读取的数据，默认false
     */
    public boolean readBoolean(String key) {
        // The one-argument readers default to false, -1 or "". A stored -1 or "" cannot be told
        // apart from a missing key.
        return readBoolean(key, false);
    }


    /**
     * 从SP中读取Float类型数据，无默认值
     *
     * @param key 要读取的key
     * @return 返回读取的数据，默认-1
     */
    public float readFloat(String key) {
        return readFloat(key, -1);
    }

    /**
     * 从SP中读取String类型数据，无默认值
     *
     * @param key 要读取的key
     * @return 返回读取的数据
     */
    public String readString(String key) {
        return readString(key, "");
    }

    /**
     * 读取int类型的值，无默认值
     *
     * @param key 要读取的key
     * @return 返回读取的数据
     */
    public int readInt(String key) {
        return readInt(key, -1);
    }

    /**
     * 读取Long类型的值，无默认值
     *
     * @param key 要读取的key
     * @return 返回读取的数据
     */
    public long readLong(String key) {
        return readLong(key, -1);
    }

    /**
     * 从SP中读取boolean类型数据，有默认值
     *
     * @param key 要读取的key
     * @param defValue 默认值
     * @return 返回读取的数据，默认defValue
     */
    public boolean readBoolean(String key, boolean defValue) {
        return readValue(key, defValue);
    }

    /**
     * 从SP中读取Float类型数据，有默认值
     *
     * @param key 要读取的key
     * @param defValue 默认值
     * @return 返回读取的数据，默认defValue
     */
    public float readFloat(String key, float defValue) {
        return readValue(key, defValue);
    }

    /**
     * 从SP中读取String类型数据，有默认值
     *
     * @param key 要读取的key
     * @param value 默认值
     * @return 返回读取的数据
     */
    public String readString(String key, String value) {
        return readValue(key, value);
    }

    /**
     * 读取int类型的值，有默认值
     *
     * @param key 要读取的key
     * @param value 默认值
     * @return 返回读取的数据
     */
    public int readInt(String key, int value) {
        return readValue(key, value);
    }

    /**
     * Long类型的读取，有默认值
     *
     * @param key 要读取的key
     * @param value 默认值
     * @return 返回读取的数据
     */
    public long readLong(String key, long value) {
        return readValue(key, value);
    }

    /**
     * 删除某个key对应的数据
     *
     * @param key 指定key
     * @return 返回删除是否成功
     */
    public boolean remove(String key) {
        // commit() writes to disk on the calling thread and returns whether the write succeeded.
        boolean ret = mPref.edit().remove(key).commit();
        OplusLog.d(TAG, "remove " + key  + " ret:" + ret);
        return ret;
    }

    /**
     * 清空数据
     *
     * @return 返回清空是否成功
     */
    public boolean clearAll() {
        boolean ret = mPref.edit().clear().commit();
        OplusLog.d(TAG, "clear all : " + ret);
        return ret;
    }

    /**
     * 读取
     *
     * @param key 要读取
     * @param defValue 默认值
     * @param <T> 返回自定义类型
     * @return 返回读取的数据
     */
    @SuppressWarnings("unchecked")
    public <T> T readValue(String key, T defValue) {
        // Dispatch goes by the runtime type of defValue, not by what is stored. If the key holds a
        // different type, the SharedPreferences getter throws ClassCastException. An unsupported
        // default type is logged and returned unchanged.
        T t = defValue;
        if (defValue instanceof Integer) {
            t = objToT(mPref.getInt(key, (Integer) defValue));
        } else if (defValue instanceof Boolean) {
            t = objToT(mPref.getBoolean(key, (Boolean) defValue));
        } else if (defValue instanceof String) {
            t = objToT(mPref.getString(key, (String) defValue));
        } else if (defValue instanceof Float) {
            t = objToT(mPref.getFloat(key, (Float) defValue));
        } else if (defValue instanceof Long) {
            t = objToT(mPref.getLong(key, (Long) defValue));
        } else if (defValue == null) {
            // A null default is treated as a String read, so null comes back when the key is
            // missing.
            t = objToT(mPref.getString(key, null));
        } else {
            OplusLog.e(TAG, "readSP, not support type: " + defValue.getClass());
        }

        // Logs the value read at debug level for every key.
        OplusLog.d(TAG, "read " + key + ":" + t);
        return t;
    }

    /**
     * 写入数据到SP
     *
     * @param key 名称
     * @param value 参数
     * @param <T> 返回自定义类型
     * @return 返回写入是否成功
     */
    public <T> boolean writeValue(String key, T value) {
        // Each call opens its own editor and commits separately, so several writes are never
        // grouped into one transaction.
        boolean ret;
        //写入值一定要是以下几种类型的其中一种
        if (value instanceof Integer) {
            ret = mPref.edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Boolean) {
            ret = mPref.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof String) {
            ret = mPref.edit().putString(key, (String) value).commit();
        } else if (value instanceof Float) {
            ret = mPref.edit().putFloat(key, (Float) value).commit();
        } else if (value instanceof Long) {
            ret = mPref.edit().putLong(key, (Long) value).commit();
        } else if (value == null) {
            // putString with null removes the key, so writing null behaves like remove().
            ret = mPref.edit().putString(key, null).commit();
        } else {
            OplusLog.e(TAG, "not support type: " + value.getClass());
            // Any other type, such as Double, is not written and reports failure.
            ret = false;
        }

        OplusLog.d(TAG, "write " + key + "=" + value + ", ret=" + ret);
        return ret;
    }

    /**
     * This is an unchecked cast. A mismatched T fails with ClassCastException at the caller's
     * assignment, not here.
     */
    private static <T> T objToT(Object obj) {
        return (T) obj;
    }
}
