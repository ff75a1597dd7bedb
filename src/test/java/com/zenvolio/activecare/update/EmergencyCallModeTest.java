/*
 * Sends EMERGENCY_CALLBACK_MODE_CHANGED and checks what the app does in each case. With an alert
 * open, the alert closes; otherwise the session is ended, and a reminder that comes due is
 * deferred again. On leaving the mode, a paused download resumes. ecm delivers only the broadcast
 * task, so any message the receiver posts to ActiveCareService's handler stays queued, and
 * hasMessages can see it. The reminder tests backdate the start time, call defer or fire the alarm
 * while in the mode, then run the update service and inspect the OneShotAlarm it arms. Teardown
 * clears the static mode flag, the handler's queue and the store.
 */
package com.zenvolio.activecare.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.UpdateScreen;
import com.zenvolio.activecare.ui.alert.DMAlertActivity;
import com.zenvolio.activecare.util.OneShotAlarm;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.Time;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * EMERGENCY_CALLBACK_MODE_CHANGED: entering ECM closes an open DM alert or ends the session, and a
 * reminder due meanwhile defers again; leaving it resumes a paused download. The session messages
 * go to ActiveCareService's handler, which posts them to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyCallModeTest {

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
	/**
	 * Captured once per test; the assertions read message codes 2 and 100 from this handler's
	 * queue.
	 */
	private final Handler service = ActiveCareService.getServiceHandler();

	@After
	public void leaveEcm() throws ApplicationException {
		// The static flag outlives the test, so it is cleared here; removing queued messages keeps
		// them from reaching the engine.
		EmergencyCallModeListener.state = false;
		service.removeCallbacksAndMessages(null);
		PersistentStore.closeDataBase();
	}

	/** Delivers the broadcast only, so what it sends the service is still queued. */
	private void ecm(boolean on) {
		// Idling first finishes earlier work. runOneTask then runs only the broadcast delivery,
		// leaving the messages it posts unprocessed.
		shadowOf(Looper.getMainLooper()).idle();
		app.sendBroadcast(new Intent("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED").putExtra("phoneinECMState", on));
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void enteringClosesTheAlertOrEndsTheDownloadAndLeavingResumesIt() throws Exception {
		Updates.session(app, 201, 2, 4); // a paused download
		Bundle alert = new Bundle();
		alert.putString("prompt", "Your phone's settings were updated.");
		ActivityController<DMAlertActivity> shown = Robolectric.buildActivity(DMAlertActivity.class,
				new Intent(app, DMAlertActivity.class).putExtra("com.zenvolio.activecare.ui.alert.UIAlertParams", alert)).setup();
		// With the alert open, entering the mode finishes the alert and queues no message 2.
		ecm(true);
		assertTrue(shown.get().isFinishing());
		assertFalse(service.hasMessages(2));
		shown.pause().stop().destroy();

		// With no alert left, entering the mode again queues message 2.
		ecm(true);
		assertTrue("IPTH_EVENT_TERMINATE", service.hasMessages(2));
		service.removeMessages(2);

		// Leaving the mode clears the flag and queues message 100.
		ecm(false);
		assertFalse(EmergencyCallModeListener.state);
		assertTrue("call-state change 102, which resumes the download", service.hasMessages(100));
	}

	@Test
	public void aReminderDueDuringEcmDefersAgain() throws Exception {
		Updates.session(app, 201, 3, 4);
		// The start time is set 25 hours back before defer arms the reminder.
		app.setStartTime(Time.getCurrentTime_TimeZoneAware() - 25 * 3600 * 1000L);
		app.defer();
		ecm(true);
		// The reminder fired during the mode leaves no alarm until the update service runs. The
		// service then arms the next alarm and starts no UpdateScreen.
		Updates.fire(app, Updates.alarm(app, OneShotAlarm.class));
		assertNull(Updates.alarm(app, OneShotAlarm.class));

		Updates.runUpdateLocalService(app);
		assertNotNull("the next reminder", Updates.alarm(app, OneShotAlarm.class));
		assertNull(Updates.started(app, UpdateScreen.class));
	}

	/** The deferral in ECM goes by the package's type: optional a day and more on, the next 02:00. */
	@Test
	public void anOptionalPackagesReminderDuringEcmDefersByTheOptionalRule() throws Exception {
		Updates.session(app, 101, 3, 4);
		app.setStartTime(Time.getCurrentTime_TimeZoneAware() - 30 * 3600 * 1000L);
		ecm(true);
		// The broadcast goes straight to the OneShotAlarm receiver, and the looper is idled to
		// deliver it.
		app.sendBroadcast(new Intent(app, OneShotAlarm.class));
		shadowOf(Looper.getMainLooper()).idle();
		Updates.runUpdateLocalService(app);
		long delay = Updates.alarm(app, OneShotAlarm.class).getTriggerAtMs() - System.currentTimeMillis();
		// The delay must exceed 3700 s, more than one hour plus a margin, and Remind me later must
		// stay enabled.
		assertTrue("not the mandatory rule's hour: " + delay, delay > 3700 * 1000L);
		assertFalse(app.shouldDisableRemindMeLater());
	}
}
