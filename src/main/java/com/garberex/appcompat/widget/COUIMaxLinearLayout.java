package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose measured width never exceeds a maximum. The maximum comes from
 * {@code android:maxWidth} in XML or from {@link #setMaxWidth(int)}; 0 means no maximum.
 */
public class COUIMaxLinearLayout extends LinearLayout {
    private int mMaxWidth;

    public COUIMaxLinearLayout(Context context) {
        this(context, null);
    }

    public COUIMaxLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIMaxLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxWidth},
                defStyleAttr, 0);
        mMaxWidth = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    /**
     * Caps the measured width at {@code maxWidth} pixels; 0 or less removes the cap. The caller
     * requests a new layout.
     */
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = Math.max(0, maxWidth);
    }

    /**
     * The cap on the measured width in pixels, 0 when there is none.
     */
    public int getMaxWidth() {
        return mMaxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxWidth > 0) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.AT_MOST);
            } else if (size > mMaxWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, mode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
