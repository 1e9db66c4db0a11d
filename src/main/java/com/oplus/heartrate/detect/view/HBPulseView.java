/*
 * Draws a scrolling pulse trace from sampled values. updatePoint keeps a window of the last 15
 * samples for the centre level and scale, and records the previous and latest sample with their
 * arrival times. After startDisplay, a timer posts a frame message every 30 ms to ViewHandler.
 * ViewHandler works out how far time has moved past the latest sample and calls calcPointsAndDraw,
 * which appends one interpolated point and invalidates. onDraw then strokes the polyline through
 * all points; stopDisplay ends the timer.
 */
package com.oplus.heartrate.detect.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.heartrate.detect.utils.OplusLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HBPulseView extends View {

    private static final String TAG = "HBPulseView";

    private List<Point> mPointList;
    private List<Integer> mMoveAverageList;

    private Paint mPaint = new Paint();
    private Paint mBackgroundPaint;
    private Rect mRect = new Rect();
    private Path mWavePath;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mViewHandler;
    private static final int MSG_VIEW_RUN_ANIM = 0;
    private static final int MSG_VIEW_STOP_ANIM = 1;

    private static final int FRAME_DURATION_TIME = 30;
    private static final int MOVE_SPEED_PER_FRAME_IN_PIXEL = 10;
    /**
     * Window length for the moving statistics, and also the number of samples needed before the
     * trace leaves the centre line.
     */
    private static final int MOVE_AVERAGE_LIST_SIZE = 15;

    /**
     * Number of points that fit across the view at 10 px each, set from the width in startDisplay.
     */
    private int maxDrawPoints;

    private int mLastPoint;
    private int mCurPoint;
    /**
     * Arrival times, in milliseconds, of the previous and the latest sample. Their difference is
     * the interval used to interpolate between mLastPoint and mCurPoint.
     */
    private double mPointStartTime;
    private double mPointEndTime;
    private int mWaveAverage;
    /**
     * 1.2 times the sample range in the window, so the extremes land short of the view's top and
     * bottom edges.
     */
    private int mWaveAmplitude;

    public HBPulseView(Context context) {
        super(context);
        init();
    }

    public HBPulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HBPulseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        mPointList = new ArrayList<>();
        mMoveAverageList = new ArrayList<>();

        mWavePath = new Path();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.argb(255, 255, 255, 255));

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(40);
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(Color.argb(80, 238, 18, 137));
        mBackgroundPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Example: for a window spanning 80 to 120 and averaging 100, mWaveAverage is 100 and
     * mWaveAmplitude is 48. The average uses integer division, so a sum of 1501 over 15 samples
     * gives 100.
     */
    public void updatePoint(int point) {
        OplusLog.d(TAG, "updatePoint point = " + point);
        mMoveAverageList.add(point);
        if (mMoveAverageList.size() > MOVE_AVERAGE_LIST_SIZE) {
            mMoveAverageList.remove(0);
        }
        mWaveAverage = 0;
        int maxVal;
        int minVal;
        maxVal = minVal = mMoveAverageList.get(0);
        for (int i = 0; i < mMoveAverageList.size(); i++) {
            mWaveAverage += mMoveAverageList.get(i);
            if (maxVal < mMoveAverageList.get(i)){
                maxVal = mMoveAverageList.get(i);
            }
            if (minVal > mMoveAverageList.get(i)){
                minVal = mMoveAverageList.get(i);
            }
        }
        mWaveAverage /= mMoveAverageList.size();

        mWaveAmplitude = (int)((maxVal - minVal) * 1.2);

        // The new sample becomes the interpolation target and the old target becomes its start, so
        // each frame draws a value between the two.
        mLastPoint = mCurPoint;
        mCurPoint = point;
        double curTime = getCurTime();
        mPointStartTime = mPointEndTime;
        mPointEndTime = curTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRect.set(0, 0, getWidth(), getHeight());

        if (mPointList.size() == 0) {
            return;
        }
        mWavePath.reset();
        mWavePath.moveTo(mPointList.get(0).x, mPointList.get(0).y);
        for (int i = 1; i < mPointList.size(); i++) {
            mWavePath.lineTo(mPointList.get(i).x, mPointList.get(i).y);
        }
        // The wide blurred halo is drawn first, so the 6 px line stays on top of it.
        canvas.drawPath(mWavePath, mBackgroundPaint);
        canvas.drawPath(mWavePath, mPaint);
    }

    public void calcPointsAndDraw(double t) {
        int removePointNum = 0;
        // Once the trace is wider than the view, each frame drops the oldest point and shifts
        // every point 10 px left, the new one included. The trace scrolls while its right end
        // stays in place.
        if (mPointList.size() > maxDrawPoints) {
            mPointList.remove(0);
            removePointNum = MOVE_SPEED_PER_FRAME_IN_PIXEL;
        }
        OplusLog.d(TAG, "mWaveAverage = " + mWaveAverage +
                ", mLastPoint = " + mLastPoint + ", mCurPoint = " + mCurPoint + ", mWaveAmplitude = " + mWaveAmplitude);
        // Each new point is placed 10 px to the right of the previous one, one per frame.
        int x = mPointList.size() * MOVE_SPEED_PER_FRAME_IN_PIXEL;
        double y;
        // Until 15 samples exist, or while they are all equal, the wave is drawn flat on the
        // centre line.
        if (mMoveAverageList.size() < MOVE_AVERAGE_LIST_SIZE || mWaveAmplitude == 0) {
            y = getHeight() / 2;
            //pulse at the center line
        } else {
            // A value above the average plots above the centre. Example: average 100, amplitude
            // 48, mLastPoint 90, mCurPoint 110 and t 1 give a ratio of (100-110)/48 = -0.208; on a
            // 400 px view, y is 200 - 41.7, stored as 158.
            y = (mWaveAverage - (mLastPoint * (1 - t) + mCurPoint * t)) / mWaveAmplitude * (getHeight() / 2) + getHeight() / 2;
        }
        Point point = new Point(x, (int) y);
        OplusLog.d(TAG, "point = (" + x + "," + y + ")");
        mPointList.add(point);
        for (int i = 0; i < mPointList.size(); i++) {
            Point ps;
            ps = mPointList.get(i);
            ps.x = ps.x - removePointNum;
        }
        invalidate();
    }

    public void startDisplay() {
        // Must run after layout: a width of 0 gives maxDrawPoints 0, and the trace then never
        // holds more than one point.
        maxDrawPoints = getWidth() / MOVE_SPEED_PER_FRAME_IN_PIXEL;
        mMoveAverageList.clear();
        mPointList.clear();
        mTimer = new Timer(true);
        // Handler() binds to the calling thread's looper. Calling this on the UI thread makes
        // every frame, and so every draw, run there, even though the timer fires on its own
        // thread.
        mViewHandler = new ViewHandler();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mViewHandler.sendEmptyMessage(MSG_VIEW_RUN_ANIM);
            }
        };
        // The first frame fires at once, then one every 30 ms with a fixed delay between runs.
        mTimer.schedule(mTimerTask, 0, FRAME_DURATION_TIME);
    }

    public void prepareStopDisplay() {
        OplusLog.d(TAG, "prepareStopDisplay");
        // Feeds the current average as one more sample, so the trace eases toward the average
        // level over the next interval instead of stopping mid-swing.
        updatePoint(mWaveAverage);
    }

    public void stopDisplay() {
        OplusLog.d(TAG, "stopDisplay");
        // Needs an earlier startDisplay, which creates the handler and timer. Cancelling both the
        // timer and its task stops further frame posts.
        mViewHandler.sendEmptyMessage(MSG_VIEW_STOP_ANIM);
        mTimer.cancel();
        mTimerTask.cancel();
        mViewHandler.removeMessages(MSG_VIEW_RUN_ANIM);
    }

    private class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_VIEW_RUN_ANIM) {
                // t is the time since the latest sample as a fraction of the last sample interval.
                // Example: samples 500 ms apart and 250 ms after the latest give t 0.5. The cap at
                // 1 holds the trace at the latest value when samples stop arriving.
                double t = (getCurTime() - mPointEndTime) / (mPointEndTime - mPointStartTime);
                if (t > 1) {
                    t = 1;
                }
                calcPointsAndDraw(t);
            } else if (msg.what == MSG_VIEW_STOP_ANIM) {
                // A frame that the timer posted while it was being cancelled is dropped too.
                removeMessages(MSG_VIEW_RUN_ANIM);
            }
        }
    }

    private double getCurTime() {
        return System.currentTimeMillis();
    }
}
