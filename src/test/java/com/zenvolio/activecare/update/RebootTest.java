/*
 * Boots ActiveCareService with DEVICE_BOOTED_ACTION while a deferred update is recorded, then
 * checks the reminder, the defer state and the package. restartReminder restarts the engine, marks
 * a check pending, records a session and backdates its start time. It then boots the service and
 * returns the OneShotAlarm it armed. boot waits until the queued-session count reaches the
 * expected value and joins any ProcessSessionRequest thread, so assertions read a settled count.
 * The last test instead writes the engine's package files, marks the session restored and
 * backdates it 80 hours, then waits until no session is left in the app or the engine.
 */
package com.zenvolio.activecare.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.UpdateScreen;
import com.zenvolio.activecare.util.OneShotAlarm;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.Time;
import com.zenvolio.innodme.DMEFacade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * DEVICE_BOOTED with a deferred update: ActiveCareService's boot path runs
 * updateModuleRebootHandler, which re-arms the reminder by the package's type, cleans up when the
 * install had been agreed to, or drops the package past its cut-off. Where a device-initiated
 * check is pending, the service queues it behind the update session and starts no engine session.
 */
@RunWith(RobolectricTestRunner.class)
public class RebootTest {

	/**
	 * Set to "true" before each boot and back to "false" in teardown.
	 */
	private static final String CHECK_PENDING = "./FwUpdate/Flash/Ext/CheckPending";

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
	private ServiceController<ActiveCareService> service;

	@After
	public void closeStore() throws ApplicationException {
		// The 4 and true are passed as they stand.
		DMEFacade.mtreeSetNative(CHECK_PENDING, "false", 4, true);
		PersistentStore.closeDataBase();
	}

	/**
	 * The restart's reminder for a package first prompted startedAgo ms ago, of this severity;
	 * the service that booted stays in service.
	 */
	private ScheduledAlarm restartReminder(int severity, long startedAgo) throws Exception {
		Updates.restartEngine(app);
		DMEFacade.mtreeSetNative(CHECK_PENDING, "true", 4, true);
		// The session must be recorded before the start time is backdated and before the service
		// boots.
		Updates.session(app, severity, 3, 4);
		app.setStartTime(Time.getCurrentTime_TimeZoneAware() - startedAgo);
		service = Robolectric.buildService(ActiveCareService.class, new Intent(ActiveCareService.DEVICE_BOOTED_ACTION)).create();
		boot(service, 1);
		return Updates.alarm(app, OneShotAlarm.class);
	}

	private void boot(ServiceController<ActiveCareService> service, int queued) throws InterruptedException {
		service.startCommand(0, queued);
		// Polls up to 200 × 50 ms = 10 s for the queued count to reach queued.
		for (int i = 0; i < 200 && app.getQueuedSessionsCount() < queued; i++)
			Thread.sleep(50);
		// Any thread with ProcessSessionRequest in its stack is joined for up to 10 s, so the
		// count no longer changes when it is checked.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().contains("ProcessSessionRequest"))
					t.join(10000);
		assertEquals(queued, app.getQueuedSessionsCount());
	}

	@Test
	public void bootReArmsThePendingReminderOrCleansUpAfterAnAgreedInstall() throws Exception {
		long delay = restartReminder(201, 25 * 3600 * 1000L).getTriggerAtMs() - System.currentTimeMillis();
		// Severity 201 started 25 hours ago gives a reminder 3600 s out, within 2 s.
		assertEquals("the mandatory package's hourly reminder", 3600, delay / 1000.0, 2);
		assertNotNull(app.getPersistentDeferPolicy60());

		app.updateManager().setApplyUpdateTag(true);
		// A second boot on the same service queues a second session. With the apply tag set, the
		// defer policy and the update info are both cleared.
		boot(service, 2);
		assertNull(app.getPersistentDeferPolicy60());
		assertNull(app.getPersistableUpdateInfo());
	}

	@Test
	public void anOptionalPackageIsRemindedByTheOptionalRuleAfterARestart() throws Exception {
		ScheduledAlarm reminder = restartReminder(101, 30 * 3600 * 1000L);
		Calendar twoAm = Calendar.getInstance();
		twoAm.add(Calendar.DAY_OF_YEAR, 1);
		twoAm.set(Calendar.HOUR_OF_DAY, 2);
		twoAm.set(Calendar.MINUTE, 0);
		// Milliseconds are not zeroed here, so the expected time carries up to 999 ms of the
		// current second; the 3000 ms tolerance covers that.
		twoAm.set(Calendar.SECOND, 0);
		assertEquals("the next 02:00", twoAm.getTimeInMillis(), reminder.getTriggerAtMs(), 3000.0);
		assertFalse(app.shouldDisableRemindMeLater());
	}

	@Test
	public void rejectAfterTheReminderEndsItAndTheDeferState() throws Exception {
		assertNotNull(restartReminder(201, 25 * 3600 * 1000L));
		UpdateScreen screen = Robolectric.buildActivity(UpdateScreen.class, new Intent(app, UpdateScreen.class)).setup().get();
		// Reject after the restart must remove the reminder alarm and the defer policy.
		screen.findViewById(R.id.BTN_UPDT_SCRN_REJECT).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Updates.alarm(app, OneShotAlarm.class));
		assertNull(app.getPersistentDeferPolicy60());
	}

	/** Past the cut-off the restart drops the package: the recovery session asks for no install. */
	@Test
	public void aPackageDroppedAtBootShowsNoPromptAndLeavesNoDeferState() throws Exception {
		File dir = app.getDir("dme", 0);
		// The state file, with version 2.0 and size 4, and the package are written before the
		// engine restarts and reads them.
		Files.write(new File(dir, "fumo.txt").toPath(), "state=downloaded\nversion=2.0\nsize=4\n".getBytes());
		Files.write(new File(dir, "ipth_package.bin").toPath(), new byte[4]);
		Updates.restartEngine(app);
		Updates.session(app, 201, 3, 4);
		// As the restart's ApplicationManager.onCreate restores it.
		ActiveSessionInfo restored = app.getActiveSession();
		// Session type 5 is set and stored back through updateActiveSession.
		restored.setSessionType(5);
		app.updateActiveSession(restored);
		// 80 hours back is the age this test uses to drop the package at boot.
		app.setStartTime(Time.getCurrentTime_TimeZoneAware() - 80 * 3600 * 1000L);
		Updates.home(app, true);

		Robolectric.buildService(ActiveCareService.class, new Intent(ActiveCareService.DEVICE_BOOTED_ACTION)).create().startCommand(0, 1);
		// Polls up to 500 times, idling the main looper and sleeping 20 ms each time, until
		// neither the app nor the engine has a session.
		for (int i = 0; i < 500 && (app.isActiveSession() || DMEFacade.numberOfSessionsNative() > 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(app.isActiveSession());
		// The engine must no longer hold the package, with no UpdateScreen started and no defer
		// policy left.
		assertFalse(DMEFacade.isPkgExisting());
		assertNull(Updates.started(app, UpdateScreen.class));
		assertNull(app.getPersistentDeferPolicy60());
	}
}
