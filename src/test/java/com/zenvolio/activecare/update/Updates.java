/*
 * Static helpers that put the Robolectric environment into the states the update tests need, and
 * read back what the code under test did. session seeds ApplicationManager's active session,
 * battery and home shape the device, alarm and fire find and trigger a scheduled alarm,
 * runUpdateLocalService runs the service start that alarm queued, and started reads the activity
 * log. An alarm can only be found and fired once something has scheduled it. The reading helpers
 * drain Robolectric's queues, so a later call sees only later events.
 */
package com.zenvolio.activecare.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;

import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.SessionInfo;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.innodme.DMEFacade;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Collections;

/** What the update tests set up as the phone would have it: the session, battery, home screen. */
public final class Updates {
	private Updates() {
	}

	/**
	 * The device-initiated session, its package's severity and where it stands (action, state),
	 * reported to ApplicationManager as the engine's callbacks do.
	 */
	public static void session(ApplicationManager app, int severity, int action, int state) throws Exception {
		Sessions.checkInTaskDone();
		// A session is added only when none is active, so repeated calls in one test reuse the
		// same active session and overwrite its fields.
		if (app.getActiveSession() == null) {
			SessionInfo s = new SessionInfo();
			s.setSessionInfo(null, 7, 1, 2);
			app.addSession(s);
		}
		ActiveSessionInfo a = app.getActiveSession();
		a.setPkgSeverity(severity);
		a.setAction(action);
		a.setState(state);
		a.setActiveSessionPkgInfo("Security fixes and a faster camera.", null, "pkg", "maker", 0, 4);
		app.updateActiveSession(a);
	}

	/**
	 * DMEFacade starts the engine once per process, on the working directory of that time: this
	 * starts it over on the test's own, so that the engine's state is what that directory holds.
	 */
	public static void restartEngine(ApplicationManager app) throws Exception {
		// Clears the private static running flag by reflection so the facade no longer treats the
		// engine as started; initDME and then startEngineNative start it again, in that order.
		Field running = DMEFacade.class.getDeclaredField("mDmeRunning");
		running.setAccessible(true);
		running.setBoolean(null, false);
		DMENativeInterface.initDME(app);
		DMEFacade.startEngineNative();
	}

	/** The sticky battery broadcast at level percent. */
	public static void battery(Context ctx, int level) {
		// EXTRA_SCALE of 100 makes level a percentage: level 15 is read as 15 out of 100.
		ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Idling lets receivers handle the sticky broadcast before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's task in front (true) or another app's (false). */
	public static void home(Context ctx, boolean inFront) {
		ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers the launcher with a MAIN/HOME/DEFAULT filter so code resolving the home intent
		// finds it; addActivityIfNotPresent keeps repeated calls from adding it twice.
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		RunningTaskInfo task = new RunningTaskInfo();
		task.baseActivity = inFront ? launcher : new ComponentName("com.example.browser", "com.example.browser.Main");
		// The one-task list replaces any earlier list; its base activity is the launcher when
		// inFront is true, otherwise another app's activity.
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The pending alarm whose intent targets the receiver, or null. */
	public static ScheduledAlarm alarm(Context ctx, Class<?> receiver) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Matches on the class name of the component in each pending intent's saved intent, and
		// returns the first match.
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return alarm;
		return null;
	}

	/** Fires the alarm as the alarm manager would, and delivers its broadcast. */
	public static void fire(Context ctx, ScheduledAlarm alarm) {
		shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		// fireAlarm sends the broadcast; idling the main looper is what lets the receiver run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UpdateLocalService start that an alarm asked for, to the end of its worker. */
	public static void runUpdateLocalService(Context ctx) throws InterruptedException {
		Intent started = shadowOf((android.app.Application) ctx).getNextStartedService();
		Robolectric.buildService(UpdateLocalService.class, started).create().startCommand(0, 1);
		// The service's work runs on a thread named UpdateLocalService; every thread of that name
		// is joined, up to 10 s each, before the looper is idled for what it posted.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("UpdateLocalService".equals(t.getName()))
				t.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity started of the class, skipping others; null if none. */
	public static Intent started(Context ctx, Class<?> cls) {
		Intent in;
		// Each getNextStartedActivity call removes the intent from the queue, so other classes'
		// activities before the match are dropped and later calls won't see them.
		while ((in = shadowOf((android.app.Application) ctx).getNextStartedActivity()) != null)
			if (in.getComponent() != null && cls.getName().equals(in.getComponent().getClassName()))
				return in;
		return null;
	}
}
