/*
 * Connects to the platform fingerprint manager and exchanges heart-rate commands with it through
 * FingerprintHelper. init registers a reflective callback whose invocations are forwarded to a
 * ServerCallback. executeCommand sends command ids only while that registration is active, and
 * finish ends it.
 */
package com.oplus.heartrate.detect.manager;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;

import com.oplus.heartrate.detect.utils.OplusLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class FingerPrintServerManager {

    private static final String TAG = "FingerPrintServerManager";
    private Context mContext;
    private OplusFingerprintManager mOplusFingerprintManager;
    private ServerCallback mServerCallback;
    private AtomicBoolean mInited = new AtomicBoolean(false);
    /**
     * Dynamic-proxy handler standing in for the platform callback interface. Only onFingerprintCmd
     * calls are forwarded, with args[0] as the command id, args[1] as the reply bytes and result
     * fixed at 0; every invocation returns null.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            OplusLog.d(TAG, String.format("FingerPrintServerManager invoke callback method = " + method));
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdId = (Integer) args[0];
                OplusLog.d(TAG, "onFingerprintCmd cmdId: " + cmdId);
                mServerCallback.onCmdResult(cmdId, 0, (byte[]) args[1]);
            }
            return null;
        }
    };

    public FingerPrintServerManager(Context context) {
        mContext = context;
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    /**
     * Returns true once registration has been attempted; reflection failures inside
     * FingerprintHelper are only logged, so they still give true.
     */
    public boolean init(ServerCallback callback) {
        if (mOplusFingerprintManager != null) {
            mServerCallback = callback;
            FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
            mInited.set(true);
            return true;
        }
        return false;
    }

    /**
     * Unregisters only if init succeeded, and always clears the flag so that executeCommand
     * refuses afterwards.
     */
    public void finish() {
        if (mInited.get() && mOplusFingerprintManager != null) {
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }
        mInited.set(false);
    }

    public void fingerprintTouchUp() {
        FingerprintHelper.fingerprintTouchUp(mOplusFingerprintManager);
    }

    public void fingerprintTouchDown() {
        FingerprintHelper.fingerprintTouchDown(mOplusFingerprintManager);
    }

    /**
     * Returns false before init or after finish, and when sending throws. A null payload is
     * replaced by a one-byte array, so the command always carries a byte array.
     */
    public boolean executeCommand(int commandId, byte[] data) {
        if (!mInited.get()) {
            return false;
        }
        try {
            if (data == null) {
                data = new byte[1];
            }
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, commandId, data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public interface ServerCallback {
        void onCmdResult(int commandId, int result, byte[] data);
    }
}
