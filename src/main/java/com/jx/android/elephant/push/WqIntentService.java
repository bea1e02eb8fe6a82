/*
 * Turns each push delivered through the Getui SDK into a status-bar notification, showing each
 * push id only once. onReceiveMessageData acknowledges the message, throttles arrivals to one per
 * 3 seconds, parses the JSON payload into a PushMessageContent and passes it to handleMessage.
 * handleMessage looks the push id up in the PushSimpleMessage table, logs a repeat as an analytics
 * event, and otherwise stores it, updates the badge and builds the notification. onReceiveClientId
 * saves the client id to prefs and starts a PushBindTask, which reads the id back from there.
 */
package com.jx.android.elephant.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.jx.android.elephant.R;
import com.jx.android.elephant.content.PushMessageContent;
import com.jx.android.elephant.push.task.PushBindTask;
import com.jx.android.elephant.utils.BadgeNumUtil;
import com.jx.android.elephant.utils.NotificationHelper;
import com.jx.android.elephant.utils.SdkLevelUtil;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.PushSimpleMessage;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.DebugLog;

public class WqIntentService extends GTIntentService {

    /**
     * Stamped onto every parsed message as pushSource, then stored with the database record and
     * sent as the "sc:" analytics tag.
     */
    private static final int PUSH_SOURCE_GETUI = 1;

    public WqIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.d("onReceiveServicePid -> " + pid);
        DebugLog.log("test", "-----------111-----21");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        DebugLog.log("test", "-----------111---222--21");
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        // Feedback goes out for every message, with the fixed code 90001, before the payload is
        // checked, so null and throttled messages are acknowledged too.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        LogUtil.d("call sendFeedbackMessage = " + (result ? "success" : "failed"));
        if(payload == null){
            LogUtil.d("receiver payload = null");
        } else if (System.currentTimeMillis() - PrefsUtil.getCommonLongPrefs("flag_push_interval_time", 0) > 3 * 1000) {
            // A message that arrives within 3000 ms of the last accepted one is dropped without a
            // log. The stamp is saved before parsing, so a payload that fails to parse still
            // starts a new 3-second window.
            PrefsUtil.saveCommonLongPrefs("flag_push_interval_time", System.currentTimeMillis());
            // Decoded with the platform default charset.
            String data = new String(payload);
            LogUtil.d("----- push data : " + data);

            // Only a non-null parse result reaches handleMessage.
            PushMessageContent msgContent = JsonUtil.fromJson(data, PushMessageContent.class);
            if (msgContent != null) {
                msgContent.pushSource = PUSH_SOURCE_GETUI;
                handleMessage(msgContent, context);
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.d("onReceiveClientId -> clientid = " + clientid);
        if (StringUtil.isNotNull(clientid)) {
            // PushBindTask.start reads this same key, so the id must be saved before the task
            // starts, or the task returns without sending a request.
            PrefsUtil.saveCommonStringPrefs("push_bind_cid_value", clientid);
            LogUtil.d("---------getui cid: " + clientid);
            PushBindTask pushBindTask = new PushBindTask();
            pushBindTask.start();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.d("onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtil.d("onReceiveCommandResult -> " + cmdMessage);
    }

    /**
     * Deduplicates by pushId. A stored record means the push was already shown, so only an
     * analytics event is sent. Otherwise the push is recorded, badged and shown.
     */
    protected void handleMessage(PushMessageContent msgContent, Context context) {
        if (msgContent != null) {

            // 判断该推送消息是否在数据库中
            PushSimpleMessage pushSimpleMessage = ((PushSimpleMessageDao)DaoManager.getInstance().getDao(PushSimpleMessage.class)).load(msgContent.pushId);
            if (pushSimpleMessage != null) {

                LogUtil.d("---------handleMessage--hit--------");
                Analytics.getInstance().event("snh", "sc:" + msgContent.pushSource, "pushId:" + msgContent.pushId);
            } else {

                // The record is saved before the notification is shown, so a second delivery of
                // the same pushId takes the hit branch.
                pushSimpleMessage = new PushSimpleMessage(msgContent.pushId, msgContent.pushSource, System.currentTimeMillis());
                DaoManager.getInstance().getDao(PushSimpleMessage.class).save(pushSimpleMessage);

                // 发送推送角标消息
                msgContent.refer = msgContent.type;
                BadgeNumUtil.sendBadgeNumber();

                handleCommonMsgPush(msgContent);
            }
        }
    }

    private void handleCommonMsgPush(PushMessageContent msgContent) {
        // The "slv" event is sent only when notify was actually called, which needs a non-null
        // NotificationManager.
        if (showCommonNotification(msgContent)) {
            Analytics.getInstance().event("slv", "type:" + msgContent.type, "ctag:" + msgContent.ctag, "sc:" + msgContent.pushSource);
        }
    }

    private boolean showCommonNotification(PushMessageContent msgContent) {

        String title = msgContent.title;
        String content = msgContent.desc;
        String tickerText = title;

        PendingIntent pi = NotificationHelper.getCommonPendingIntent(msgContent);
        Notification notification = getNotification(title, content, tickerText, pi);
        NotificationManager notificationManager = (NotificationManager) Application.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Keeps the digits after the first five of the millisecond clock. A 13-digit value
            // leaves 8 digits, at most 99,999,999, so it fits an int and notifications posted at
            // different milliseconds usually don't replace each other.
            int id = Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5));
            notificationManager.notify(id, notification);
            return true;
        }
        return false;
    }

    private Notification getNotification(CharSequence title, CharSequence description,
                                         CharSequence ticker, PendingIntent pen) {
        Notification.Builder notificationBuilder = new Notification.Builder(Application.getInstance());
        // The large icon is added only on Lollipop and later. The small icon is the same on both
        // branches.
        if (SdkLevelUtil.isLollipop()) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        notificationBuilder.setTicker(ticker);
        notificationBuilder.setWhen(System.currentTimeMillis());

        // Lights and sound use system defaults, and auto-cancel removes the notification when it
        // is tapped.
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        notificationBuilder.setAutoCancel(true);
        if (title != null) {
            notificationBuilder.setContentTitle(title);
        }
        if (description != null) {
            notificationBuilder.setContentText(description);
        }
        notificationBuilder.setContentIntent(pen);
        // build() is used from Jelly Bean on, and the older getNotification() below it.
        if (SdkLevelUtil.isJellyBeanOrLater()) {
            return notificationBuilder.build();
        } else {
            return notificationBuilder.getNotification();
        }
    }
}
