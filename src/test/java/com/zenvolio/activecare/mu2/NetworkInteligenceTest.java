/*
 * Every test starts from the same setup. The MU2 network-intelligence nodes are written through
 * CarrierHost, the battery is reported at 30%, and startNetworkIntelligence begins a wait that is
 * bounded by an MU2Alarm and not yet satisfied. Each test then meets the criteria, restarts the
 * device or fires the alarm. It checks started services and the scheduled MU2Alarm to tell whether
 * the check ran, the wait was set up again, or the wait ended. tearDown writes the BatteryLevel
 * node to 30 and closes the host.
 */
package com.zenvolio.activecare.mu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenvolio.activecare.CarrierHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * Network intelligence: the MU2 trigger carries the criteria read from the management tree (bearer
 * LTE or Wi-Fi, battery at least 50%, not roaming); the app waits for them, then starts the update
 * check, unless the wait is ended first.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkInteligenceTest {

	/**
	 * Prefix shared by all MU2 configuration nodes written below.
	 */
	private static final String MU2_NODE = "./ZenvoLio/Custom/Configuration/MU2/";

	private final CarrierHost host = new CarrierHost();
	/**
	 * Shadow of the host's application, used to see which services were started.
	 */
	private final ShadowApplication app = shadowOf(host.app);
	private ShadowAlarmManager alarms;

	@Before
	public void triggerWithBatteryTooLow() {
		CarrierHost.setNode(MU2_NODE + "EnableNetworkIntelligence", "true");
		CarrierHost.setNode(MU2_NODE + "Bearer", "WIFI,LTE");
		CarrierHost.setNode(MU2_NODE + "BatteryLevel", "50");
		CarrierHost.setNode(MU2_NODE + "RoamingStatus", "false");
		CarrierHost.setNode(MU2_NODE + "MaxPauseTime", "3600");
		battery(30);
		// With the battery at 30 against a criterion of 50, the criteria must not be met before
		// the wait starts.
		assertFalse(MU2.isCriteriaMet(true));
		MU2.startNetworkIntelligence(false);
		idle();
		alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = mu2Alarm();
		assertNotNull("the wait ends at MaxPauseTime at the latest", alarm);
		// Adding 500 ms rounds the remaining milliseconds to the nearest second before integer
		// division: 3,599,800 ms left gives (3,599,800 + 500) / 1000 = 3600.
		assertEquals(3600, (alarm.triggerAtTime - System.currentTimeMillis() + 500) / 1000);
		// A connectivity change makes the app check again, but the battery still fails, so no
		// service may start.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertNull("battery below the criterion: still waiting", app.getNextStartedService());
	}

	@After
	public void tearDown() throws Exception {
		CarrierHost.setNode(MU2_NODE + "BatteryLevel", "30");
		host.close();
	}

	/**
	 * Picks the alarm whose PendingIntent targets MU2Alarm, since other alarms may be scheduled
	 * too; null when there is none.
	 */
	private ShadowAlarmManager.ScheduledAlarm mu2Alarm() {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent target = shadowOf(a.operation).getSavedIntent();
			if (target.getComponent() != null && target.getComponent().getClassName().equals(MU2Alarm.class.getName())) {
				return a;
			}
		}
		return null;
	}

	private void battery(int level) {
		// Sticky, so later receivers still see this level; with scale 100 the level is the
		// percentage directly.
		host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
		idle();
	}

	/**
	 * Runs pending main-thread work, such as broadcast receivers, so assertions see its effects.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void criteriaMetStartsTheUpdateCheckAndEndsTheWait() {
		battery(80);
		// Raising the battery to 80 starts the update check and removes the MU2 alarm.
		assertEquals("com.zenvolio.activecare.USER_INITATED_FOTA", app.getNextStartedService().getAction());
		assertNull(mu2Alarm());
		// A second rise starts nothing, showing the app stopped listening once the check began.
		battery(90);
		assertNull("no longer waiting", app.getNextStartedService());
	}

	@Test
	public void restartKeepsTheWaitUntilMaxPauseTime() {
		AlarmManager am = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		// Cancelled first, so any MU2 alarm found afterwards must have come from the boot
		// handling.
		am.cancel(mu2Alarm().operation); // a restart clears the alarms
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ShadowAlarmManager.ScheduledAlarm alarm = mu2Alarm();
		assertNotNull("the saved wait is set up again", alarm);
		// The saved wait is re-armed for its remaining time, still about 3600 s; the comparison
		// allows 1.5 s either way.
		assertEquals(3600, (alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0, 1.5);
	}

	@Test
	public void maxPauseAlarmEndsTheWait() {
		// Firing the alarm ends the wait: the alarm is gone and later meeting the criteria starts
		// nothing.
		alarms.fireAlarm(mu2Alarm());
		idle();
		assertNull(mu2Alarm());
		battery(80);
		assertNull("the wait was cancelled", app.getNextStartedService());
	}
}
