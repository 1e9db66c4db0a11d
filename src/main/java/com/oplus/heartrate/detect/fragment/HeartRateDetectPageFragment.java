/*
 * Runs a timed heart-rate measurement through the on-screen optical fingerprint sensor, with the
 * fingerprint icon acting as the press target. A touch on the icon raises screen brightness, then
 * sends a touch-down command to FingerManager after a per-device delay and starts a Timer that
 * ticks every 333 ms to count down the roughly 15-second window. FingerManager reports progress
 * through onGetResult, and the Timer ticks on its own thread; both post messages to a main-looper
 * handler, which owns all view updates, smooths readings with getCorrectBPM and averages them.
 * When detection ends, the average is handed to the host activity's launcher. Sensor init, capture
 * start and capture stop run on a separate HandlerThread, and mIsRunning and mStartTime are
 * volatile because the Timer thread reads them.
 */
package com.oplus.heartrate.detect.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.util.COUIStatusBarResponseUtil;
import com.oplus.heartrate.detect.HeartRateApplication;
import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.activity.HeartRateDataSaveActivity;
import com.oplus.heartrate.detect.activity.HeartRateMainActivity;
import com.oplus.heartrate.detect.manager.FingerManager;
import com.oplus.heartrate.detect.utils.OplusLog;
import com.oplus.heartrate.detect.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements HBCallback so FingerManager can deliver detection events to onGetResult; the
 * status-bar click callback does nothing.
 */
