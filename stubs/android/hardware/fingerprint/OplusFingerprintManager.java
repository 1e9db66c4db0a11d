/*
 * Stand-in for the phone's fingerprint sensor service, which can't be had outside the device.
 * It is not the real framework class: it answers the heart-rate commands that FingerManager
 * sends with readings that a person gives it in the system property debug.heartrate.stub.bpm
 * (a comma-separated list of heart rates, one per frame; the last one repeats; 0 means no pulse
 * found and a negative value makes that frame carry an error code). Unset, it finds no pulse.
 */
package android.hardware.fingerprint;

import android.content.Context;
import android.os.SystemProperties;

import java.util.Timer;
import java.util.TimerTask;

public class OplusFingerprintManager {
    public static final String PROP_STUB_BPM = "debug.heartrate.stub.bpm";
    private static final int CMD_START = 400001;
    private static final int CMD_FINGER_DOWN = 400002;
    private static final int CMD_FINGER_UP = 400003;
    private static final int CMD_STOP = 400004;
    private static final int TOKEN_ERROR_CODE = 0x61a80;
    private static final int TOKEN_HEART_RATE = 0x61a82;
    private static final int TOKEN_FRAME = 0x61a83;
    private static final int TOKEN_PPG = 400010;
    private static final int TOKEN_ORI_PPG = 400011;
    private static final int TOKEN_INTERVAL = 400012;
    private static final int ERROR_NO_FINGER_CONTACT = 1;
    private static final int MAX_FRAME = 150;
    private static final long FRAME_PERIOD = 100L;
    private static final int PPG_BASE = 1000;
    private static final int PPG_AMPLITUDE = 500;

    private FingerprintCommandCallback mCallback;
    private boolean mStarted;
    private Timer mTimer;
    private int mFrame;
    private int[] mReadings;

    public OplusFingerprintManager(Context context) {
    }

    /**
     * Start, finger down, finger up and stop of a heart-rate capture.
     */
    public void sendFingerprintCmd(int groupId, int cmdId, byte[] data) {
        switch (cmdId) {
            case CMD_START:
                mStarted = true;
                break;
            case CMD_FINGER_DOWN:
                touchDown();
                break;
            case CMD_FINGER_UP:
                touchUp();
                break;
            case CMD_STOP:
                mStarted = false;
                touchUp();
                break;
            default:
                break;
        }
    }

    private synchronized void regsiterFingerprintCmdCallback(FingerprintCommandCallback callback) {
        mCallback = callback;
    }

    private synchronized void unregsiterFingerprintCmdCallback(FingerprintCommandCallback callback) {
        mCallback = null;
    }

    private synchronized void touchDown() {
        if (!mStarted || mTimer != null) {
            return;
        }
        mReadings = parseReadings(SystemProperties.get(PROP_STUB_BPM, ""));
        mFrame = 0;
        mTimer = new Timer("fingerprint-stub", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendFrame();
            }
        }, FRAME_PERIOD, FRAME_PERIOD);
    }

    private synchronized void touchUp() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void sendFrame() {
        FingerprintCommandCallback callback;
        byte[] reply;
        synchronized (this) {
            if (mTimer == null) {
                return;
            }
            mFrame++;
            int reading = mReadings[Math.min(mFrame, mReadings.length) - 1];
            int rate = Math.max(reading, 0);
            int ppg = rate == 0 ? PPG_BASE : (int) (PPG_BASE
                    + PPG_AMPLITUDE * Math.sin(2 * Math.PI * rate / 60.0 * mFrame * FRAME_PERIOD / 1000.0));
            reply = new byte[6 * 8];
            putSection(reply, 0, TOKEN_ERROR_CODE, reading < 0 ? ERROR_NO_FINGER_CONTACT : 0);
            putSection(reply, 1, TOKEN_FRAME, mFrame);
            putSection(reply, 2, TOKEN_HEART_RATE, rate);
            putSection(reply, 3, TOKEN_PPG, ppg);
            putSection(reply, 4, TOKEN_ORI_PPG, ppg);
            putSection(reply, 5, TOKEN_INTERVAL, rate == 0 ? 0 : 60000 / rate);
            callback = mCallback;
            if (mFrame >= MAX_FRAME) {
                touchUp();
            }
        }
        if (callback != null) {
            callback.onFingerprintCmd(CMD_FINGER_DOWN, reply);
        }
    }

    private static int[] parseReadings(String value) {
        String[] parts = value.trim().isEmpty() ? new String[]{"0"} : value.split(",");
        int[] readings = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            readings[i] = Integer.parseInt(parts[i].trim());
        }
        return readings;
    }

    private static void putSection(byte[] data, int index, int token, int value) {
        int start = index * 8;
        for (int i = 0; i < 4; i++) {
            data[start + i] = (byte) (token >> (8 * i));
            data[start + 4 + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * Receives the sensor's replies.
     */
    public interface FingerprintCommandCallback {
        void onFingerprintCmd(int cmdId, byte[] data);
    }
}
