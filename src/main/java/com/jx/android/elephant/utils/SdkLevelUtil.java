package com.jx.android.elephant.utils;

import android.os.Build;

/**
 * Checks of the running Android version against the API levels the app branches on.
 */
public class SdkLevelUtil {

    /** Android 4.1 (API 16) or later. */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Android 4.4 (API 19) or later. */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Android 5.0 (API 21) or later. */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Android 7.0 (API 24) or later. */
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
