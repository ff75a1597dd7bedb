/*
 * Keeps at most one pending update-defer alarm, delivered to OneShotAlarmForUpdateDefer, with its
 * PendingIntent and AlarmManager held in static fields shared by all callers.
 */
package com.zenvolio.activecare.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmForUpdateDefer {
	private static final String LOG_TAG = "AlarmForUpdateDefer";
	private static PendingIntent sender = null;
	private static AlarmManager am = null;

	public static void setOneShotAlarm(Context context, long inputAlarm) {

		long alarm = inputAlarm;

		// Cancelling first leaves only the newest alarm pending.
		AlarmForUpdateDefer.stopAlarm();

		Intent intent = new Intent(context, OneShotAlarmForUpdateDefer.class);
		AlarmForUpdateDefer.sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, (int) alarm);

		AlarmForUpdateDefer.am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		AlarmForUpdateDefer.am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmForUpdateDefer.sender);
	}

	public static void stopAlarm() {
		// am doubles as the alarm-is-set flag; clearing both fields makes a second stop a no-op.
		if(am != null) {
			am.cancel(sender);
			am = null;
			sender = null;
		}
	}

}
