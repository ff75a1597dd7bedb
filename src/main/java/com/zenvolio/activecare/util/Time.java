/*
 * Computes delays in milliseconds for scheduling a daily alarm, measured against the current time
 * read through the Android time class.
 */
package com.zenvolio.activecare.util;

import java.util.Calendar;
import java.util.Date;

public class Time 
{
	private static boolean gForTestingOnly = false;
	
	public static long getCurrentTime_TimeZoneAware()
	{
		long ct = 0;
	
		android.text.format.Time currTimeInUTC = new android.text.format.Time();
		
		currTimeInUTC.set(System.currentTimeMillis());
		
		ct = currTimeInUTC.toMillis(true);
		return ct;
	}
	
	/**
	 * The target is always tomorrow at the given hour with minutes and seconds set to zero;
	 * milliseconds are not cleared. For example, at 22:30 with hour 8 the delay is about 9.5 hours
	 * (34,200,000 ms), and at 06:00 it is about 26 hours. The test flag replaces the target with
	 * now plus 60 seconds.
	 */
	public static long getOptionalDailyAlarm(long aOptionalDailyTimeInActualHour) 
	{
		long t = 0;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, (int)aOptionalDailyTimeInActualHour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		t = calendar.getTimeInMillis();
		
		if (gForTestingOnly)
			t = GetDemoTimeInMillis();
		
		long ct = getCurrentTime_TimeZoneAware();

		return (t - ct);
	}

	private static long GetDemoTimeInMillis() 
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.SECOND, 60);
		long t = calendar.getTimeInMillis();
		
		return t;
	}
}
