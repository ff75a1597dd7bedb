/*
 * Checks whether the keyguard is showing and controls a single wake lock per instance. Each
 * acquire method first releases the lock this instance already holds and then makes a new one, so
 * an instance never holds more than one lock, and release drops it.
 */
package com.zenvolio.activecare.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

public class ScreenOn {
	private static final String LOG_TAG = "ScreenOn";
	
	private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * These are mutable statics, and accuireWithCPU compares its argument against their current
	 * values.
	 */
	public static int DIM = 0;
	public static int BRIGHT = 1;

	/**
	 * Reports locked when the keyguard service is unavailable, because the default stays true.
	 */
	public static boolean isItLocked(Context aApplicationContext)
	{
		KeyguardManager keyguardMgr = (KeyguardManager) aApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
		boolean isKeygaurded = true;
		
		if(keyguardMgr != null)
			isKeygaurded = keyguardMgr.inKeyguardRestrictedInputMode();
		
		Log.i("KeyGaurdTestActivity", " isKeygaurded ? " + isKeygaurded);
		return isKeygaurded;
	}
	
	public static boolean isOn()
	{
		boolean isscrOn = false;
		
        return isscrOn;
	}
	
	// Power manager functions.
	
	public void accuireWithCPU(int brightness)
	{
		if (wakeLock != null)
			release();
		
		PowerManager powerManager = (PowerManager) ApplicationManager.getContext().getSystemService(Context.POWER_SERVICE);
		
		int swtchPwrWlock = PowerManager.ON_AFTER_RELEASE|PowerManager.ACQUIRE_CAUSES_WAKEUP;
		
		if (brightness == DIM)
			swtchPwrWlock |= PowerManager.SCREEN_DIM_WAKE_LOCK;
		else if (brightness == BRIGHT)
			swtchPwrWlock |= PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
		else
			swtchPwrWlock |= PowerManager.SCREEN_DIM_WAKE_LOCK;
		
		wakeLock = powerManager.newWakeLock(swtchPwrWlock , "ScreenOn");
		if (!wakeLock.isHeld())
			wakeLock.acquire();
	}
	
	/**
	 * A partial lock keeps only the CPU running and lets the screen turn off.
	 */
	public void accuireOnlyCPU()
	{
		if (wakeLock != null)
			release();
		
		PowerManager powerManager = (PowerManager) ApplicationManager.getContext().getSystemService(Context.POWER_SERVICE);
		
		int swtchPwrWlock = PowerManager.PARTIAL_WAKE_LOCK;
		
		wakeLock = powerManager.newWakeLock(swtchPwrWlock , "ScreenOn");
		
		if (!wakeLock.isHeld())
			wakeLock.acquire();
	}
	
	/**
	 * Calling this without a lock only logs; clearing the field afterwards lets the next acquire
	 * start fresh.
	 */
	public void release()
	{
		if (wakeLock == null)
			Log.e(LOG_TAG, "Trying to release wakelock which is not accquired.");
		else
		{
			if (wakeLock.isHeld())
				wakeLock.release();
			
			wakeLock = null;
		}
	}
	
}
