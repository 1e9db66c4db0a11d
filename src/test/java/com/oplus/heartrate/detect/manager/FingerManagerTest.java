/*
 * Feeds FingerManager.onCmdResult replies built from token/value sections and records each
 * callback as flag, frame and heart rate. The tests check how the frame count and error code
 * choose the flag. They also check that short replies give no callback and that missing tokens
 * reuse earlier values. A last test checks that touch and capture commands follow the start, stop
 * and finish state.
 */
package com.oplus.heartrate.detect.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerManagerTest {
    /**
     * Section tokens the manager reads; OTHER is used to pad replies with sections beyond the
     * given pairs.
     */
    private static final int ERROR_CODE = 0x61a80;
    private static final int HEART_RATE = 0x61a82;
    private static final int FRAME = 0x61a83;
    private static final int OTHER = 0x12345;

    private final List<int[]> mResults = new ArrayList<>();
    private FingerManager mFingerManager;

    @Before
    public void setUp() {
        mFingerManager = new FingerManager();
        mFingerManager.init(RuntimeEnvironment.getApplication(),
                (flag, frame, bmp) -> mResults.add(new int[]{flag, frame, bmp}));
    }

    /** A reply of token/value pairs, padded with unknown sections to the given count. */
    private static byte[] reply(int sections, int... tokensAndValues) {
        byte[] data = new byte[sections * 8];
        for (int s = 0; s < sections; s++) {
            // Sections past the given pairs get the OTHER token and value 0.
            int token = 2 * s < tokensAndValues.length ? tokensAndValues[2 * s] : OTHER;
            int value = 2 * s < tokensAndValues.length ? tokensAndValues[2 * s + 1] : 0;
            for (int i = 0; i < 4; i++) {
                // Token and value are each written low byte first into 4 bytes, so a value of 70
                // becomes 70, 0, 0, 0.
                data[s * 8 + i] = (byte) (token >> (8 * i));
                data[s * 8 + 4 + i] = (byte) (value >> (8 * i));
            }
        }
        return data;
    }

    private int[] send(int sections, int... tokensAndValues) {
        mResults.clear();
        mFingerManager.onCmdResult(0, 0, reply(sections, tokensAndValues));
        // Returns only the first callback, or null when the reply produced none.
        return mResults.isEmpty() ? null : mResults.get(0);
    }

    @Test
    public void shortRepliesAreDropped() {
        // Five sections (40 bytes) give no callback, while the six-section replies below do.
        assertEquals(null, send(5, ERROR_CODE, 0, FRAME, 3, HEART_RATE, 70));
    }

    @Test
    public void frameCountGivesTheFlag() {
        assertArrayEquals(new int[]{FingerManager.HEART_DETECT_START, 1, 70},
                send(6, ERROR_CODE, 0, FRAME, 1, HEART_RATE, 70));
        assertArrayEquals(new int[]{FingerManager.HEART_DETECTING, 2, 72},
                send(6, ERROR_CODE, 0, FRAME, 2, HEART_RATE, 72));
        assertArrayEquals(new int[]{FingerManager.HEART_DETECT_END, 150, 72},
                send(6, ERROR_CODE, 0, FRAME, 150, HEART_RATE, 72));
        // Frame 1 gives START, frame 2 DETECTING and frame 150 END; at frame 151 the flag is
        // DETECTING, or DETECTING_ERROR when the heart rate is 0.
        assertEquals(FingerManager.HEART_DETECTING, send(6, ERROR_CODE, 0, FRAME, 151, HEART_RATE, 72)[0]);
        assertEquals(FingerManager.HEART_DETECTING_ERROR, send(6, ERROR_CODE, 0, FRAME, 151, HEART_RATE, 0)[0]);
    }

    @Test
    public void errorCodeFailsUnlessPastTheLastFrame() {
        assertEquals(FingerManager.HEART_DETECTING_ERROR, send(6, ERROR_CODE, 5, FRAME, 10, HEART_RATE, 70)[0]);
        // A nonzero error code fails frame 10, but at frame 151 the same code gives END.
        assertEquals(FingerManager.HEART_DETECT_END, send(6, ERROR_CODE, 5, FRAME, 151, HEART_RATE, 70)[0]);
    }

    @Test
    public void missingTokensKeepTheirLastValue() {
        send(6, ERROR_CODE, 0, FRAME, 3, HEART_RATE, 66);
        // Bytes past the last whole section are ignored.
        byte[] longer = new byte[52];
        // Six sections fill 48 bytes and the 4 trailing zero bytes form no section; this reply
        // carries only FRAME, so heart rate 66 and the zero error code from the previous reply are
        // reused.
        System.arraycopy(reply(6, FRAME, 4), 0, longer, 0, 48);
        mResults.clear();
        mFingerManager.onCmdResult(0, 0, longer);
        assertArrayEquals(new int[]{FingerManager.HEART_DETECTING, 4, 66}, mResults.get(0));
    }

    @Test
    public void touchCommandsFollowTheCaptureState() {
        mFingerManager.fingerprintTouchDown();
        // Touch-down is ignored until capture starts; stopCapture clears both flags, and after
        // finish startCapture returns false.
        assertFalse(mFingerManager.mFingerTouchDown);
        assertTrue(mFingerManager.startCapture());
        mFingerManager.fingerprintTouchDown();
        assertTrue(mFingerManager.mFingerTouchDown);
        mFingerManager.stopCapture();
        assertFalse(mFingerManager.mFingerStart);
        assertFalse(mFingerManager.mFingerTouchDown);
        mFingerManager.finish();
        assertFalse(mFingerManager.startCapture());
    }
}
