/*
 * Holds no logic of its own: it returns START_STICKY so the system restarts it after its process
 * is killed, and it refuses binding by returning null.
 */
package com.jx.android.elephant.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务：交给 PushManager.initialize，个推 SDK 在此服务所在进程中运行，消息由 WqIntentService 接收
 */
public class WqPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
