/*
 * Sends pending analytics events from a background IntentService, but only while the device
 * reports a network connection. It first makes sure the shared Analytics singleton has client
 * info, building an AnalyticsInfo from this service when there is none, because flush runs through
 * that singleton.
 */
package com.jx.android.elephant.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jx.android.elephant.AnalyticsInfo;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class EventFlushService extends IntentService {

    public EventFlushService() {
        super(EventFlushService.class.getSimpleName());
    }

    private void flushEvnet() {

        // Client info is set only when absent, so one set elsewhere is not replaced.
        if (Analytics.getInstance().getClientInfo() == null) {
            Analytics.getInstance().setClientInfo(new AnalyticsInfo(this));
        }

        Analytics.getInstance().flush();
    }


    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through started intents.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        LogUtil.d("--------EventFlushService-------");

        // When offline, the intent is dropped without retry, and events stay pending until a later
        // start.
        if(NetworkUtil.isConnected(this)){
            flushEvnet();
        }
    }
}
