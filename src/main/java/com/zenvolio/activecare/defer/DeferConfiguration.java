/*
 * Reads defer-scheduling settings from app resources through ConfigResourceUtil and
 * Context.getString and converts them to the units DeferAlgorithm works in. Periods configured in
 * minutes come back in milliseconds. The interval list is turned from running totals into per-step
 * differences and cached in static state. The attempt limit and the optional daily time are
 * returned as read.
 */
package com.zenvolio.activecare.defer;

import android.content.Context;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.util.ConfigResourceUtil;
import com.zenvolio.innodme.util.Log;

public class DeferConfiguration {

	// 1000 = 1 second
	public static final long DEFER_TIME_INTERVAL_DELTA_FACTOR_IN_MIILIS = 1000;

	// 60000 = 1 minute
	public static final long  KInitialPeriodTimeUnitInMillis = 1 * 60 * 1000;

	private static String LOG_TAG = "DeferConfiguration";
	/**
	 * Filled on the first DEFER_TIME_INTERVAL call and returned unchanged afterwards, so later
	 * changes to the configured strings are not picked up.
	 */
	private static int[] mDeferTimeIntervalArray = null;
	/**
	 * Write position for setNextMember; it is never reset, which holds up only because the array
	 * is built just once.
	 */
	private static int mIndex = 0;

	/**
	 * Resource ids for 21 interval members; a configured array size above 21 makes the lookup by
	 * index throw ArrayIndexOutOfBoundsException.
	 */
	static final int[] strMember = {
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_0_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_1_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_2_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_3_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_4_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_5_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_6_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_7_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_8_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_9_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_10_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_11_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_12_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_13_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_14_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_15_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_16_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_17_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_18_MEMBER, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_19_MEMBER,
		R.string.STR_DEFER_TIME_INTERVAL_ARRAY_20_MEMBER
	};
	
	/**
	 * Members are read as running totals and stored as the step from the previous member, so
	 * configured 5, 15, 30 become 5, 10, 15. DeferAlgorithm sums these steps times
	 * KInitialPeriodTimeUnitInMillis, which recovers the configured totals in minutes.
	 */
	public static int[] DEFER_TIME_INTERVAL(Context anAppContext) {

		if (mDeferTimeIntervalArray != null) {
			return mDeferTimeIntervalArray;
		}

		int arraySize = ConfigResourceUtil.getInt(anAppContext, R.string.STR_DEFER_TIME_INTERVAL_ARRAY_SIZE);
		String string;
		
		mDeferTimeIntervalArray = new int[arraySize];

		int curr = 0;
		int prev = 0;
		int value = 0;
		
		for (int i = 0; i < arraySize; i++) {

			string = anAppContext.getString(strMember[i]);

			try {
				curr = Integer.parseInt(string.trim());
			} catch (NumberFormatException e) {
				// An unparsable member counts as 1, and the same fallback applies when it is
				// reread as prev below, so both differences that involve it agree.
				curr = 1;
				Log.v(LOG_TAG, "Wrong value provided in configuration xml: falling back to default value of " + curr);
			}

			Log.v(LOG_TAG, "curr: " + curr);

			if (i > 0) {
				
				string = anAppContext.getString(strMember[i-1]);
				
				try {
					prev = Integer.parseInt(string.trim());
				} catch (NumberFormatException e) {
					prev = 1;
					Log.v(LOG_TAG, "Wrong value provided in configuration xml: falling back to default value of " + prev);
				}

			}

			// For i = 0 prev is still 0, so the first step equals the first configured value.
			value = curr - prev;
			Log.v(LOG_TAG, "value: " + value);

			// A zero step is logged here and still stored below like any other value.
			if (value == 0) {
				Log.v(LOG_TAG, "adjacent values were similar resulting in difference as zero. This result will not be counted"
						+ " in defer-algorithm");
			}

			// Members are written in loop order because setNextMember places each at the shared
			// mIndex.
			setNextMember(anAppContext, arraySize, value);

		} // end for

		debugPrintArray();
	
		return mDeferTimeIntervalArray;

	}

	private static void debugPrintArray() {
		Log.v(LOG_TAG, "debugPrintArray");

		int len = mDeferTimeIntervalArray.length;
		for (int i = 0; i < len; i++) {

			Log.v(LOG_TAG, "[ " + i + " ] : value= " + mDeferTimeIntervalArray[i]);
		}

	}

	public static int MAX_NUMBER_OF_ATTEMPTS(Context anAppContext) {
	
		// Read from configuration on every call rather than cached like the interval array.
		int value = ConfigResourceUtil.getInt(anAppContext, R.string.STR_MAX_NUMBER_OF_ATTEMPTS); 
		return value;

	}

	/**
	 * Stores at mIndex and advances it; aSize and the context are not used, and the result is
	 * always true.
	 */
	private static boolean setNextMember(Context anAppContext, int aSize, int aValue) {
		mDeferTimeIntervalArray[mIndex] = aValue;
		mIndex++;
		return true;

	}

	// seconds
	private static final long CUT_OFF_PERIOD_IN_HOURS(Context anAppContext) { 

		// Minutes times 60 gives seconds; for example 1440 minutes gives 86400.
		long minutes = ConfigResourceUtil.getInt(anAppContext, R.string.STR_CUT_OFF_PERIOD_IN_MINUTES); 
		long conv = 60 * minutes;

		return conv;
	}

	// minutes
	private static final long INITIAL_COMMON_PERIOD(Context anAppContext) { 
		
		return ConfigResourceUtil.getLong(anAppContext,R.string.STR_INITIAL_COMMON_PERIOD_IN_MINUTES);
	}

	// convert into milliseconds
	public static long INITIAL_COMMON_PERIOD_IN_MILLIS(Context anAppContext) {
		
		// For example 1440 configured minutes give 86,400,000 ms.
		return INITIAL_COMMON_PERIOD(anAppContext) * 60 * 1000;

	}

	public static final long OPTIONAL_PKG_DAILY_TIME(Context anAppContext) {
		
		// Returned as configured with no unit conversion; DeferAlgorithm passes it to
		// Time.getOptionalDailyAlarm.
		long value = ConfigResourceUtil.getLong(anAppContext, R.string.STR_OPTIONAL_PKG_DAILY_TIME_IN_24_HOURS_FORMAT); 
		return value;
	}

	public static long MANDATORY_PKG_POST_INITIAIAL_PERIOD_ALARM_TIME_IN_MILLIS(Context anAppContext) {
		long minutes = ConfigResourceUtil.getLong(anAppContext, R.string.STR_MANDATORY_PKG_POST_INITIAIAL_PERIOD_ALARM_TIME_IN_MINUTES);
		// For example 30 configured minutes give 1,800,000 ms.
		return 60 * minutes * 1000;

	}

	public static long CUT_OFF_PERIOD_IN_MILLIS(Context anAppContext) {
		// Seconds times 1000; 1440 configured minutes end up as 86,400,000 ms.
		return CUT_OFF_PERIOD_IN_HOURS(anAppContext) * 1000;
	}

}
