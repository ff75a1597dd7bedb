/*
 * Schedules and cancels two broadcast alarms through AlarmManager: a one-shot alarm delivered to
 * OneShotAlarm and a repeating one delivered to RepeatingAlarm. Both use request code 0, and the
 * stop methods rebuild matching PendingIntents through cancel, so setting an alarm again replaces
 * the pending one rather than adding another.
 */
package com.zenvolio.activecare.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.innodme.util.Log;

import java.util.Calendar;

public class Alarm {
	private static final String LOG_TAG = "Alarm";
	private Context context;

	public Alarm(Context context) {
		this.context = context;
	}

	public void setOneShotAlarm(long inputAlarm) {
		long alarm = inputAlarm;

		// A negative delay is only logged; the alarm is still set at a time already past, which
		// AlarmManager delivers at once.
		if (alarm < 0) {
			Log.v(LOG_TAG, "warning: negative value");
		}

		Intent intent = new Intent(context, OneShotAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		int ialarm = (int) alarm;

		// The delay counts seconds on wall-clock time and the long is narrowed to int first; for
		// example, 90 fires one and a half minutes after now.
		calendar.add(Calendar.SECOND, (int) alarm);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	public void stopOneShotAlarm() {
		cancel(OneShotAlarm.class);
	}

	public void startRepeatingAlarm(long timeFirst, long timeInterval) {
		Intent intent = new Intent(context, RepeatingAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// With ELAPSED_REALTIME_WAKEUP, timeFirst is milliseconds since boot, not a wall-clock
		// time.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeFirst, // start in time
				timeInterval, // repeat with
				sender);

		Log.v(LOG_TAG, "startRepeatingAlarm started");
	}

	public void stopRepeatingAlarm() {
		cancel(RepeatingAlarm.class);

		Log.v(LOG_TAG, "stopRepeatingAlarm stopped");
	}

	/**
	 * Stopping must rebuild the same intent and request code so it matches the PendingIntent its
	 * alarm was set with.
	 */
	private void cancel(Class<?> receiver) {
		Intent intent = new Intent(context, receiver);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
