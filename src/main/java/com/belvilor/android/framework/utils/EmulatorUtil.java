/*
 * Reports whether the app runs in an emulator by calling a native check from the emu_detect
 * library, which is loaded with the class.
 */
package com.belvilor.android.framework.utils;

public class EmulatorUtil {
    static {System.loadLibrary("emu_detect");}

    /**
     * 监测程序是否运行在模拟器环境中
     *
     * @return true代表是模拟器环境
     */
    public static boolean isEmulator() {
        return detect();
    }

    /**
     * 探测，由底层jni实现
     *
     * @return true代表是模拟器环境
     */
    public native static boolean detect();
}
