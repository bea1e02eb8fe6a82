/*
 * Keeps a launcher badge counter in preferences under flag_push_number and broadcasts it to the
 * home screen. Each sendBadgeNumber call adds one to the stored count and picks one of five
 * vendor-specific senders by Build.MANUFACTURER. On any other manufacturer the count is still
 * stored but nothing is sent. resetBadgeNumber stores -1 first, so the increment leaves 0 and the
 * badge is sent as zero.
 */
package com.jx.android.elephant.utils;

import android.content.Intent;
import android.os.Build;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.ui.LaunchActivity;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.lang.reflect.Field;

/**
 * Description: 发送桌面角标数更新
 */
public class BadgeNumUtil {

    /**
     * 重置消息角标并清零
     */
    public static void resetBadgeNumber() {
        // -1 plus the increment in sendBadgeNumber gives 0, so the senders receive "0".
        PrefsUtil.saveCommonIntPrefs("flag_push_number", -1);
        sendBadgeNumber();
    }

    /**
     * 发送消息角标
     */
    public static synchronized void sendBadgeNumber() {
        // Synchronized so that two concurrent calls cannot read the same count and both store it
        // plus one.
        try {
            // A missing preference reads as 0, so the first call sends 1, and the first call after
            // a reset sends 0.
            int number = PrefsUtil.getCommonIntPrefs("flag_push_number", 0);
            number += 1;
            PrefsUtil.saveCommonIntPrefs("flag_push_number", number);
            String countStr = String.valueOf(number);

            // Comparisons ignore case; manufacturers outside these five fall through with no
            // broadcast.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {  //小米
                sendToXiaoMi(countStr);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                sendToSamsung(countStr);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
                sendToSony(countStr);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("htc")) {
                sendToHtc(countStr);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("lg")) {
                sendToLG(countStr);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } catch (Error e) {
            // Catching Error as well as Exception keeps class or linkage failures on unusual
            // devices from reaching the caller.
            LogUtil.e(e);
        }
    }

    private static void sendToXiaoMi(String count) {
        try {
            // Reflection works only where the named notification class and its messageCount field
            // exist; otherwise it throws and the broadcast below is used instead.
            Object mMiuiNotification = Class.forName("android.app.MiuiNotification").newInstance();
            Field field = mMiuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            field.set(mMiuiNotification, Integer.valueOf(count));// 设置信息数
        } catch (Exception e) {
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra("android.intent.extra.update_application_component_name", BullApplication.getInstance().getPackageName() + "/" + LaunchActivity.class.getName());
            // A count of "0" is sent as empty text instead of the digit.
            localIntent.putExtra("android.intent.extra.update_application_message_text", "0".equals(count) ? "" : count);
            BullApplication.getInstance().sendBroadcast(localIntent);
        }
    }

    private static void sendToSamsung(String count) {
        Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // The count is sent as an integer extra here, while the last sender below puts the same
        // extra as a string.
        localIntent.putExtra("badge_count", Integer.valueOf(count));
        localIntent.putExtra("badge_count_package_name", BullApplication.getInstance().getPackageName());
        localIntent.putExtra("badge_count_class_name", LaunchActivity.class.getName());
        BullApplication.getInstance().sendBroadcast(localIntent);
    }

    private static void sendToSony(String count) {
        // The show flag is false only for "0", so after a reset the badge is hidden while the
        // number is still sent.
        boolean isShow = !"0".equals(count);
        Intent localIntent = new Intent();
        localIntent.putExtra("com.sonyericsson.home.intent.extra.bigBadge.SHOW_MESSAGE", isShow);//是否显示
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.bigBadge.ACTIVITY_NAME", LaunchActivity.class.getName());//启动页
        localIntent.putExtra("com.sonyericsson.home.intent.extra.bigBadge.MESSAGE", count);//数字
        localIntent.putExtra("com.sonyericsson.home.intent.extra.bigBadge.PACKAGE_NAME", BullApplication.getInstance().getPackageName());//包名
        BullApplication.getInstance().sendBroadcast(localIntent);
    }

    private static void sendToHtc(String count) {
        Intent intentNotification = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        intentNotification.putExtra("packagename", LaunchActivity.class.getName());
        intentNotification.putExtra("count", count);
        BullApplication.getInstance().sendBroadcast(intentNotification);
    }

    private static void sendToLG(String count) {
        Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        localIntent.putExtra("badge_count_package_name", BullApplication.getInstance().getPackageName());
        localIntent.putExtra("badge_count_class_name", LaunchActivity.class.getName());
        localIntent.putExtra("badge_count", count);
        BullApplication.getInstance().sendBroadcast(localIntent);
    }

}
