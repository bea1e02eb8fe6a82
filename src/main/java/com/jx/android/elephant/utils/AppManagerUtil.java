/*
 * Reports whether the running app's package name equals the fixed package string returned by
 * getWaquPkg.
 */
package com.jx.android.elephant.utils;

import com.jx.android.elephant.BullApplication;

public class AppManagerUtil {

    /**
     * Description: 视频应用包名
     */
    public static String getWaquPkg() {
        return "com.belvilor.android.general_video";
    }

    /**
     * 当前App是否为该视频应用
     */
    public static boolean isWaquApp() {
        return getWaquPkg().equals(BullApplication.getInstance().getPackageName());
    }
}
