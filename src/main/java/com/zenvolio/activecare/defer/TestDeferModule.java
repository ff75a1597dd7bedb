/*
 * Android test case that drives Alarm directly: one method arms a one-shot alarm with a delay of
 * 5, the other starts a repeating alarm and stops it straight away.
 */
package com.zenvolio.activecare.defer;

import android.test.AndroidTestCase;

import com.zenvolio.activecare.util.Alarm;
import com.zenvolio.innodme.util.Log;

public class TestDeferModule extends AndroidTestCase 
{

	private Alarm mAlarm;
	
	/**
	 * Builds a fresh Alarm from the test context before each test.
	 */
	protected void setUp() 
	{
		mAlarm = new Alarm(mContext);


	}

	protected void tearDown() 
	{
		
	}
	
	public void runOneShotAlarmTest() throws Throwable
	{
		long delay = 5;
		
		mAlarm.setOneShotAlarm(delay);
		Log.i("ZZZZzzzzzzzzz","runOneShotAlarmTest");
		
	}
	public void runRepeatingAlarmTest() throws Throwable
	{
		long delay = 5;
		
		mAlarm.startRepeatingAlarm(delay,9999L);
		Log.i("ZZZZzzzzzzzzz","runRepeatingAlarmTest");
		
		mAlarm.stopRepeatingAlarm();
	}
	
}
