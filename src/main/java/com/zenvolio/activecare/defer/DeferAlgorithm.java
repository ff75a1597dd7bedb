package com.zenvolio.activecare.defer;

import android.content.Context;

import com.zenvolio.activecare.util.Time;
import com.zenvolio.innodme.util.Log;

public class DeferAlgorithm {

	private static String LOG_TAG = "DeferAlgorithm";
	int mUpdateType;
	long mStartTime;
	private int mAttempt;
	private Context mContext;

	public DeferAlgorithm(Context aContext, int anUpdateType, long aStartTime,
			int aAttemptCount, boolean anIsReboot) {
		mContext = aContext;
		mUpdateType = anUpdateType;
		mStartTime = aStartTime;
		mAttempt = aAttemptCount;

	}

	public void setStartTime_TimeZoneAware(long aStartTime) {
		mStartTime = aStartTime;
	}

	public long getStartTime_TimeZoneAware() {
		return mStartTime;
	}

	public long getCurrentTime_TimeZoneAware() {
		long ct = Time.getCurrentTime_TimeZoneAware();

		return ct;
	}

	/**
	 * Returns null once cut-off is reached, attempts are used up, the type is unknown, or a branch
	 * yields null.
	 */
	public NextScheduledTime getNextScheduledTime_TimeZoneAware() {
		NextScheduledTime time = null, nt = null;

		// The attempt check uses mAttempt as it stands; getInitialPeriodAlarmTime may update it
		// only after this check.
		if (!this.isCutOffReached() && !numberOfAttemptsHasReached()) {

			switch (mUpdateType) {
			case DeferConstants.UPDATE_TYPE_UNKNOWN:
				break;
			case DeferConstants.UPDATE_TYPE_OPTIONAL:
				nt = optionalNextScheduledTime();
				break;
			case DeferConstants.UPDATE_TYPE_MANDATORY:
				nt = mandatoryNextScheduledTime();
				break;
			}

			time = nt;

		}

		return time;
	}

	private boolean numberOfAttemptsHasReached() {
		return mAttempt >= DeferConfiguration.MAX_NUMBER_OF_ATTEMPTS(mContext);
	}

	/**
	 * Within the initial period the next delay is the current interval; after it, a fixed repeat
	 * delay, marked terminal once it reaches the cut-off period.
	 */
	private NextScheduledTime mandatoryNextScheduledTime() {
		NextScheduledTime nst = new NextScheduledTime();
		long overshoot;
		long nextAlarmTime = getInitialPeriodAlarmTime();
		nst.mNextScheduledTime = nextAlarmTime;
		nst.mIsTerminalAlarm = false;

		// nextAlarmTime value 0 represents that initial period has elapsed,
		if (nextAlarmTime == 0) {
			Log.v(LOG_TAG, "getInitialPeriodAlarmTime: initial 24 hours limit is crossed");

			nst.mMadatoryPkgAction = 10;

			nextAlarmTime = DeferConfiguration.MANDATORY_PKG_POST_INITIAIAL_PERIOD_ALARM_TIME_IN_MILLIS(mContext);

			// prediction whether the cut-off time will be reached (if not, it
			// will overshoot after this on repeating timer set)
			overshoot = isOverShootingCutOffTime(nextAlarmTime);

			// -1 means the next alarm comes before the cut-off, so more alarms follow.
			if (overshoot == -1) {
				nst.mNextScheduledTime = nextAlarmTime;
				nst.mIsTerminalAlarm = false;

			} else {
				if (overshoot == 0) {
					// another permutation and combination to reach cutoff time
					// precisely
					// on some re-occurent timer
					// if DeferConfiguration.CUT_OFF_PERIOD_IN_MILLIS is a multiple of
					// MANDATORY_PKG_POST_INITIAIAL_PERIOD_ALARM_TIME_IN_MILLIS, then
					// this
					// happens

					nextAlarmTime = overshoot;

					nst.mNextScheduledTime = nextAlarmTime;
					nst.mIsTerminalAlarm = true;

				} else if (overshoot > 0) {
					// the re-occurent timer set overshoots cutoff time
					nextAlarmTime = overshoot;
					nst.mNextScheduledTime = nextAlarmTime;
					nst.mIsTerminalAlarm = true;

				} else {
					// if ever (with silly timer settings) we reach here, i.e.
					// inifite future, don't know what to do
					nst = null;

				}

			}

		}

		return nst;

	}

