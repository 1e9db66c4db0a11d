/*
 * Reads the ROM version code by reflection, calling the static getColorOSVERSION method of
 * com.color.os.ColorBuild, and returns UNKNOWN when any step fails.
 */
package com.oplus.heartrate.detect.utils;

import java.lang.reflect.Method;

public class RomVersionUtil {

    public static final int UNKNOWN = 0;
    public static final int OplusOS_1_0 = 1;
    public static final int OplusOS_1_2 = 2;
    public static final int OplusOS_1_4 = 3;
    public static final int OplusOS_2_0 = 4;
    public static final int OplusOS_2_1 = 5;
    public static final int OplusOS_3_0 = 6;

    public static int getRomVersionCode() {
        int result = UNKNOWN;
        try {
            Class<?> clazz = Class.forName("com.color.os.ColorBuild");
            if (clazz == null) {
                return result;
            }
            Method method = clazz.getDeclaredMethod("getColorOSVERSION");
            // The Class object is passed as the receiver, which a static method ignores; a null
            // result fails on unboxing to int and is caught below.
            result = (Integer) method.invoke(clazz);
        } catch (Exception e) {
            OplusLog.e("RomVersionUtil", "getRomVersionCode failed. error = " + e.getMessage());
        }
        return result;
    }
}
