package com.oplus.heartrate.detect.utils;

import java.lang.reflect.Field;

/**
 * Follows a chain of fields by name: {@code ReflectUtils.reflect(obj).field("a").field("b").get()}.
 * A field may be declared on the object's class or on any superclass, private ones included.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private final Object mObject;

    private ReflectUtils(Object object) {
        mObject = object;
    }

    public static ReflectUtils reflect(Object object) {
        return new ReflectUtils(object);
    }

    /**
     * Moves to the value of the named field. A missing link gives a chain whose get() is null.
     */
    public ReflectUtils field(String name) {
        if (mObject == null) {
            return this;
        }
        for (Class<?> clazz = mObject.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return new ReflectUtils(field.get(mObject));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                OplusLog.e(TAG, "field " + name + " failed: " + e.getMessage());
                break;
            }
        }
        return new ReflectUtils(null);
    }

    /**
     * The value at the end of the chain, or null when a link is missing.
     */
    public Object get() {
        return mObject;
    }
}
