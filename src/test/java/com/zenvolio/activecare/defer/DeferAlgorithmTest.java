/*
 * Checks the reminder schedule DeferAlgorithm computes from an update type, a start time and an
 * attempt count. Starts are backdated from the current time, so each expected value is the delay
 * from now to the next reminder. Mandatory and optional types follow the same steps in the initial
 * period and part after it. A null result means nothing more is scheduled.
 */
package com.zenvolio.activecare.defer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.Time;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reminder schedule from the shipped strings: steps 60,60,120,120,120,240,240,480 min over an
 * initial period of 1440 min, then optional packages daily at 2 h and mandatory ones every 60 min,
 * cut-off 4320 min after the start, at most 8 attempts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeferAlgorithmTest {

	private static final long MIN = 60 * 1000L;
	private static final long HOUR = 60 * MIN;
	/**
	 * 72 h is the 4320-minute cut-off.
	 */
	private static final long CUT_OFF = 72 * HOUR;

	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void closeStore() throws ApplicationException {
		PersistentStore.closeDataBase();
	}

	/** Times are read from the clock, which runs: a second's leeway. */
	private NextScheduledTime next(int type, long startedAgo, int attempt) {
		// The start is backdated by startedAgo, so 25 h puts the session an hour past the
		// 1440-minute initial period.
		long start = Time.getCurrentTime_TimeZoneAware() - startedAgo;
		return new DeferAlgorithm(ctx, type, start, attempt, false).getNextScheduledTime_TimeZoneAware();
	}

	@Test
	public void initialPeriodFollowsTheConfiguredSteps() {
		long start = Time.getCurrentTime_TimeZoneAware() - 150 * MIN;
		DeferAlgorithm algorithm = new DeferAlgorithm(ctx, DeferConstants.UPDATE_TYPE_MANDATORY, start, 0, false);
		NextScheduledTime t = algorithm.getNextScheduledTime_TimeZoneAware();
		// 150 min after the start the third step (ending at 240 min) is under way: 120 min.
		assertEquals(120 * MIN, t.mNextScheduledTime);
		// Two steps, 60 and 60 min, ended by minute 120, before 150, so the attempt count reads 2.
		assertEquals(2, algorithm.getAttempt());
		assertFalse(t.mIsTerminalAlarm);
		assertEquals(NextScheduledTime.NO_ACTION, t.mMadatoryPkgAction);
	}

	@Test
	public void afterTheInitialPeriodOptionalComesDailyAndMandatoryHourly() {
		NextScheduledTime optional = next(DeferConstants.UPDATE_TYPE_OPTIONAL, 25 * HOUR, 7);
		// The optional delay must equal what Time reports for the daily alarm at hour 2, within a
		// second.
		assertEquals(Time.getOptionalDailyAlarm(2), optional.mNextScheduledTime, 1000);
		assertFalse(optional.mIsTerminalAlarm);

		NextScheduledTime mandatory = next(DeferConstants.UPDATE_TYPE_MANDATORY, 25 * HOUR, 7);
		// Mandatory packages keep an hourly step after the initial period and lose the
		// remind-me-later choice.
		assertEquals(60 * MIN, mandatory.mNextScheduledTime);
		assertFalse(mandatory.mIsTerminalAlarm);
		assertEquals(NextScheduledTime.DISABLE_REMEIND_ME_LATER, mandatory.mMadatoryPkgAction);
	}

	@Test
	public void anAlarmThatWouldRunPastTheCutOffIsTheLastOneAtTheCutOff() {
		// Thirty minutes before the cut-off an hourly step would overrun it, so the delay shrinks
		// to 30 min and the alarm is marked terminal.
		NextScheduledTime mandatory = next(DeferConstants.UPDATE_TYPE_MANDATORY, CUT_OFF - 30 * MIN, 7);
		assertEquals(30 * MIN, mandatory.mNextScheduledTime, 1000);
		assertTrue(mandatory.mIsTerminalAlarm);

		// The daily hour is at least two hours away.
		NextScheduledTime optional = next(DeferConstants.UPDATE_TYPE_OPTIONAL, CUT_OFF - HOUR, 7);
		// An hour before the cut-off the daily alarm would also overrun it, so it is cut to that
		// hour and marked terminal.
		assertEquals(HOUR, optional.mNextScheduledTime, 1000);
		assertTrue(optional.mIsTerminalAlarm);
	}

	@Test
	public void nothingIsScheduledPastTheCutOffTheAttemptLimitOrForAnUnknownType() {
		// At the cut-off itself, at the limit of 8 attempts, and for an unknown type there is no
		// next time.
		assertNull(next(DeferConstants.UPDATE_TYPE_MANDATORY, CUT_OFF, 7));
		assertNull(next(DeferConstants.UPDATE_TYPE_OPTIONAL, 90 * MIN, 8));
		assertNull(next(DeferConstants.UPDATE_TYPE_UNKNOWN, 90 * MIN, 0));
	}
}
