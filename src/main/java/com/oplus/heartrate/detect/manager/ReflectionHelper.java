/*
 * Generic reflection helpers that look up a member by class name and member name, log the
 * exception message on failure, and return null.
 */
package com.oplus.heartrate.detect.manager;

import com.oplus.heartrate.detect.utils.OplusLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper {

    private static final String TAG = "ReflectionHelper";

    /**
     * Looks up with getMethod, so only public methods, inherited ones included, are found. It
     * returns null for void methods as well as on failure.
     */
    public static Object callDeclaredMethod(Object obj, String className, String methodName, Class[] parameterTypes, Object[] parameterValues) {
        Object result = null;
        OplusLog.i(TAG, obj + " callDeclaredMethod : " + className + "." + methodName);
        try {
            Method method = Class.forName(className).getMethod(methodName,
                    parameterTypes);
            method.setAccessible(true);
            result = method.invoke(obj, parameterValues);
        } catch (Exception e) {
            OplusLog.i(TAG, "callDeclaredMethod exception caught : " + e.getMessage());
        }

        return result;
    }

    /**
     * Reads a field declared directly on the named class, of any access level; pass a null obj for
     * a static field. A null result can mean either failure or a null field value.
     */
    public static Object getDeclaredField(Object obj, String className, String fieldName) {
        Object result = null;
        OplusLog.i(TAG, obj + " getDeclaredField : " + className + "." + fieldName);

        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            result = field.get(obj);
        } catch (Exception e) {
            OplusLog.i(TAG, "getDeclaredField exception caught : " + e.getMessage());
        }

        return result;
    }
}
