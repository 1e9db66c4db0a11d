package com.garberex.appcompat.util;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

/**
 * Reads values from the theme of a context.
 */
public class COUIContextUtil {

    private COUIContextUtil() {
    }

    /**
     * Returns the colour the context's theme gives to {@code attr}, or {@code defaultColor} when
     * the theme does not set it. A colour state list gives its default colour.
     */
    @ColorInt
    public static int getAttrColor(Context context, @AttrRes int attr, @ColorInt int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }
}
