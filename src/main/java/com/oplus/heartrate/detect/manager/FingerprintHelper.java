/*
 * Calls members of the platform fingerprint manager by reflection, looked up by class and method
 * name at run time. Every method does nothing when the manager is null, and it logs rather than
 * throws when a lookup or invocation fails. The register method wraps a caller's InvocationHandler
 * in a dynamic proxy that implements the manager's command-callback interface, so replies reach
 * code that does not reference that interface directly.
 */
package com.oplus.heartrate.detect.manager;

import android.hardware.fingerprint.OplusFingerprintManager;

import com.oplus.heartrate.detect.utils.OplusLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class FingerprintHelper {

    private static final String TAG = "FingerprintHelper";
    /**
     * Reflection targets: the manager class, its nested callback interface, and method names
     * spelled exactly as they are declared there.
     */
    private static final String ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER = "android.hardware.fingerprint.OplusFingerprintManager";
    private static final String INTERFACE_FINGERPRINT_COMMAND_CALLBACK = "android.hardware.fingerprint.OplusFingerprintManager$FingerprintCommandCallback";
    private static final String METHOD_REGISTER_FINGERPRINT_COMMAND_COMMAND = "regsiterFingerprintCmdCallback";
    private static final String METHOD_UNREGISTER_FINGERPRINT_COMMAND_COMMAND = "unregsiterFingerprintCmdCallback";
    private static final String METHOD_SEND_FINGERPRINT_COMMAND = "sendFingerprintCmd";
    private static final String METHOD_TOUCH_UP = "touchUp";
    private static final String METHOD_TOUCH_DOWN = "touchDown";

    /**
     * Invokes sendFingerprintCmd(int, int, byte[]) with -1 as the first argument, followed by the
     * command id and payload. ReflectionHelper catches any exception, so callers see no failure.
     */
    public static void sendFingerprintCmd(OplusFingerprintManager fingerprintManager, int cmdId, byte[] data) {
        OplusLog.i("FingerprintHelper", "sendFingerprintCmd cmdId = " + cmdId);
        if (fingerprintManager != null) {
            ReflectionHelper.callDeclaredMethod(fingerprintManager,
                    ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER,
                    METHOD_SEND_FINGERPRINT_COMMAND,
                    new Class[]{int.class, int.class, byte[].class},
                    new Object[]{-1, cmdId, data});
        }
    }

    /**
     * Calls the no-argument touchUp method; setAccessible allows the call even when the method is
     * not public.
     */
    public static void fingerprintTouchUp(OplusFingerprintManager fingerprintManager) {
        if (fingerprintManager != null) {
            OplusLog.d(TAG, " touchUp before");
            try {
                Method m = Class.forName(ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER).getDeclaredMethod(METHOD_TOUCH_UP);
                m.setAccessible(true);
                m.invoke(fingerprintManager);
            } catch (Exception e) {
                OplusLog.d(TAG, e.toString());
            }
            OplusLog.d(TAG, " touchUp end");
        }
    }

    /**
     * Same path as fingerprintTouchUp, but for the no-argument touchDown method.
     */
    public static void fingerprintTouchDown(OplusFingerprintManager fingerprintManager) {
        if (fingerprintManager != null) {
            OplusLog.d(TAG, " touchDown before");
            try {
                Method m = Class.forName(ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER).getDeclaredMethod(METHOD_TOUCH_DOWN);
                m.setAccessible(true);
                m.invoke(fingerprintManager);
            } catch (Exception e) {
                OplusLog.d(TAG, e.toString());
            }
            OplusLog.d(TAG, " touchDown end");
        }
    }

    /**
     * Builds a proxy instance of the callback interface backed by the given handler, then passes
     * it to the register method whose parameter type is that interface. The proxy is created with
     * the interface's own class loader so that the interface type resolves.
     */
    public static void registerFingerprintCmdCallback(OplusFingerprintManager fingerprintManager, InvocationHandler callback) {
        if (fingerprintManager != null) {
            OplusLog.d(TAG, "registerFingerprintCmdCallback before");
            try {
                Class<?> clz = Class.forName(ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER);
                Class<?> fingerprintCommandCallbackCls = Class.forName(INTERFACE_FINGERPRINT_COMMAND_CALLBACK);
                // If the interface has no class loader, the method returns early, without the end
                // log, and nothing is registered.
                if (null != fingerprintCommandCallbackCls && null != fingerprintCommandCallbackCls.getClassLoader()) {
                    Object fingerprintCommandCallbackInstance = Proxy.newProxyInstance(
                            fingerprintCommandCallbackCls.getClassLoader(),
                            new Class<?>[]{fingerprintCommandCallbackCls},
                            callback);
                    Method m = clz.getDeclaredMethod(METHOD_REGISTER_FINGERPRINT_COMMAND_COMMAND, fingerprintCommandCallbackCls);
                    if (m != null) {
                        m.setAccessible(true);
                        m.invoke(fingerprintManager, fingerprintCommandCallbackInstance);
                    }
                } else {
                    OplusLog.d(TAG, "registerFingerprintCmdCallback FingerprintCommandCallback or getClassLoader null return");
                    return;
                }
            } catch (Exception e) {
                OplusLog.d(TAG, e.toString());
            }
            OplusLog.d(TAG, "registerFingerprintCmdCallback end");
        }
    }

    /**
     * Passes null as the callback, wrapped as new Object[]{null} so that invoke receives one null
     * argument instead of treating a null array as no arguments.
     */
    public static void unregisterFingerprintCmdCallback(OplusFingerprintManager fingerprintManager) {
        if (fingerprintManager != null) {
            OplusLog.d(TAG, "unregisterFingerprintCmdCallback before");
            try {
                Method m = Class.forName(ANDROID_HARDWARE_FINGERPRINT_FINGERPRINT_MANAGER).
                        getDeclaredMethod(METHOD_UNREGISTER_FINGERPRINT_COMMAND_COMMAND,
                                Class.forName(INTERFACE_FINGERPRINT_COMMAND_CALLBACK));
                m.setAccessible(true);
                m.invoke(fingerprintManager, new Object[]{null});
            } catch (Exception e) {
                OplusLog.d(TAG, e.toString());
            }
            OplusLog.d(TAG, "unregisterFingerprintCmdCallback end");
        }
    }
}