public class HeartRateDetectPageFragment extends Fragment
        implements COUIStatusBarResponseUtil.StatusBarClickListener, FingerManager.HBCallback {
    public static final String TAG = "HeartRateDetectPageFragment";
    private static final boolean mDebug = false;
    private static final int DETECT_TOTAL_TIME_SECONDS = 15;
    private static final long ONE_SECOND_MIL = 1000L;
    /**
     * Extra time added to the window: 0 ms on JIIOV sensors and 360 ms otherwise. It is fixed
     * once, when the class loads.
     */
    private static final long DETECT_TOTAL_TIME_DELAY = FingerManager.isFingerprintIdJIIOV() ? 0L : 360L;
    /**
     * Total window is 15 × 1000 + delay, so 15000 ms on JIIOV sensors and 15360 ms otherwise.
     */
    private static final long DETECT_TOTAL_TIME = DETECT_TOTAL_TIME_SECONDS * ONE_SECOND_MIL + DETECT_TOTAL_TIME_DELAY;
    private static final long LEAST_CLICK_DURATION_TIME = 500L;
    private static final long LEAST_CHANGE_RESULT_DATA_TIME = 500L;
    /**
     * If no positive reading has arrived within 8000 ms of the press or of the timer start, the
     * session is reported as an error.
     */
    private static final long LEAST_GET_RESULT_DATA_TIME = 8000L;
    private static final long SEND_FINGER_TOUCH_DOWN_CMD_DELAY2 = 200L;
    private static final long SEND_FINGER_TOUCH_DOWN_CMD_DELAY_DEFAULT = 600L;
    private static final long SEND_FINGER_TOUCH_DOWN_CMD_DELAY_JIIOV = 700L;
    /**
     * Compared against the clamped countdown second in TimeTask to decide when to re-apply the
     * measurement brightness.
     */
    private static final long SET_BRIGHTNESS_AGAIN_TIMES = 14;
    /**
     * Readings outside 40..150 are never stored in mCurBPM or shown. The maximum is also compared
     * against the frame number in saveHeartRateData.
     */
    private static final int HEART_RATE_MAX_VALUE = 150;
    private static final int HEART_RATE_DEFAULT_VALUE = 72;
    private static final int HEART_RATE_MIN_VALUE = 40;
    private static final int ANIMATION_DURATION = 100;
    /**
     * Codes 1 to 153 are handled by mUIHandler, and codes 201 to 203 by mFingerHandler.
     */
    private static final int MSG_UI_FIRST_START = 1;
    private static final int MSG_UI_IDLE = 100;
    private static final int MSG_UI_BEGIN_DETECT = 101;
    private static final int MSG_UI_DETECTING = 102;
    private static final int MSG_UI_END_DETECT = 103;
    private static final int MSG_DETECT_ERROR = 120;
    private static final int MSG_FINGER_TOUCH_DOWN = 110;
    private static final int MSG_FINGER_TOUCH_DOWN2 = 111;
    private static final int MSG_FINGER_TOUCH_DOWN3 = 112;
    private static final int MSG_UI_UPDATE_TIMER = 109;
    private static final int MSG_FINGER_TOUCH_UP = 115;
    private static final int MSG_FINGER_TOUCH_UP2 = 116;
    private static final int MSG_REVERT_COLOR = 151;
    private static final int MSG_RELAYOUT_FP = 152;
    private static final int MSG_RESTORE_BRIGHTNESS_MODE_TO_AUTOMATIC = 153;
    private static final int MSG_INIT_FINGER_PRINT = 201;
    private static final int MSG_START_CAPTURE = 202;
    private static final int MSG_STOP_CAPTURE = 203;
    private static final int ONE_SECOND = 1;
    private static final int MAX_DATA_CHANGE_VALUE = 6;
    private static final int MAX_TWO_DATA_CHANGE_VALUE = 10;
    private static final int RESTORE_BRIGHTNESS_MODE_TO_AUTOMATIC_DELAY = 10;
    /**
     * These two factors scale the icon to 90% or 110%, and the 10% value also sets the ±10% band
     * in getCorrectBPM.
     */
    private static final float LARGE_PERCENT_10 = 0.1f;
    private static final float SMALL_PERCENT_90 = 0.9f;
    public static final String HEART_RATE_DETECT_MAX_BRIGHTNESS = "heart_rate_detect_max_brightness";
    /**
     * Reference screen heights used by getRealFpSize and getRealFpPosition to rescale the default
     * icon size and margin to the real screen.
     */
    public static final int ON_SCREEN_HEIGHT_FHD = 2412;
    public static final int ON_SCREEN_HEIGHT_QHD = 3216;
    public static final int ON_SCREEN_FINGERPRINT_ICON_SIZE_DEFAULT = 228;
    public static final int ON_SCREEN_FINGERPRINT_ICON_MARGIN_BOTTOM_DEFAULT = 753;
    public static final int MAX_BRIGHTNESS = 255;
    /**
     * Static value, overwritten by every constructor call from a global setting; it is 0 when the
     * setting is absent.
     */
    private static int SUGGEST_MAX_BRIGHTNESS;

    private Timer mTimer;
    /**
     * Written on the main thread and read by TimeTask on the Timer thread.
     */
    private volatile long mStartTime;
    private HandlerThread mHandlerThread;
    private Handler mUIHandler;
    /**
     * Stays true until the first positive reading of a session. Touch-up and the no-data error set
     * it back to true.
     */
    private boolean mIsAlwaysZero = true;
    private long mLastChangeDataTime = 0;
    private long mLastClickTime = 0;
    private ImageView mFpIcon;
    private ImageView mHeartRateImageView;
    private TextView mHeartRateTitle;
    private int mFpViewWidth = 0;
    private int mFpViewHeight = 0;
    /**
     * Scale used for normal products. reLayoutFPImageView raises it to 1.1 on screens wider than
     * 1080 px, and it stays raised afterwards.
     */
    private float mSmall = SMALL_PERCENT_90;
    private float mBig = (1.0f + LARGE_PERCENT_10);
    private int MIN_FP_SIZE = 180;
    private int DEFAULT_FP_SIZE = 190;
    private int mFpSize = 0;
    /**
     * Distance in pixels from the bottom of the screen to the icon's centre, as used by
     * reLayoutFPImageView.
     */
    public static int mFpLocation = 0;

    private Handler mFingerHandler;
    private FingerManager mFingerManager;

    /**
     * True from an accepted touch-down until fingerprintTouchUp. Delayed messages and timer ticks
     * check it so they do nothing after the finger lifts.
     */
    private volatile boolean mIsRunning = false;
    /**
     * True only between onResume and onPause; startCollect keeps retrying capture only while it
     * holds.
     */
    private boolean canStartCapture;
    /**
     * Last sensor BPM that fell within 40..150. Out-of-range reports leave the previous value in
     * place, and detectStart resets it to 0.
     */
    private int mCurBPM = 0;
    private int mCurFrame;
    /**
     * Holds the value shown two updates ago, which is passed to getCorrectBPM as lastLastValue.
     */
    private int mLastShowBPM = 0;
    /**
     * Running sum and count of displayed values for one session. fingerprintTouchDown resets both,
     * and saveHeartRateData averages them.
     */
    private int heartRateTotalValue = 0;
    private int valueNum = 0;
    private int MAX_FINAL_HEART_DATA_DIFF = 4;
    private int mFinalBPM;

    /**
     * Equal to MAX_BRIGHTNESS, so the rescaling in fingerprintTouchUp restores the saved
     * brightness unchanged.
     */
    private int ANDROID_MAX_BRIGHTNESS = MAX_BRIGHTNESS;
    private int mScreenBrightnessMode = -1;
    private int mScreenBrightness = 0;
    /**
     * Brightness forced on during measurement: 255 on special products, otherwise 0xdb. onCreate
     * raises it to the suggested maximum when that is larger.
     */
    private int mHeartRateModeJIIScreenBrightness =
            FingerManager.isSpecialProduct() ? MAX_BRIGHTNESS : 0xdb;
    /**
     * Delay before MSG_FINGER_TOUCH_DOWN2 on JIIOV sensors, chosen in onCreate as 700 or 600 ms.
     */
    private long mSendFingerTouchDownCmdDelay4Jiiov;

    private AnimationDrawable mAnimationDrawable;
    private RelativeLayout mHeartRateResultParentView;
    private TextView mHeartRateResult;
    private TextView mHeartRateTime;
    private TextView mHeartRateResultPerMinute;
    /**
     * Set when a positive reading reaches the UI handler. TimeTask raises the no-data error while
     * it is still false after 8 s.
     */
    private boolean mHasGetDetectData = false;

    /**
     * Lets only the first early end inside the final second trigger MSG_UI_END_DETECT; only
     * onResume clears it.
     */
    private boolean isDealingDetectEnd = false;

    /**
     * Uses the application context because the fragment is not attached to a context when it is
     * constructed.
     */
    public HeartRateDetectPageFragment() {
        SUGGEST_MAX_BRIGHTNESS = Settings.Global.getInt(HeartRateApplication.getContext().getContentResolver(),
                HEART_RATE_DETECT_MAX_BRIGHTNESS, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the icon size and location properties before any layout pass needs them.
        initData();

        // The FingerManager is created here, and its init is posted to the finger thread. At this
        // point in onCreate the fragment is attached, so getContext() inside initFingerPrint has a
        // value.
        mFingerManager = new FingerManager();
        initFinger();
        mFingerHandler.sendEmptyMessage(MSG_INIT_FINGER_PRINT);

        // Special products wait 700 ms before the touch-down command and others 600 ms. With the
        // setting unset, the suggestion is 0, so the check below changes neither value.
        if (FingerManager.isSpecialProduct()) {
            mSendFingerTouchDownCmdDelay4Jiiov = SEND_FINGER_TOUCH_DOWN_CMD_DELAY_JIIOV;
        } else {
            mSendFingerTouchDownCmdDelay4Jiiov = SEND_FINGER_TOUCH_DOWN_CMD_DELAY_DEFAULT;
        }
        OplusLog.d(TAG, "suggestMaxBrightness = " + SUGGEST_MAX_BRIGHTNESS);
        if (SUGGEST_MAX_BRIGHTNESS > mHeartRateModeJIIScreenBrightness) {
            mHeartRateModeJIIScreenBrightness = SUGGEST_MAX_BRIGHTNESS;
            mSendFingerTouchDownCmdDelay4Jiiov = SEND_FINGER_TOUCH_DOWN_CMD_DELAY_JIIOV;
        }
        // All view changes go through this main-looper handler, because onGetResult and TimeTask
        // run off the main thread and only post messages.
        mUIHandler = new Handler(getContext().getMainLooper(), msg -> {
            OplusLog.d(TAG, "ui handler message: " + "what = " + msg.what + ", arg = " +
                    msg.obj);
            switch (msg.what) {
                case MSG_UI_IDLE:
                    String idleStr = String.valueOf(HeartRateApplication.
                            getContext().getResources().getText(R.string.msg_hb_press_icon_to_measure));
                    showIdleUI(idleStr);
                    break;

                case MSG_UI_BEGIN_DETECT:
                case MSG_UI_DETECTING:
                    // msg.obj is a boxed BPM, and MSG_UI_BEGIN_DETECT always carries 0. A zero
                    // keeps the no-data prompt up while running, and raises the error if no
                    // reading has come 8 s after the last accepted press.
                    if ((int) msg.obj <= 0) {
                        if (mIsRunning) {
                            showDetectingNoDataUI();
                        }
                        if (mIsAlwaysZero && System.currentTimeMillis() - mLastClickTime > LEAST_GET_RESULT_DATA_TIME) {
                            noResultDataError();
                        }
                    } else {
                        mHasGetDetectData = true;
                        mIsAlwaysZero = false;
                        // Throttles display changes to at most one every 500 ms, and only while a
                        // session is running.
                        if (System.currentTimeMillis() - mLastChangeDataTime >=
                                LEAST_CHANGE_RESULT_DATA_TIME && mIsRunning) {
                            mLastChangeDataTime = System.currentTimeMillis();
                            // The previous displayed value is read back from the text view; empty
                            // text gives 0, which makes getCorrectBPM pass the new reading through
                            // unchanged.
                            int lastRealValue = TextUtils.isEmpty(mHeartRateResult.getText()) ?
                                    0 : Integer.parseInt(String.valueOf(mHeartRateResult.getText()));
                            int curShowBPM = getCorrectBPM(mLastShowBPM, lastRealValue,
                                    (int) msg.obj);
                            // mLastShowBPM is updated after the call, so the next update passes
                            // the value shown two steps back; for example, after showing 70 and
                            // then 74, the next call gets lastLast 70 and last 74.
                            mLastShowBPM = lastRealValue;
                            if (curShowBPM < HEART_RATE_MIN_VALUE || curShowBPM > HEART_RATE_MAX_VALUE) {
                                curShowBPM = mLastShowBPM;
                            }
                            // Every displayed value counts toward the session average, including
                            // values replaced by the previous one when out of range.
                            heartRateTotalValue += curShowBPM;
                            valueNum++;
                            OplusLog.d(TAG, "curShowBPM = " + curShowBPM + " heartRateTotalValue = "
                                    + heartRateTotalValue + " valueNum = " + valueNum);
                            showDetectingHasDataUI(Integer.toString(curShowBPM));
                        }
                    }
                    break;

                // The Timer is cancelled before the final value is computed, so no countdown tick
                // lands after the result is handed off.
                case MSG_UI_END_DETECT:
                    cancelTimer();
                    saveHeartRateData();
                    mAnimationDrawable.stop();
                    break;

                case MSG_DETECT_ERROR:
                    String errorStr = String.valueOf(HeartRateApplication.getContext().
                            getResources().getText(R.string.msg_hb_detect_error));
                    showIdleUI(errorStr);
                    cancelTimer();
                    mAnimationDrawable.stop();
                    break;

                // msg.obj holds the seconds remaining and is used both to pick the plural form and
                // as the format argument.
                case MSG_UI_UPDATE_TIMER:
                    String time = String.format(HeartRateApplication.getContext().getResources()
                            .getQuantityString(R.plurals.msg_hb_last_seconds, (int) msg.obj, (int) msg.obj));
                    showUpdateTime(time);
                    break;

                // Immediate feedback on a press. The sensor command and the Timer wait for the
                // delayed MSG_FINGER_TOUCH_DOWN2.
                case MSG_FINGER_TOUCH_DOWN:
                    showDetectingNoDataUI();
                    mHeartRateImageView.setImageDrawable(mAnimationDrawable);
                    mAnimationDrawable.start();
                    break;

                // Ignored if the finger lifted during the delay. The start time is taken here, not
                // when the sensor command is sent. On special or send-start-delay products the
                // command goes out another 200 ms later via MSG_FINGER_TOUCH_DOWN3, while the
                // Timer starts at once with a 333 ms period.
                case MSG_FINGER_TOUCH_DOWN2:
                    if (mIsRunning) {
                        mStartTime = System.currentTimeMillis();
                        mTimer = new Timer();
                        if (!FingerManager.isSpecialProduct() && !FingerManager.isSendStartDelayProduct()) {
                            mFingerManager.fingerprintTouchDown();
                        } else {
                            mUIHandler.removeMessages(MSG_FINGER_TOUCH_DOWN3);
                            mUIHandler.sendEmptyMessageDelayed(MSG_FINGER_TOUCH_DOWN3, SEND_FINGER_TOUCH_DOWN_CMD_DELAY2);
                        }
                        mTimer.schedule(new TimeTask(), 0, 333);
                    }
                    break;

                case MSG_FINGER_TOUCH_DOWN3:
                    if (mIsRunning) {
                        mFingerManager.fingerprintTouchDown();
                    }
                    break;

                case MSG_REVERT_COLOR:
                    Util.reverseColor(mFpIcon);
                    break;

                case MSG_RELAYOUT_FP:
                    this.reLayoutFPImageView(mFpIcon, false);
                    break;

                // Posted 10 ms after a touch-up when automatic brightness mode was on before the
                // press.
                case MSG_RESTORE_BRIGHTNESS_MODE_TO_AUTOMATIC:
                    Util.setScreenBrightnessMode(getContext(), Settings.System.
                            SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    break;

                // Back to the idle layout, using the detect-error text as the prompt.
                case MSG_FINGER_TOUCH_UP:
                    showIdleUI(HeartRateApplication.getContext()
                            .getResources().getText(R.string.msg_hb_detect_error).toString());
                    mAnimationDrawable.stop();
                    break;

                case MSG_UI_FIRST_START:
                    firstShow();
                    break;
                default:
                    break;
            }
            return false;
        });

        // Both messages are queued before the view exists, and they run once the main looper gets
        // to them. Night mode inverts the icon colours via Util.reverseColor.
        mUIHandler.sendEmptyMessage(MSG_UI_FIRST_START);
        if (Util.isNightMode(getContext())) {
            mUIHandler.sendEmptyMessage(MSG_REVERT_COLOR);
        }
    }

    /**
     * Gives FingerManager calls their own looper thread. If getLooper returns null, the handler
     * falls back to the main looper.
     */
    private void initFinger() {
        mHandlerThread = new HandlerThread("finger_manager_init_thread");
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        mFingerHandler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INIT_FINGER_PRINT:
                        initFingerPrint();
                        break;
                    case MSG_START_CAPTURE:
                        startCollect();
                        break;
                    case MSG_STOP_CAPTURE:
                        stopCollect();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Registers this fragment as the HBCallback that receives onGetResult.
     */
    private void initFingerPrint() {
        mFingerManager.init(getContext(), this);
    }


    /**
     * Initial state: only the title is visible; the timer and the result layout are hidden.
     */
    private void firstShow() {
        mHeartRateTime.setVisibility(View.INVISIBLE);
        mHeartRateTitle.setVisibility(View.VISIBLE);
        mHeartRateResultParentView.setVisibility(View.INVISIBLE);
    }

    private void showIdleUI(String strContent) {
        OplusLog.d(TAG, "mFpIcon showIdleUI");
        mHeartRateTime.setText("");
        mHeartRateTime.setVisibility(View.INVISIBLE);
        mHeartRateTitle.setTextColor(HeartRateApplication.getContext().getResources()
                .getColor(R.color.gray_70, null));
        mHeartRateTitle.setVisibility(View.VISIBLE);
        mHeartRateTitle.setText(strContent);
        mHeartRateResultParentView.setVisibility(View.INVISIBLE);
    }

    private void showUpdateTime(String time) {
        mHeartRateTime.setText(time);
        mHeartRateTime.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the number and hides the title, so the result replaces the prompt in the layout.
     */
    private void showDetectingHasDataUI(String data) {
        mHeartRateResultParentView.setVisibility(View.VISIBLE);
        mHeartRateResultPerMinute.setVisibility(View.VISIBLE);
        mHeartRateResult.setVisibility(View.VISIBLE);
        mHeartRateResult.setText(data);
        mHeartRateTitle.setVisibility(View.GONE);
    }

    private void showDetectingNoDataUI() {
        mHeartRateResultParentView.setVisibility(View.INVISIBLE);
        mHeartRateResult.setText("");
        mHeartRateTime.setVisibility(View.VISIBLE);
        mHeartRateTitle.setVisibility(View.VISIBLE);
        mHeartRateTitle.setText(HeartRateApplication.getContext().getText(R.string.msg_hb_press_slightly_during_measurement));
    }

    /**
     * Ends a session that produced no reading within 8 s. It stops the sensor and the Timer, then
     * posts the error message to reset the UI.
     */
    private void noResultDataError() {
        mIsAlwaysZero = true;
        mStartTime = 0L;
        mFingerManager.fingerprintTouchUp();
        cancelTimer();
        mUIHandler.sendEmptyMessage(MSG_DETECT_ERROR);
    }

    private void initView(View view) {
        if (view == null) {
            return;
        }

        mHeartRateResultParentView = view.findViewById(R.id.hb_result_layout);
        mHeartRateTitle = view.findViewById(R.id.hb_title);
        mHeartRateTime = view.findViewById(R.id.hb_timer);
        mHeartRateResult = view.findViewById(R.id.hb_result);
        mHeartRateResultPerMinute = view.findViewById(R.id.hb_result_per_minutes);
        mHeartRateImageView = view.findViewById(R.id.heart_rate_icon);
        mFpIcon = view.findViewById(R.id.fp_icon);

        // Any event outside the icon's current size ends the session, with the idle message
        // delayed 500 ms. mFpViewWidth and mFpViewHeight come from the last relayout. Returning
        // true consumes every event, so the listener receives ACTION_UP and ACTION_CANCEL.
        mFpIcon.setOnTouchListener((v, event) -> {
            if (event.getX() < 0 || event.getX() > mFpViewWidth ||
                    event.getY() < 0 || event.getY() > mFpViewHeight) {
                fingerprintTouchUp(true);
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                fingerprintTouchDown();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                fingerprintTouchUp(false);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                fingerprintTouchUp(false);
            }
            return true;
        });
        initAnimation();
    }

    /**
     * Fourteen frames of 100 ms each, looping, which gives a 1.4 s pulse cycle.
     */
    private void initAnimation() {
        mAnimationDrawable = new AnimationDrawable();
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon1, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon2, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon3, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon4, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon5, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon6, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon7, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon8, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon9, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon10, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon11, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon12, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon13, null), ANIMATION_DURATION);
        mAnimationDrawable.addFrame(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.heart_rate_detecting_icon14, null), ANIMATION_DURATION);
        mAnimationDrawable.setOneShot(false);
    }

    /**
     * Either property can be empty or non-numeric, and Integer.parseInt then throws. The size then
     * falls back to 190 and the location to 753.
     */
    private void initData() {
        try {
            String iconSize = SystemProperties.get("persist.vendor.fingerprint.optical.iconsize");
            OplusLog.d(TAG, "iconsize =" + iconSize);
            mFpSize = Integer.parseInt(iconSize);
        } catch (Exception e) {
            mFpSize = DEFAULT_FP_SIZE;
            OplusLog.d(TAG, "get iconsize exception : " + e.getStackTrace());
        }
        try {
            String iconLocation = SystemProperties.get("persist.vendor.fingerprint.optical.iconlocation");
            OplusLog.d(TAG, "iconLocation =" + iconLocation);
            mFpLocation = Integer.parseInt(iconLocation);
        } catch (Exception e) {
            mFpLocation = ON_SCREEN_FINGERPRINT_ICON_MARGIN_BOTTOM_DEFAULT;
            OplusLog.d(TAG, "get iconLocation exception : " + e.getStackTrace());
        }
    }

    /**
     * Relayout at the idle size, for callers outside the fragment.
     */
    public void reLayoutFPImageView() {
        reLayoutFPImageView(mFpIcon, false);
    }

    /**
     * Sizes the icon from the sensor's reported size and places its centre horizontally mid-screen
     * and vertically at the sensor position measured from the bottom. It then checks that the view
     * has really moved on screen.
     */
    private void reLayoutFPImageView(ImageView imageView, boolean isbig) {
        if (imageView == null) {
            return;
        }
        // Called before reading Util.mScreenWidth and Util.mScreenHeight below.
        Util.getDisplay(getContext());
        int old_finger_icon_width = getRealFpSize();
        int finger_icon_width = 0;
        int finger_icon_height = 0;
        int finger_icon_fp_y = 0;
        int finger_icon_fp_x = 0;

        if (Util.mScreenWidth > 1080) {
            mSmall = (1.0f + LARGE_PERCENT_10);
        }

        // Example: a size property of 190 (not the 228 default, so used as is) on a 1080 px wide
        // screen gives 190 × 0.9 = 171, which is clamped to 180. On a wider screen it gives 190 ×
        // 1.1 = 209.
        if (FingerManager.isSpecialFpSizeProduct()) {
            finger_icon_width = (int) (old_finger_icon_width * mBig);
            finger_icon_height = (int) (old_finger_icon_width * mBig);
        } else {
            // On JIIOV sensors without a special size, the property is ignored and 190 is used.
            if (FingerManager.isFingerprintIdJIIOV()) {
                old_finger_icon_width = DEFAULT_FP_SIZE;
            }
            finger_icon_height = (int) (old_finger_icon_width * mSmall);
            finger_icon_width = (int) (old_finger_icon_width * mSmall);
        }
        if (finger_icon_width < MIN_FP_SIZE) {
            finger_icon_width = MIN_FP_SIZE;
            finger_icon_height = MIN_FP_SIZE;
        }

        // Example: width 1080 and icon 180 give x = 540 − 90 = 450. Height 2412 with the default
        // margin gives a position of 753 × 2412 / 3216 = 564, so y = 2412 − 564 − 90 = 1758.
        finger_icon_fp_x = Util.mScreenWidth / 2 - finger_icon_width / 2;
        finger_icon_fp_y = (Util.mScreenHeight - getRealFpPosition() - finger_icon_height / 2);

        mFpViewWidth = finger_icon_width;
        mFpViewHeight = finger_icon_height;
        OplusLog.d(TAG, "reLayoutFPImageView finger_icon_width = " + finger_icon_width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(finger_icon_width,
                finger_icon_height);
        layoutParams.width = finger_icon_width;
        layoutParams.height = finger_icon_height;
        // The view is shifted by the difference between the target and its current on-screen top,
        // so the result is right in screen coordinates whatever the parent's offset.
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        int delta = finger_icon_fp_y - location[1];

        imageView.setX(finger_icon_fp_x);
        imageView.setY(imageView.getY() + delta);
        imageView.setLayoutParams(layoutParams);

        imageView.getLocationOnScreen(location);
        imageView.setVisibility(View.VISIBLE);
        // delta2 equals the target only when the view still reports an on-screen top of 0. The
        // view is then hidden, and a single pending retry is rescheduled 100 ms later.
        int delta2 = finger_icon_fp_y - location[1];
        // view not placed on screen yet, lay it out again later
        if (delta2 != 0 && delta2 == finger_icon_fp_y) {
            mUIHandler.removeMessages(MSG_RELAYOUT_FP);
            mUIHandler.sendEmptyMessageDelayed(MSG_RELAYOUT_FP, ANIMATION_DURATION);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the default margin of 753 is scaled from the 3216 px reference height to the real
     * height; any other property value is used in pixels as given.
     */
    private int getRealFpPosition() {
        return (mFpLocation == ON_SCREEN_FINGERPRINT_ICON_MARGIN_BOTTOM_DEFAULT) ? (mFpLocation * Util.mScreenHeight / ON_SCREEN_HEIGHT_QHD) : mFpLocation;
    }

    /**
     * Only the default size of 228 is scaled from the 2412 px reference height; for example, on a
     * 3216 px screen it becomes 228 × 3216 / 2412 = 304.
     */
    private int getRealFpSize() {
        return (mFpSize == ON_SCREEN_FINGERPRINT_ICON_SIZE_DEFAULT) ? (mFpSize * Util.mScreenHeight / ON_SCREEN_HEIGHT_FHD) : mFpSize;
    }

    /**
     * Example: a total of 300 over 4 values gives an average of 75. If the last frame number was
     * 150 and mCurBPM is 77, then |75 − 77| = 2 ≤ 4, so 77 is used. Otherwise the comparison is
     * made against 0. With no displayed values, mCurBPM is used directly. Results below 40 return
     * to idle; larger ones are sent through the host HeartRateMainActivity's launcher.
     */
    private void saveHeartRateData() {
        mFinalBPM = 0;
        int tempNormalMoveHeartValue = 0;
        if (valueNum != 0) {
            if (mCurFrame == HEART_RATE_MAX_VALUE) {
                tempNormalMoveHeartValue = mCurBPM;
            }
            mFinalBPM = heartRateTotalValue / valueNum;
            if (Math.abs(mFinalBPM - tempNormalMoveHeartValue) <= MAX_FINAL_HEART_DATA_DIFF) {
                mFinalBPM = tempNormalMoveHeartValue;
            }
        } else {
            mFinalBPM = mCurBPM;
        }
        if (mFinalBPM < HEART_RATE_MIN_VALUE) {
            mUIHandler.sendEmptyMessage(MSG_UI_IDLE);
        } else {
            final Intent intent = new Intent();
            intent.putExtra(HeartRateDataSaveActivity.HEART_RATE_DATA_NUM, mFinalBPM);
            ((HeartRateMainActivity) getActivity()).startActivityLauncher.launch(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OplusLog.d(TAG, "onConfigurationChanged");
    }


    /**
     * Can be called repeatedly; a null timer means there is nothing to cancel.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Does nothing unless a session is running. It restores the saved manual brightness, resets
     * the session state, and stops the sensor. The idle message is posted 500 ms late when the
     * finger slid off the icon, and immediately otherwise. The icon is restored, and automatic
     * brightness mode is re-applied 10 ms later if it was on before.
     */
    private void fingerprintTouchUp(boolean delay) {
        if (!mIsRunning) {
            return;
        }
        OplusLog.d(TAG, "fingerprintTouchUp");
        if (mScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            int brightness = mScreenBrightness * MAX_BRIGHTNESS
                    / ANDROID_MAX_BRIGHTNESS;
            Util.setScreenBrightness(getContext(), brightness);
        }
        mLastChangeDataTime = 0;
        mIsAlwaysZero = true;
        // The running flag is cleared before the start time, so a timer tick that reads the reset
        // start time also sees that detection has stopped.
        mIsRunning = false;
        mStartTime = 0L;
        cancelTimer();
        mHasGetDetectData = false;
        mFingerManager.fingerprintTouchUp();
        if (delay) {
            mUIHandler.sendEmptyMessageDelayed(MSG_FINGER_TOUCH_UP, LEAST_CLICK_DURATION_TIME);
        } else {
            mUIHandler.sendEmptyMessage(MSG_FINGER_TOUCH_UP);
        }
        mFpIcon.setBackground(HeartRateApplication.getContext().getResources().
                getDrawable(R.drawable.icon_fp, null));
        reLayoutFPImageView(mFpIcon, false);
        if (mScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            mUIHandler.removeMessages(MSG_RESTORE_BRIGHTNESS_MODE_TO_AUTOMATIC);
            mUIHandler.sendEmptyMessageDelayed(MSG_RESTORE_BRIGHTNESS_MODE_TO_AUTOMATIC,
                    RESTORE_BRIGHTNESS_MODE_TO_AUTOMATIC_DELAY);
        }
        HeartRateMainActivity activity = (HeartRateMainActivity) getActivity();
        if (activity != null) {
            activity.enableSmooth();
        }
    }

    /**
     * Presses within 500 ms of the last accepted one are ignored. An accepted press saves the
     * brightness mode and level, starts a session, and queues the delayed sensor start: 1100 ms on
     * some products, the JIIOV delay on JIIOV sensors, and 600 ms otherwise.
     */
    private void fingerprintTouchDown() {
        if ((System.currentTimeMillis() - mLastClickTime) < LEAST_CLICK_DURATION_TIME) {
            OplusLog.d(TAG, "fingerprintTouchDown too faster");
        } else {
            OplusLog.d(TAG, "fingerprintTouchDown");
            mScreenBrightnessMode = -1;
            mScreenBrightnessMode = Util.getScreenBrightnessMode(getContext());
            mScreenBrightness = Util.getScreenBrightness(getContext());

            mIsRunning = true;
            heartRateTotalValue = 0;
            valueNum = 0;
            mLastClickTime = System.currentTimeMillis();

            mUIHandler.removeMessages(MSG_FINGER_TOUCH_DOWN2);
            long delayTime = 0;
            if (FingerManager.isDelay1100MsProduct()) {
                delayTime = 1100;
            } else {
                delayTime = FingerManager.isFingerprintIdJIIOV() ? (mSendFingerTouchDownCmdDelay4Jiiov) :
                        SEND_FINGER_TOUCH_DOWN_CMD_DELAY_DEFAULT;
            }
            mUIHandler.sendEmptyMessageDelayed(MSG_FINGER_TOUCH_DOWN2, delayTime);
            mUIHandler.sendEmptyMessage(MSG_FINGER_TOUCH_DOWN);
            if (Util.isNightMode(getContext())) {
                mFpIcon.setBackground(HeartRateApplication.getContext().getResources().
                        getDrawable(R.drawable.icon_circle_night_hb, null));
            } else {
                mFpIcon.setBackground(HeartRateApplication.getContext().getResources().
                        getDrawable(R.drawable.icon_circle_hb, null));
            }
            reLayoutFPImageView(mFpIcon, true);
            OplusLog.d(TAG, "mHeartRateModeScreenBrightness = " + mHeartRateModeJIIScreenBrightness);
            // Drops a pending switch back to automatic mode from a recent touch-up, so it cannot
            // override the measurement brightness set next.
            mUIHandler.removeMessages(MSG_RESTORE_BRIGHTNESS_MODE_TO_AUTOMATIC);
            Util.setScreenBrightness(getContext(), mHeartRateModeJIIScreenBrightness);
            HeartRateMainActivity activity = (HeartRateMainActivity) getActivity();
            if (activity != null) {
                activity.disableSmooth();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached yet at this point, so the on-screen check in
        // reLayoutFPImageView can hide the icon and schedule a retry.
        View view = inflater.inflate(R.layout.heart_rate_detect_fragment, container, false);
        initView(view);
        reLayoutFPImageView(mFpIcon, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Each resume shows idle, re-allows capture, clears the early-end guard, starts capture 100 ms
     * later on the finger thread, and lays the icon out again.
     */
    @Override
    public void onResume() {
        super.onResume();
        OplusLog.d(TAG, "onResume");
        mUIHandler.sendEmptyMessage(MSG_UI_IDLE);
        canStartCapture = true;
        isDealingDetectEnd = false;
        mFingerHandler.removeMessages(MSG_START_CAPTURE);
        mFingerHandler.sendEmptyMessageDelayed(MSG_START_CAPTURE, 100);
        mUIHandler.sendEmptyMessage(MSG_RELAYOUT_FP);
    }

    /**
     * Clearing canStartCapture first stops any pending startCollect retry from restarting capture
     * after the stop.
     */
    @Override
    public void onPause() {
        super.onPause();
        canStartCapture = false;
        mFingerHandler.removeMessages(MSG_STOP_CAPTURE);
        mFingerHandler.sendEmptyMessage(MSG_STOP_CAPTURE);
        OplusLog.d(TAG, "onPause");
    }

    /**
     * quitSafely lets messages already due finish on the finger thread and drops later delayed
     * ones, such as a pending capture retry.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mFingerManager.finish();
        mAnimationDrawable.stop();
        mHandlerThread.quitSafely();
        mHandlerThread = null;
    }

    @Override
    public void onStatusBarClicked() {

    }

    /**
     * Retries every 100 ms while startCapture returns false and the fragment is still resumed.
     */
    private void startCollect() {
        if (canStartCapture) {
            OplusLog.d(TAG, "start collect");
            if (!mFingerManager.startCapture()) {
                OplusLog.d(TAG, "start collect failed and start again");
                mFingerHandler.sendEmptyMessageDelayed(MSG_START_CAPTURE, 100);
            }
        } else {
            OplusLog.d(TAG, "activity is destroyed");
        }
    }

    private void stopCollect() {
        OplusLog.d(TAG, "stop collect");
        mFingerManager.stopCapture();
    }

    /**
     * Called by FingerManager off the main thread. The BPM is stored only when in range, the frame
     * number always. Unknown event types send the UI back to idle.
     */
    @Override
    public void onGetResult(int type, int frameNum, int bpmRate) {
        if (bpmRate >= HEART_RATE_MIN_VALUE && bpmRate <= HEART_RATE_MAX_VALUE) {
            mCurBPM = bpmRate;
        }
        mCurFrame = frameNum;
        switch (type) {
            case FingerManager.HEART_DETECT_START:
                detectStart();
                break;
            case FingerManager.HEART_DETECTING:
                detecting();
                break;
            case FingerManager.HEART_DETECTING_ERROR:
                detectError();
                break;
            case FingerManager.HEART_DETECT_END:
                detectEnd();
                break;
            default:
                mUIHandler.sendEmptyMessage(MSG_UI_IDLE);
                break;
        }
    }

    /**
     * Limits each step to within ±10% of the last shown value and at most 6 BPM. Example with last
     * 70 (band 63..77): 74 passes, 90 gives 76, and 100 → 108 gives 106. With last 50 (band
     * 45..55), 60 gives 56, capped to 55. If the result then moves more than 10 away from lastLast
     * in the same direction as last did, it becomes their mean: lastLast 60, last 70, result 76
     * gives 65.
     */
    private int getCorrectBPM(float lastLastValue, float lastValue, float thisValue) {
        float curValue;
        // lastValue is 0, the first time to get bpm
        if (lastValue <= 0) {
            return (int) thisValue;
        }
        float lowerLimit = lastValue - LARGE_PERCENT_10 * lastValue;
        float upperLimit = lastValue + LARGE_PERCENT_10 * lastValue;
        if (upperLimit > thisValue && lowerLimit < thisValue &&
                Math.abs(thisValue - lastValue) <= MAX_DATA_CHANGE_VALUE) {
            curValue = thisValue;
        } else {
            if (upperLimit <= thisValue) {
                curValue = lastValue + MAX_DATA_CHANGE_VALUE;
                if (upperLimit <= curValue) {
                    curValue = upperLimit;
                }
            } else if (lowerLimit >= thisValue) {
                curValue = lastValue - MAX_DATA_CHANGE_VALUE;
                if (lowerLimit >= curValue) {
                    curValue = lowerLimit;
                }
            } else {
                if (thisValue > lastValue) {
                    curValue = lastValue + MAX_DATA_CHANGE_VALUE;
                } else {
                    curValue = lastValue - MAX_DATA_CHANGE_VALUE;
                }
            }
        }
        // filter abnormal data, check whether lastValue is calculated from the last two value
        if (lastLastValue > 0 && (curValue > lastLastValue + MAX_TWO_DATA_CHANGE_VALUE && lastValue > lastLastValue
                || curValue < lastLastValue - MAX_TWO_DATA_CHANGE_VALUE && lastValue < lastLastValue)) {
            curValue = (lastValue + lastLastValue) / 2f;
        }
        OplusLog.d(TAG, "getCorrectBPM" + " lastLastValue = "
                + lastLastValue + ", lastValue = "
                + lastValue + ", value = " + curValue);
        return (int) curValue;
    }

    /**
     * Resets the BPM so the begin message carries 0 and the UI shows the no-data prompt.
     */
    private void detectStart() {
        mCurBPM = 0;
        mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_UI_BEGIN_DETECT, 0));
    }

    private void detecting() {
        mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_UI_DETECTING, mCurBPM));
    }

    // Ends the detection when the detection time has run out
    private void detectEndByTimeEnd() {
        // Called from the Timer thread. Removing a queued end message first keeps at most one
        // pending.
        mUIHandler.removeMessages(MSG_UI_END_DETECT);
        mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_UI_END_DETECT, mCurBPM));
        mFingerManager.fingerprintTouchUp();
    }

    // Detection completed ahead of time
    private void detectEnd() {
        // Counts as a real end only within the last second of the window: 14000 ms < delta < 15000
        // ms on JIIOV sensors, and < 15360 ms otherwise. Earlier ends, or ends arriving when
        // mStartTime is 0, are treated as an ordinary detecting update.
        long deltaTime = System.currentTimeMillis() - mStartTime;
        if (deltaTime > (DETECT_TOTAL_TIME - ONE_SECOND_MIL - DETECT_TOTAL_TIME_DELAY) &&
                deltaTime < DETECT_TOTAL_TIME) {
            if (!isDealingDetectEnd) {
                isDealingDetectEnd = true;
                mUIHandler.removeMessages(MSG_UI_END_DETECT);
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_UI_END_DETECT, mCurBPM));
                mFingerManager.fingerprintTouchUp();
            } else {
                OplusLog.d(TAG, "detect ending, don't need to deal");
            }
        } else {
            mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_UI_DETECTING, mCurBPM));
        }
    }

    /**
     * Posts the error UI and stops the sensor, but leaves mIsRunning and the Timer to the error
     * path.
     */
    private void detectError() {
        mUIHandler.sendEmptyMessage(MSG_DETECT_ERROR);
        if (mFingerManager != null) {
            mFingerManager.fingerprintTouchUp();
        }
    }

    /**
     * Runs on the Timer thread every 333 ms and only posts messages to mUIHandler. interval is
     * computed before the running check, and that check follows the order kept in
     * fingerprintTouchUp.
     */
    private class TimeTask extends TimerTask {
        @Override
        public void run() {
            long interval = System.currentTimeMillis() - mStartTime;
            if (!mIsRunning) {
                return;
            }
            // Once past the window, the task cancels itself and ends detection.
            long leftTime = DETECT_TOTAL_TIME - interval;
            if (leftTime < 0) {
                try {
                    cancel();
                } catch (Exception e) {
                    //do nothing;
                }
                detectEndByTimeEnd();
                return;
            }

            // Example for a 15360 ms window: at interval 0, leftTime is 15360, giving 15, which is
            // clamped to 14 and shown as 15. At interval 5400, leftTime is 9960, giving 9, shown
            // as 10.
            int leftTimeSecond = (int) (leftTime / ONE_SECOND_MIL);
            OplusLog.d(TAG, "TimeTask leftTimeSecond = " + leftTimeSecond);
            leftTimeSecond = leftTimeSecond >= DETECT_TOTAL_TIME_SECONDS ?
                    DETECT_TOTAL_TIME_SECONDS - 1 : leftTimeSecond;
            mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_UI_UPDATE_TIMER,
                    leftTimeSecond + ONE_SECOND));

            if (!mHasGetDetectData && mIsRunning && interval >= LEAST_GET_RESULT_DATA_TIME) {
                mUIHandler.sendEmptyMessage(MSG_DETECT_ERROR);
            }

            // have detect time 14 S set brightness value to default value again
            if (SET_BRIGHTNESS_AGAIN_TIMES == leftTimeSecond && Util.getScreenBrightness(getContext()) <
                    mHeartRateModeJIIScreenBrightness) {
                // Because of the clamp, this matches every tick while interval ≤ 1360 ms (≤ 1000
                // ms on a 15000 ms window). The measurement brightness is re-applied whenever the
                // current level reads lower.
                OplusLog.d(TAG, "setScreenBrightness again brightness = " + mHeartRateModeJIIScreenBrightness);
                Util.setScreenBrightness(getContext(), mHeartRateModeJIIScreenBrightness);
            }

            // Negative leftTime returned earlier, so this fires only when a tick lands exactly on
            // the window's end.
            if (interval >= DETECT_TOTAL_TIME) {
                detectEndByTimeEnd();
            }
        }
    }
}
