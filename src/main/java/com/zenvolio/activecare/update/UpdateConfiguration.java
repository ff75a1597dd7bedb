/*
 * Static lookups of update settings, each passing a string resource id and the Context to
 * ConfigResourceUtil and returning its int or long result.
 */
package com.zenvolio.activecare.update;

import android.content.Context;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.util.ConfigResourceUtil;

public class UpdateConfiguration {
	// Battery threshold level configured for device update
	public static int BATTERY_LEVEL(Context c)
	{
		int key = R.string.STR_BATTERY_THRESHHOLD_VALUE;
		return ConfigResourceUtil.getInt(c, key);
	}

	// Update timer in minutes
	public static long STR_UPDATE_TIMER_MINUTES(Context c)
	{
		int key = R.string.STR_UPDATE_TIMER_MINUTES;
		return ConfigResourceUtil.getLong(c, key);
	}

	
	/**
	 * Reads the update timer seconds setting from its string resource as a long.
	 */
	public static long STR_UPDATE_TIMER_SECONDS(Context c)
	{
		int key = R.string.STR_UPDATE_TIMER_SECONDS;
		return ConfigResourceUtil.getLong(c, key);
	}
}
