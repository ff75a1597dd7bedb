/*
 * Drives the update reminder path under Robolectric and checks where it ends up. Each test sets
 * the home-screen or call state, then reminderFires builds a mandatory session, defers it, fires
 * the scheduled OneShotAlarm and runs the service it started. The assertions read which activities
 * were started and what notification id 1 shows. The ApplicationManager is shared with the Updates
 * helpers, and the persistent store is closed after every test. Started activities are consumed as
 * they are read, so each check sees only what happened since the previous one.
 */
package com.zenvolio.activecare.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.UpdateScreen;
import com.zenvolio.activecare.util.OneShotAlarm;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.Time;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A reminder alarm (util.OneShotAlarm) starts UpdateLocalService, whose UpdateScreenController
 * shows UpdateScreen on the home screen, else posts UpdateNotifier's countdown first, and waits
 * for a call to end.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();

	@After
	public void closeStore() throws ApplicationException {
		PersistentStore.closeDataBase();
	}

	/** A mandatory package deferred a day after its first prompt; its reminder fires. */
	private void reminderFires() throws Exception {
		Updates.session(app, 201, 3, 4);
		// Moves the recorded start back 25 hours, 90,000,000 ms, so the prompt is more than a day
		// old when defer runs.
		app.setStartTime(Time.getCurrentTime_TimeZoneAware() - 25 * 3600 * 1000L);
		app.defer();
		Updates.fire(app, Updates.alarm(app, OneShotAlarm.class));
		// fire delivers the alarm's broadcast, which queues a service start; runUpdateLocalService
		// then runs that start, so the two must stay in this order.
		Updates.runUpdateLocalService(app);
	}

	@Test
	public void onTheHomeScreenTheUpdateScreenShowsElseTheNotificationCountsDownFirst() throws Exception {
		Updates.home(app, true);
		reminderFires();
		assertNotNull(Updates.started(app, UpdateScreen.class));

		Updates.home(app, false);
		reminderFires();
		// With another app in front no UpdateScreen is started, and the notification is posted
		// instead.
		assertNull(Updates.started(app, UpdateScreen.class));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1));
		// Ten seconds of main-looper time move the countdown on: the ticker then reads 2 min 50
		// sec, so it began at three minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Software update in 2 min 50 sec", shadowOf(nm).getNotification(1).tickerText.toString());

		// At the end of the countdown the notification goes and the screen waits for the home screen.
		Updates.home(app, true);
		// 180 seconds cover the 170 seconds left on the countdown, with margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		assertNull(shadowOf(nm).getNotification(1));
		Intent shown = null;
		// Polls for up to 100 × 50 ms = 5 s, because the screen is started from another thread
		// rather than from the looper that idleFor runs.
		for (int i = 0; i < 100 && shown == null; i++) {
			Thread.sleep(50); // the waiting thread
			shown = Updates.started(app, UpdateScreen.class);
		}
		assertNotNull(shown);
	}

	@Test
	public void duringACallTheUpdateScreenWaitsForTheCallToEnd() throws Exception {
		Updates.home(app, true);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Idling delivers the off-hook state to listeners before the reminder fires.
		shadowOf(Looper.getMainLooper()).idle();
		reminderFires();
		assertNull(Updates.started(app, UpdateScreen.class));

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// After the call goes idle and the looper runs, the waiting screen is started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(Updates.started(app, UpdateScreen.class));
	}
}
