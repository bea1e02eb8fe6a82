/*
 * Builds the PendingIntents that notification taps fire. Both open MainActivity in a new task, or
 * reuse it when it is already on top, and carry the push content or the chat sender as extras.
 */
package com.jx.android.elephant.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.content.PushMessageContent;
import com.jx.android.elephant.ui.MainActivity;

/**
 * 通知栏点击后的跳转
 */
public class NotificationHelper {

    /**
     * 推送通知：打开 MainActivity，由其 doPushAction 按 "notification_extra_msg" 跳到目标页面
     */
    public static PendingIntent getCommonPendingIntent(PushMessageContent msgContent) {
        Context context = BullApplication.getInstance();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notification_extra_msg", msgContent);
        // Android treats PendingIntents with equal intents and request codes as one, and
        // FLAG_UPDATE_CURRENT would replace its extras. A request code taken from the current time
        // in ms, cut to an int, keeps each notification's own extras.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, getFlags());
    }

    /**
     * 私信通知：打开应用首页，带上发信人
     */
    public static PendingIntent getChatPendingIntent(String uid, String nickName, String picAddress, String action, String refer) {
        Context context = BullApplication.getInstance();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("uid", uid);
        intent.putExtra("nickName", nickName);
        intent.putExtra("picAddress", picAddress);
        intent.putExtra("refer", refer);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, getFlags());
    }

    private static int getFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23; it stops whoever fires the PendingIntent from
            // filling in fields of the intent.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
