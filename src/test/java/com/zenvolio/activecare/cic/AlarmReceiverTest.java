/*
 * Sends one broadcast to AlarmReceiver, waits for the check-in task it starts, and checks that the
 * check-in alarm was re-armed exactly one stored interval after the broadcast. A phone call is
 * marked active beforehand and cleared after the test, so the task stops before its download. The
 * accepted window runs from the time before the broadcast plus the interval to the time after the
 * task plus the interval.
 */
package com.zenvolio.activecare.cic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.util.PersistentStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@After
	public void endCall() {
		ApplicationManager.setPhoneCallActive(false);
	}

	@Test
	public void checkInAlarmRunsAlarmTaskThatRearmsTheAlarm() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// A call in progress makes the task skip the check-in download after it re-arms.
		ApplicationManager.setPhoneCallActive(true);
		long before = System.currentTimeMillis();

		ctx.sendBroadcast(new Intent(ctx, AlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		// Waits for the check-in task through the Sessions helper, so the alarm has been re-armed
		// before the alarms are read.
		Sessions.checkInTaskDone();
		long after = System.currentTimeMillis();

		// Only the alarm task re-arms at exactly now + interval; the start's task adds a random spread.
		long interval = ((AlarmInfo) PersistentStore.get(AlarmInfo.serialVersionUID)).getCheckInFrequencyInterval() * 1000;
		ScheduledAlarm cic = null;
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Alarms for other receivers are skipped; if several target AlarmReceiver, the last one
		// listed is kept.
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				cic = alarm;
			}
		}
		assertNotNull(cic);
		assertTrue(cic.getTriggerAtMs() + " not in " + (before + interval) + ".." + (after + interval),
				cic.getTriggerAtMs() >= before + interval && cic.getTriggerAtMs() <= after + interval);
	}
}
