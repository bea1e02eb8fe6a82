/*
 * Static pass-throughs to native setters and getters for editor-wide defaults: maximum edit
 * resolution, whether and which transition to add by default, and default image duration. Nothing
 * is stored on the Java side.
 */
package com.belvilor.wqedit;

/**
 * @class WaquEditSettings
 * @brief 编辑系统全局设置
 */
public class WaquEditSettings {

    /**
     * No value is checked or stored here; each argument goes straight to the native side, and no
     * timeline is passed to any of these calls.
     */
    public static void setMaxEditResolution(int resolution) {
        nativeSetMaxEditResolution(resolution);
    }

    public static void setDefaultAddTransition(boolean add) {
        nativeSetDefaultAddTransition(add);
    }

    public static void setDefaultTransitionId(int transFxId) {
        nativeSetDefaultTransitionId(transFxId);
    }

    public static long getDefaultImageDuration() {
        return nativeGetDefaultImageDuration();
    }

    public static void setDefaultImageDuration(long duration) {
        nativeSetDefaultImageDuration(duration);
    }

    private static native void nativeSetMaxEditResolution(int resolution);
    private static native void nativeSetDefaultAddTransition(boolean add);
    private static native void nativeSetDefaultTransitionId(int transFxId);
    private static native long nativeGetDefaultImageDuration();
    private static native void nativeSetDefaultImageDuration(long duration);
}
