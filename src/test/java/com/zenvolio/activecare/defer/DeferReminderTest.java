/*
 * Drives ApplicationManager.defer() through three cases and checks the result of each. Every case
 * first sets up a waiting package with a severity and back-dates the time its prompt first showed.
 * It then reads the delay of the armed OneShotAlarm and the persisted DeferPolicy60 state. The
 * last case calls defer() a second time to show the package being dropped. closeStore closes
 * PersistentStore's database after every test so the next one does not inherit it.
 */
package com.zenvolio.activecare.defer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.update.UpdateConstants;
import com.zenvolio.activecare.update.Updates;
import com.zenvolio.activecare.util.OneShotAlarm;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.Time;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ApplicationManager.defer() runs DeferPolicy60 for the waiting package and arms the reminder
 * (util.OneShotAlarm) at the time DeferAlgorithm gives, or drops the package.
 */
@RunWith(RobolectricTestRunner.class)
public class DeferReminderTest {

	/**
	 * One minute in milliseconds; the start offsets passed to defer and the delay it returns are
	 * counted in these units.
	 */
	private static final long MIN = 60 * 1000L;

	/**
	 * The Robolectric application, cast so the tests can call ApplicationManager's own methods;
	 * the helper and every test share it.
	 */
	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();

	@After
	public void closeStore() throws ApplicationException {
		PersistentStore.closeDataBase();
	}

	/** Defers the package whose prompt first showed startedAgo ms ago; the reminder's delay in min. */
	private long defer(int severity, long startedAgo) throws Exception {
		// The package is set up with the requested severity before anything is deferred, so
		// defer() has a package to act on.
		Updates.session(app, severity, 3, 3);
		// Back-dates the prompt by startedAgo on the app's time-zone-aware clock, which is how far
		// into the defer period each test starts.
		app.setStartTime(Time.getCurrentTime_TimeZoneAware() - startedAgo);
		// Taken just before defer() so the measured delay starts here. Rounding to whole minutes
		// absorbs the whole-second trigger and the time the call takes: a trigger 120 min and 0.4
		// s later gives round(120.007) = 120.
		long now = System.currentTimeMillis();
		app.defer();
		// The alarm is armed in whole seconds a little after now.
		return Math.round((Updates.alarm(app, OneShotAlarm.class).getTriggerAtMs() - now) / (double) MIN);
	}

	@Test
	public void optionalPackageInTheInitialPeriodFollowsTheConfiguredSteps() throws Exception {
		// Severity 101, 150 minutes in: the reminder comes in 120 minutes, remind-me-later stays
		// enabled, and the policy's attempt counter reads 2.
		assertEquals(120, defer(101, 150 * MIN));
		assertFalse(app.shouldDisableRemindMeLater());
		assertEquals(2, app.getPersistentDeferPolicy60().getDeferAttempt());
	}

	@Test
	public void mandatoryPackageAfterTheInitialPeriodComesBackHourlyWithoutRemindMeLater() throws Exception {
		// Severity 201, 25 hours in: the reminder comes hourly, remind-me-later is disabled, and
		// the policy is not yet terminal.
		assertEquals(60, defer(201, 25 * 60 * MIN));
		assertTrue(app.shouldDisableRemindMeLater());
		assertFalse(app.getPersistentDeferPolicy60().getTerminal());
	}

	@Test
	public void lastReminderComesAtTheCutOffAndThenThePackageIsDropped() throws Exception {
		// Starting 30 minutes before the 72-hour mark, the reminder lands exactly on it (30 min),
		// and the policy is flagged terminal.
		assertEquals(30, defer(201, 72 * 60 * MIN - 30 * MIN));
		assertTrue(app.getPersistentDeferPolicy60().getTerminal());

		// The reminder at the cut-off defers again: the package goes.
		app.defer();
		// Only the last broadcast is checked, because earlier ones from the first defer() are
		// still recorded in the list.
		Intent dropped = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(UpdateConstants.UPDATE_SCREEN_EVENT, dropped.getAction());
		assertEquals(2, dropped.getIntExtra(UpdateConstants.UPDATE_SCREEN_USER_SELECTED_OPTION, -1));
		// Dropping the package also removes the persisted policy, so nothing remains to defer.
		assertNull(app.getPersistentDeferPolicy60());
	}
}