	/**
	 * Like the mandatory case, but after the initial period the delay comes from the configured
	 * daily time.
	 */
	private NextScheduledTime optionalNextScheduledTime() {
		NextScheduledTime nst = new NextScheduledTime();
		long overshoot;
		long nextAlarmTime = getInitialPeriodAlarmTime();

		// nextAlarmTime value 0 represents that initial period has elapsed,
		if (nextAlarmTime == 0) {
			Log.v(LOG_TAG, "getInitialPeriodAlarmTime: initial 24 hours limit is crossed");

			long dailyTimeForOptionalPkg = DeferConfiguration.OPTIONAL_PKG_DAILY_TIME(mContext);

			// since no more configurable-values for defer, and after initial 24
			// hour period we have to schedule now with OPTIONAL_PKG_DAILY_TIME
			nextAlarmTime = Time.getOptionalDailyAlarm(dailyTimeForOptionalPkg);

			// prediction whether the cut-off time will be reached (if not, it
			// will overshoot after this on repeating timer set)
			overshoot = isOverShootingCutOffTime(nextAlarmTime);

			if (overshoot == -1) {
				// no overshoot of cutoff time
				nst.mNextScheduledTime = nextAlarmTime;
				nst.mIsTerminalAlarm = false;

			} else {
				if (overshoot == 0) {

					// another permutation and combination to reach cutoff time
					// precisely
					// on some re-occurent timer
					// if DeferConfiguration.CUT_OFF_PERIOD_IN_MILLIS is a multiple of
					// DeferConfiguration.OPTIONAL_PKG_DAILY_TIME_IN_24_HOURS_FORMAT,
					// then
					// this
					// happens
					nextAlarmTime = overshoot;
					nst.mNextScheduledTime = nextAlarmTime;
					nst.mIsTerminalAlarm = true;

				} else if (overshoot > 0) {
					// overshoot now
					nextAlarmTime = overshoot;
					nst.mNextScheduledTime = nextAlarmTime;
					nst.mIsTerminalAlarm = true;

				} else {
					// if ever (with silly timer settings) we reach here, i.e.
					// infinite future, don't know what to do
					nst = null;

				}

			}
		} else {
			// Still inside the initial period: the nonzero interval is used as is.
			nst.mNextScheduledTime = nextAlarmTime;
			nst.mIsTerminalAlarm = false;
		}

		return nst;
	}

	/**
	 * Whether an alarm nextAlarmTime ms from now reaches the cut-off time (start time plus the
	 * cut-off period; none without a start time): -1 if not, else the ms from now to the cut-off.
	 */
	private long isOverShootingCutOffTime(long nextAlarmTime) {
		long cutOffTime = DeferConfiguration.CUT_OFF_PERIOD_IN_MILLIS(mContext);
		long timeNow = getCurrentTime_TimeZoneAware();
		long overshoot;

		if (mStartTime != 0 && ((timeNow + nextAlarmTime) >= (mStartTime + cutOffTime))) {
			overshoot = mStartTime + cutOffTime - timeNow;
		} else
			overshoot = -1;

		return overshoot;

	}

	/**
	 * Returns the length of the first interval whose running end is not yet past now, not an
	 * absolute time; 0 means none remain.
	 */
	private long getInitialPeriodAlarmTime() {

		long timeNow = getCurrentTime_TimeZoneAware();
		long startTime = mStartTime;
		long nextAlarmTime = 0;
		long sum = 0;

		if (!isInitialPeriodElapsed()) {

			int len = DeferConfiguration.DEFER_TIME_INTERVAL(mContext).length;
			for (int i = 0; i < len; i++) {

				sum = 0;
				for (int j = 0; j < i + 1; j++) {

					// Running total of intervals up to i, in minutes converted to ms.
					sum += (long) DeferConfiguration.DEFER_TIME_INTERVAL(mContext)[j]
							* DeferConfiguration.KInitialPeriodTimeUnitInMillis;
				}
				Log.v(LOG_TAG, "sum of prev values : " + "sum= " + sum);

				// Example: intervals 5,10,15 end at 5,15,30 min; 12 min after start picks i=1 and
				// returns 10 min.
				if ((startTime + sum) >= timeNow) {
					// Side effect: the attempt count follows the interval index.
					mAttempt = i;
					nextAlarmTime = (long) DeferConfiguration.DEFER_TIME_INTERVAL(mContext)[i]
							* DeferConfiguration.KInitialPeriodTimeUnitInMillis;
					return nextAlarmTime;
				}
			}

		}

		return nextAlarmTime;
	}
	

	private long getInitialPeriod() {

		long initialCommonPeriod = DeferConfiguration.INITIAL_COMMON_PERIOD_IN_MILLIS(mContext);

		return initialCommonPeriod;
	}
	

	private boolean isInitialPeriodElapsed() {
		boolean isInitialPeriodElapsed = false;

		long timeNow = getCurrentTime_TimeZoneAware();
		long diff = timeNow - mStartTime;

		if (diff >= getInitialPeriod()) {
			isInitialPeriodElapsed = true;
		}

		return isInitialPeriodElapsed;
	}

	public boolean isCutOffReached() {

		Log.v(LOG_TAG, "DeferAlgorithm::isCutOffReached");

		long cutOffTime = DeferConfiguration.CUT_OFF_PERIOD_IN_MILLIS(mContext);
		Log.v(LOG_TAG, "DeferAlgorithm::isCutOffReached:: cutOffTime="
				+ cutOffTime);

		long timeNow = getCurrentTime_TimeZoneAware();
		Log.v(LOG_TAG, "DeferAlgorithm::isCutOffReached:: timeNow=" + timeNow);
		Log.v(LOG_TAG, "DeferAlgorithm::isCutOffReached:: mStartTime="
				+ mStartTime);
		boolean isCutOffReached = false;

		// A start time of 0 means none was recorded, so cut-off is never reported.
		if (mStartTime == 0) {
			// no start time recorded yet, so cut-off cannot have been reached
		} else {
			long diff = timeNow - mStartTime;
			Log.v(LOG_TAG, "DeferAlgorithm::isCutOffReached:: diff=" + diff);
			if (diff >= cutOffTime) {
				isCutOffReached = true;
				Log.v(LOG_TAG,
						"DeferAlgorithm::isCutOffReached:: diff >= cutOffTime == TRUE so isCutOffReached==TRUE");
			} else {
				isCutOffReached = false;
				Log.v(LOG_TAG,
						"DeferAlgorithm::isCutOffReached:: diff >= cutOffTime == FALSE so isCutOffReached==FALSE");
			}
		}

		return isCutOffReached;
	}

	public int getAttempt() {
		return mAttempt;
	}

}
