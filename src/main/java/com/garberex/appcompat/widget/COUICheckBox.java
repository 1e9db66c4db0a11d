package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box with three states: {@link #SELECT_NONE}, {@link #SELECT_PART} and
 * {@link #SELECT_ALL}. A tap turns a full check into none and any other state into a full check.
 * The listener hears every change of state, from a tap or from {@link #setState(int)}.
 */
public class COUICheckBox extends View {
    public static final int SELECT_NONE = 0;
    public static final int SELECT_PART = 1;
    public static final int SELECT_ALL = 2;
    private static final int DEFAULT_SIZE_DP = 24;
    private static final int COLOR_OFF = Color.rgb(0x99, 0x99, 0x99);
    private static final int COLOR_ON = Color.rgb(0x2A, 0xA1, 0x5A);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mState = SELECT_NONE;
    private OnStateChangeListener mOnStateChangeListener;

    public COUICheckBox(Context context) {
        this(context, null);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable unless the layout says otherwise, as in a list row that handles the tap.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.clickable},
                defStyleAttr, 0);
        setClickable(a.getBoolean(0, true));
        a.recycle();
    }

    public int getState() {
        return mState;
    }

    /**
     * Sets the state and tells the listener when it changed; the same state again stays silent.
     */
    public void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        invalidate();
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChanged(this, state);
        }
    }

    /**
     * Null detaches the listener.
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        setState(mState == SELECT_ALL ? SELECT_NONE : SELECT_ALL);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getWidth() / 10f;
        float left = stroke;
        float top = stroke;
        float right = getWidth() - stroke;
        float bottom = getHeight() - stroke;
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(mState == SELECT_NONE ? COLOR_OFF : COLOR_ON);
        // None is an empty grey box, part a green box with a bar, all a filled green box.
        mPaint.setStyle(mState == SELECT_ALL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, mPaint);
        if (mState == SELECT_PART) {
            mPaint.setStyle(Paint.Style.FILL);
            float middle = getHeight() / 2f;
            canvas.drawRect(left + stroke * 2, middle - stroke, right - stroke * 2, middle + stroke, mPaint);
        }
    }

    /**
     * Told of each change of a check box's state.
     */
    public interface OnStateChangeListener {
        void onStateChanged(COUICheckBox checkBox, int state);
    }
}
