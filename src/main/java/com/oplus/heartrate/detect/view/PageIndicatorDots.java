/*
 * Draws a centred row of small grey dots, one per marker, plus one larger green dot at
 * mActivePosition, which can be fractional while a slide runs. mActiveMarker holds the page the
 * indicator is heading for, and mActivePosition holds the place actually drawn. setActiveMarker
 * sets both at once, setScroll animates the second towards the first, and stopAllAnimations snaps
 * the second back to the first. setMarkersCount asks for a new measure because the width depends
 * on the count.
 */
package com.oplus.heartrate.detect.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots: one grey dot per marker, with the active page drawn as a larger green dot that
 * slides to the selected page.
 */
public class PageIndicatorDots extends View implements PageIndicator {
    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_GAP_DP = 8;
    private static final long SLIDE_DURATION = 200L;
    private static final int COLOR_DOT = Color.rgb(0xBB, 0xBB, 0xBB);
    private static final int COLOR_ACTIVE_DOT = Color.rgb(0x2A, 0xA1, 0x5A);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes are fixed at construction from the density. Each dot slot is 2 * mDotSize wide,
     * so the active dot, 1.6 * mDotSize across, fits in its slot, while grey dots are only
     * mDotSize across.
     */
    private final float mDotSize;
    private final float mDotGap;
    private int mMarkersCount;
    private int mActiveMarker;
    private float mActivePosition;
    private ValueAnimator mSlideAnimator;

    public PageIndicatorDots(Context context) {
        this(context, null);
    }

    public PageIndicatorDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mDotSize = DOT_SIZE_DP * density;
        mDotGap = DOT_GAP_DP * density;
    }

    @Override
    public void setMarkersCount(int markersCount) {
        mMarkersCount = markersCount;
        requestLayout();
        invalidate();
    }

    @Override
    public void setActiveMarker(int index) {
        stopAllAnimations();
        mActiveMarker = index;
        mActivePosition = index;
        invalidate();
    }

    /**
     * Slides the active dot to the page at position; positionOffset is the index of the last dot,
     * which bounds the slide.
     */
    @Override
    public void setScroll(int position, int positionOffset) {
        // Clamps into 0..positionOffset: position 5 with positionOffset 2 gives 2, and position -1
        // gives 0.
        int target = Math.max(0, Math.min(position, positionOffset));
        // Cancelling runs before mActiveMarker changes, so it snaps mActivePosition to the
        // previous target; a new slide therefore starts from the last chosen dot, not from a
        // mid-slide position.
        stopAllAnimations();
        mActiveMarker = target;
        mSlideAnimator = ValueAnimator.ofFloat(mActivePosition, target);
        mSlideAnimator.setDuration(SLIDE_DURATION);
        mSlideAnimator.addUpdateListener(animation -> {
            mActivePosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        mSlideAnimator.start();
    }

    public void stopAllAnimations() {
        if (mSlideAnimator != null) {
            mSlideAnimator.cancel();
            mSlideAnimator = null;
        }
        mActivePosition = mActiveMarker;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With density 2 (dot 16 px, gap 16 px) and 3 markers, the width is 3*32 + 2*16 = 128 px
        // and the height 32 px; zero markers give width 0.
        int width = (int) (mMarkersCount * mDotSize * 2 + Math.max(0, mMarkersCount - 1) * mDotGap);
        int height = (int) (mDotSize * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = mDotSize * 2 + mDotGap;
        // Centres the row and shifts by half a slot. For a 128 px width and 3 markers, step is 48
        // and start = (128 - 128)/2 + 16 = 16, so the centres fall at 16, 64 and 112.
        float start = (getWidth() - (mMarkersCount * step - mDotGap)) / 2f + mDotSize;
        float centerY = getHeight() / 2f;
        mPaint.setColor(COLOR_DOT);
        for (int i = 0; i < mMarkersCount; i++) {
            canvas.drawCircle(start + i * step, centerY, mDotSize / 2f, mPaint);
        }
        // With no markers there is no slot to put the active dot in, so it is not drawn.
        if (mMarkersCount > 0) {
            mPaint.setColor(COLOR_ACTIVE_DOT);
            canvas.drawCircle(start + mActivePosition * step, centerY, mDotSize * 0.8f, mPaint);
        }
    }
}
