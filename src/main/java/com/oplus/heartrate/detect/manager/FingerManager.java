/*
 * Drives a heart-rate measurement through the fingerprint service and turns its byte replies into
 * progress flags for a listener. init creates a FingerPrintServerManager and registers this object
 * as its reply callback. After that, startCapture, fingerprintTouchDown, fingerprintTouchUp and
 * stopCapture send command ids through it, guarded by the isInit, mFingerStart and
 * mFingerTouchDown flags. Replies arrive in onCmdResult, which splits them into 8-byte token/value
 * records, stores known tokens in resultData, derives a flag from frame count, bpm and error code,
 * and passes all three to the HBCallback. Static helpers read system properties to identify the
 * fingerprint module and to match the product id against fixed lists.
 */
package com.oplus.heartrate.detect.manager;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.oplus.heartrate.detect.utils.OplusLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FingerManager implements FingerPrintServerManager.ServerCallback {

    /**
     * Frame count at which a measurement counts as complete; getDetectFlag and the error branch of
     * onCmdResult compare the reported frame number against it.
     */
    public static final int DEFAULT_MAX_FRAME_LENGTH = 150;

    public static final String FINGERPRINT_MODULE_JIIOV_COMMON = "JIIOV";
    public static final String FINGERPRINT_MODULE_JIIOV = "JIIOV_0302";
    public static final String FINGERPRINT_MODULE_JV = "JV0301";

    public static final String HUIDING_SCREEN_FINGERPRINT_G5 = "_G5";
    public static final String HUIDING_SCREEN_FINGERPRINT_G5AREA = "_G5AREA";
    public static final String HUIDING_SCREEN_FINGERPRINT_G6 = "_G6";
    public static final String HUIDING_SCREEN_FINGERPRINT_G6_TYPE_7 = "_G6_7.0";
    public static final String PRODUCT_ID_PROP = "ro.product.hw";
    public static final String PRODUCT_ID_PROP2 = "ro.boot.prjname";
    public static final String PRODUCT_ID_PROP3 = "ro.separate.soft";
    public static final String FINGERPRINT_ID_PROP = "persist.vendor.fingerprint.fp_id";
    /**
     * Flag values handed to HBCallback.onGetResult; getDetectFlag and the error branch of
     * onCmdResult pick one of these four for each accepted reply.
     */
    public static final int HEART_DETECT_START = 0x186A1;               /* 开始检测*/
    public static final int HEART_DETECTING = 0x186A2;                  /* 检测中 */
    public static final int HEART_DETECTING_ERROR = 0x186AA;                /* 检测异常*/
    public static final int HEART_DETECT_END = 0x18704;                 /* 检测结束*/
    private static final String TAG = "FingerManager";
    private static final int EXTENSION_COMMAND_START_HEART_RATE_MONITOR = 400001;
    private static final int EXTENSION_COMMAND_STOP_HEART_RATE_MONITOR = 400004;
    /**
     * Each reply record is a 4-byte little-endian token followed by a 4-byte little-endian value.
     */
    private static final int ONE_SECTION_DATA_LENGTH = 8;
    private static final int FIRST_FRAME_INDEX = 1;
    private static final int INDEX_ZERO = 0;
    /**
     * Tokens that parseData recognizes in reply records; onCmdResult reads the error code, frame
     * count and result entries back out of resultData.
     */
    private static final int HEARTBEAT_RATE_TOKEN_ERROR_CODE = 0x61a80;
    private static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT = 0x61a82;
    /**
     * Command ids sent to the fingerprint service at the start, finger down, finger up and stop
     * points of a capture.
     */
    private static final int HEARTBEAT_RATE_CMD_PRE_HEART_RATE_DETECT = 400001; /* 心率开始检测cmd id*/
    private static final int HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_DOWN = 400002;/* 心率手指按下cmd id */
    private static final int HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_UP = 400003;  /* 心率手指抬起cmd id */
    private static final int HEARTBEAT_RATE_CMD_POST_HEART_RATE_DETECT = 0x61a84; /* 心率停止检测cmd id */
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_DATA_NUM = 0x61a83;        /* 心率采集帧数 */
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_IS_HARD_PRESS = 400004;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_USER_NAME = 400005;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_USER_TEST_TIMES = 400006;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT_ARRAY = 400007;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_BLE_RESULT_ARRAY = 400008;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT_FLAG = 400009;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_PPG_DATA = 400010;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_ORI_PPG_DATA = 400011;
    public static final int HEARTBEAT_RATE_TOKEN_HEART_RATE_INTERVAL = 400012;
    /**
     * Product-id lists filled lazily by productInit and searched by isSpecialProduct,
     * isDelay1100MsProduct, isSendStartDelayProduct and isSpecialFpSizeProduct.
     */
    private static List<String> specialProductList = new ArrayList<>();
    private static List<String> sendStartDelayProductList = new ArrayList<>();

    private static List<String> delay1100MsProductList = new ArrayList<>();

    /**
     * Read once when the class is loaded, so a later property change is not seen by
     * isFingerprintIdJIIOV.
     */
    private static final String fingerID = getFingerprintId();
    private static List<String> specialFpSizeProductList = new ArrayList<>();
    /**
     * Cached by getProductId; it stays empty, and is looked up again on the next call, while none
     * of the three properties is set.
     */
    private static String productID;

    private FingerPrintServerManager mJVServerManager;
    /**
     * Latest value seen for each recognized token. Entries are overwritten but never removed, so a
     * token missing from a reply keeps the value from an earlier reply.
     */
    private HashMap<Integer, Object> resultData;
    private boolean isInit = false;

    /**
     * mFingerStart is true between startCapture and stopCapture; mFingerTouchDown is true between
     * a forwarded touch down and the next touch up or stop. Together they decide which touch
     * commands are sent.
     */
    public boolean mFingerStart = false;
    public boolean mFingerTouchDown = false;
    private int mFlag = 0;

    /**
     * Last frame count, bpm and error code taken from resultData. They persist across replies, so
     * a nonzero error code stays in effect until a reply carries a zero one.
     */
    private int mCurrentFrame = 0;

    private int mBMP = 0;

    private int mErrorCode = 0;

    /**
     * Receives every accepted result; it is set by init.
     */
    private HBCallback mHBCallback;

    {
        // Instance initializer: resultData exists before init, so parseData can store into it on
        // the first reply.
        resultData = new HashMap<>();
    }

    /**
     * Reached from the FingerPrintServerManager proxy callback. Only data is read; cmdId and
     * result are logged or ignored.
     */
    @Override
    public void onCmdResult(int cmdId, int result, byte[] data) {
        OplusLog.d(TAG, String.format("onCmdResult, result length = " + data.length));
        // Replies shorter than 48 bytes (six records) are dropped without touching the stored
        // state or notifying the listener.
        if (data.length < 48) {//数据不足48字节时不解析
            return;
        }
        // Integer division drops any trailing partial record; for example, 52 bytes give 6 records
        // at offsets 0, 8, 16, 24, 32 and 40, and the last 4 bytes are ignored.
        int sectionDataLength = data.length / ONE_SECTION_DATA_LENGTH;
        for (int index = INDEX_ZERO; index < sectionDataLength; index++) {
            parseData(data, ONE_SECTION_DATA_LENGTH * index);
        }
        if (resultData == null) {
            return;
        }
        // Read from the accumulated map, so each value may come from this reply or from an earlier
        // one.
        Object errorCodeValue = resultData.get(HEARTBEAT_RATE_TOKEN_ERROR_CODE);
        Object frameValue = resultData.get(HEARTBEAT_RATE_TOKEN_HEART_RATE_DATA_NUM);
        Object bpmValue = resultData.get(HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT);

        // The casts hold because parseData only ever stores Integer values.
        if (errorCodeValue != null)
            mErrorCode = (Integer) errorCodeValue;
        if (frameValue != null)
            mCurrentFrame = (Integer) frameValue;
        if (bpmValue != null)
            mBMP = (Integer) bpmValue;

        // With no error code, the flag depends only on frame and bpm. With an error, a frame count
        // above 150 is reported as finished and anything else as an error; for example, error code
        // 3 with frame 160 gives HEART_DETECT_END, and with frame 40 gives HEART_DETECTING_ERROR.
        if (mErrorCode == INDEX_ZERO) {
            mFlag = getDetectFlag(mCurrentFrame, mBMP);
        } else {
            OplusLog.d(TAG, "error, errorCode = " + mErrorCode);
            if (mCurrentFrame > DEFAULT_MAX_FRAME_LENGTH) {
                mFlag = HEART_DETECT_END;
            } else {
                mFlag = HEART_DETECTING_ERROR;
            }
        }
        OplusLog.d(TAG, "mFlag = " + mFlag + ", mCurrentFrame = "
                + mCurrentFrame + " mBMP =" + mBMP);
        // The listener is called for every reply that passed the length check, including error
        // ones.
        mHBCallback.onGetResult(mFlag, mCurrentFrame, mBMP);
    }

    /**
     * Decodes one 8-byte record starting at startIndex and stores it only if the token is one of
     * the six listed; other tokens are skipped silently.
     */
    private void parseData(byte[] data, int startIndex) {
        // Keeps a record from being read past the end of the array.
        if (data == null || data.length < startIndex + ONE_SECTION_DATA_LENGTH) {
            return;
        }
        // Little-endian assembly with byte 0 least significant: value bytes 0x48,0x00,0x00,0x00
        // give 72, and 0x00,0x01,0x00,0x00 give 256. A set top bit in byte 3 or byte 7 makes the
        // int negative.
        int token = (data[startIndex + 0] & 0xFF) + ((data[startIndex + 1] & 0xFF) << 8)
                + ((data[startIndex + 2] & 0xFF) << 16) + ((data[startIndex + 3] & 0xFF) << 24);
        int value = (data[startIndex + 4] & 0xFF) + ((data[startIndex + 5] & 0xFF) << 8)
                + ((data[startIndex + 6] & 0xFF) << 16) + ((data[startIndex + 7] & 0xFF) << 24);
        switch (token) {
            case HEARTBEAT_RATE_TOKEN_HEART_RATE_RESULT:
            case HEARTBEAT_RATE_TOKEN_ERROR_CODE:
            case HEARTBEAT_RATE_TOKEN_HEART_RATE_DATA_NUM:
            case HEARTBEAT_RATE_TOKEN_HEART_RATE_PPG_DATA:
            case HEARTBEAT_RATE_TOKEN_HEART_RATE_ORI_PPG_DATA:
            case HEARTBEAT_RATE_TOKEN_HEART_RATE_INTERVAL:
                resultData.put(token, value);
                OplusLog.d(TAG, "token = " + token + " value = " + value);
                break;
            default:
                break;
        }
    }

    /**
     * Must run before any capture method, because each of them checks isInit and mJVServerManager.
     * This object is handed to the server manager as its reply callback.
     */
    public void init(Context context, HBCallback callback) {
        mJVServerManager = new FingerPrintServerManager(context);
        mJVServerManager.init(this);
        this.mHBCallback = callback;
        isInit = true;
    }

    /**
     * Unregisters the reply callback and drops the server manager; capture calls are then ignored
     * until init runs again.
     */
    public void finish() {
        if (mJVServerManager != null && isInit) {
            mJVServerManager.finish();
        }
        mJVServerManager = null;
        isInit = false;
    }

    /**
     * Sends finger up only while capturing and after a forwarded finger down, so an up with no
     * matching down is not sent. The flag is cleared first, so a second up is ignored.
     */
    public void fingerprintTouchUp() {
        if (mJVServerManager != null && isInit && mFingerStart && mFingerTouchDown) {
            mFingerTouchDown = false;
            mJVServerManager.executeCommand(HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_UP, null);
        }
    }

    /**
     * Sends finger down only between startCapture and stopCapture; repeated downs are each
     * forwarded.
     */
    public void fingerprintTouchDown() {
        if (mJVServerManager != null && isInit && mFingerStart) {
            mFingerTouchDown = true;
            mJVServerManager.executeCommand(HEARTBEAT_RATE_CMD_HEART_RATE_FINGER_DOWN, null);
        }
    }

    /**
     * Returns false only when init has not run or finish was called; the return value of
     * executeCommand does not affect the result.
     */
    public boolean startCapture() {
        if (mJVServerManager != null && isInit) {
            mFingerStart = true;
            mJVServerManager.executeCommand(HEARTBEAT_RATE_CMD_PRE_HEART_RATE_DETECT, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears both capture flags so later touch calls are ignored, then sends the stop command.
     */
    public void stopCapture() {
        if (mJVServerManager != null && isInit) {
            mFingerStart = false;
            mFingerTouchDown = false;
            mJVServerManager.executeCommand(HEARTBEAT_RATE_CMD_POST_HEART_RATE_DETECT, null);
        }
    }

    /**
     * Returns the fingerprint module id property, or an empty string when it is unset.
     */
    public static String getFingerprintId() {
        String fingerId = SystemProperties.get(FINGERPRINT_ID_PROP, "");
        if (TextUtils.isEmpty(fingerId)) {
            return "";
        }
        return fingerId;
    }

    /**
     * Tries ro.product.hw, then ro.boot.prjname, then ro.separate.soft, and keeps the first
     * non-empty one. Once a value is found, later calls return it without reading any properties.
     */
    public static String getProductId() {
        if (TextUtils.isEmpty(productID)) {
            productID = SystemProperties.get(PRODUCT_ID_PROP, "");
            OplusLog.d(TAG, "productId = " + productID);
            if (TextUtils.isEmpty(productID)) {
                productID = SystemProperties.get(PRODUCT_ID_PROP2, "");
                OplusLog.d(TAG, "productId = " + productID);
                if (TextUtils.isEmpty(productID)) {
                    productID = SystemProperties.get(PRODUCT_ID_PROP3, "");
                    OplusLog.d(TAG, "productId = " + productID);
                }
            }
        }
        return productID;
    }

    /**
     * True when the module id starts with the common prefix or contains the JV0301 id anywhere; an
     * empty id gives false.
     */
    public static boolean isFingerprintIdJIIOV() {
        if (fingerID.startsWith(FINGERPRINT_MODULE_JIIOV_COMMON) || fingerID.contains(FINGERPRINT_MODULE_JV)) {
            return true;
        }
        return false;
    }

    /**
     * Fills each list only when it is empty, so the repeated calls from the product checks add no
     * duplicates. Some ids appear in several lists (22623 is in three), so one product can match
     * more than one check.
     */
    public static void productInit() {
        if (specialProductList.isEmpty()) {
            specialProductList.add("21642");
            specialProductList.add("21641");
            specialProductList.add("216BE");
            specialProductList.add("216BF");
            specialProductList.add("21649");
            specialProductList.add("216E6");
            specialProductList.add("216C6");
            specialProductList.add("216C7");
            specialProductList.add("216E5");
            specialProductList.add("21605");
            specialProductList.add("21736");
            specialProductList.add("21606");
            specialProductList.add("21738");

            specialProductList.add("22624");
            specialProductList.add("226B2");
            specialProductList.add("226B3");
            specialProductList.add("22625");
            specialProductList.add("22623");

            specialProductList.add("22610");
            specialProductList.add("22705");
            specialProductList.add("22706");

        }

        if (delay1100MsProductList.isEmpty()) {
            delay1100MsProductList.add("23611");
            delay1100MsProductList.add("23612");
            delay1100MsProductList.add("23682");
            delay1100MsProductList.add("23683");
            delay1100MsProductList.add("23684");
            delay1100MsProductList.add("23685");
            delay1100MsProductList.add("23686");
            delay1100MsProductList.add("23687");
            delay1100MsProductList.add("23688");
            delay1100MsProductList.add("23689");
            delay1100MsProductList.add("23619");
            delay1100MsProductList.add("23625");
            delay1100MsProductList.add("23715");
            delay1100MsProductList.add("23716");
            delay1100MsProductList.add("23725");
            delay1100MsProductList.add("23726");
            delay1100MsProductList.add("24682");
            delay1100MsProductList.add("24676");
            delay1100MsProductList.add("24675");
        }

        if (specialFpSizeProductList.isEmpty()) {
            specialFpSizeProductList.add("22624");
            specialFpSizeProductList.add("226B2");
            specialFpSizeProductList.add("226B3");
            specialFpSizeProductList.add("22625");
            specialFpSizeProductList.add("22623");

            specialFpSizeProductList.add("22635");
            specialFpSizeProductList.add("22714");

            specialFpSizeProductList.add("23603");
            specialFpSizeProductList.add("23667");
        }

        if (sendStartDelayProductList.isEmpty()) {
            sendStartDelayProductList.add("22629");
            sendStartDelayProductList.add("22710");
            sendStartDelayProductList.add("22711");
            sendStartDelayProductList.add("22633");
            sendStartDelayProductList.add("22712");
            sendStartDelayProductList.add("22713");
            sendStartDelayProductList.add("22623");
            sendStartDelayProductList.add("22635");
            sendStartDelayProductList.add("22714");
            sendStartDelayProductList.add("23603");
            sendStartDelayProductList.add("23667");
        }
    }

    /**
     * Each check fills the lists and resolves productID first, because the lists start empty and
     * productID starts null; an empty productID matches no entry.
     */
    public static boolean isSpecialProduct() {
        productInit();
        getProductId();
        return specialProductList.contains(productID);
    }

    public static boolean isDelay1100MsProduct() {
        productInit();
        getProductId();
        return delay1100MsProductList.contains(productID);
    }

    public static boolean isSendStartDelayProduct() {
        productInit();
        getProductId();
        return sendStartDelayProductList.contains(productID);
    }

    public static boolean isSpecialFpSizeProduct() {
        productInit();
        getProductId();

        if (specialFpSizeProductList.contains(productID)) {
            return true;
        }

        return false;
    }

    /**
     * Maps frame and bpm to a flag when no error is reported. Frame 0 or 1 gives START, 2 to 149
     * gives DETECTING, and exactly 150 gives END. Above 150, a positive bpm gives DETECTING.
     * Anything else, meaning above 150 with bpm 0 or less, or a negative frame, gives
     * DETECTING_ERROR. For example, frame 151 with bpm 72 stays DETECTING, while frame 151 with
     * bpm 0 is an error.
     */
    private int getDetectFlag(int frame, int bmp) {
        int flags = HEART_DETECTING;
        if (frame == FIRST_FRAME_INDEX || frame == INDEX_ZERO) {
            flags = HEART_DETECT_START;
        } else if (FIRST_FRAME_INDEX < frame && frame < DEFAULT_MAX_FRAME_LENGTH) {
            flags = HEART_DETECTING;
        } else if (frame == DEFAULT_MAX_FRAME_LENGTH) {
            flags = HEART_DETECT_END;
        } else if (frame > DEFAULT_MAX_FRAME_LENGTH && bmp > INDEX_ZERO) {
            flags = HEART_DETECTING;
        } else {
            flags = HEART_DETECTING_ERROR;
        }
        return flags;


    }

    /**
     * Listener for parsed results: flag is one of the four HEART_DETECT constants, frame is the
     * latest frame count and bmp is the latest result value.
     */
    public interface HBCallback {
        void onGetResult(int flag, int frame, int bmp);
    }
}
