/*
 * Lazily created singleton that schedules a repeating alarm to start a given Service class. It
 * keeps only the application context, and each call builds a PendingIntent for that service with
 * request code 0.
 */
package com.belvilor.android.framework.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * 定时启动服务
 */
public class AlarmSigner {

	private static AlarmSigner instance;
	private final Context mContext;

	private AlarmSigner(Context context) {
		// Holding the application context keeps the singleton from retaining the Activity or
		// Service that first called getInstance.
		mContext = context.getApplicationContext();
	}

	/**
	 * The context passed on later calls is ignored once the instance exists.
	 */
	public static synchronized AlarmSigner getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmSigner(context);
		}
		return instance;
	}

	/**
	 * 从triggerAtMillis起每隔intervalMillis启动一次service
	 */
	public void setAlarmTimeForService(Class<? extends Service> service, long triggerAtMillis, long intervalMillis) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			return;
		}
		// An equal intent for the same service gives the same PendingIntent, so calling again
		// replaces that service's earlier alarm. FLAG_IMMUTABLE is needed on recent Android
		// versions.
		PendingIntent pi = PendingIntent.getService(mContext, 0, new Intent(mContext, service),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// RTC_WAKEUP reads triggerAtMillis as wall-clock epoch milliseconds and wakes the device;
		// since API 19 repeating alarms may be delivered inexactly.
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pi);
	}
}
