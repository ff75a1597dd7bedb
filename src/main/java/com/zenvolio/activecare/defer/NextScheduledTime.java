/*
 * Result of one DeferAlgorithm run: the delay until the next alarm, whether that alarm is the
 * terminal one, and an action code.
 */
package com.zenvolio.activecare.defer;

public class NextScheduledTime
{
	public long mNextScheduledTime;
	public boolean mIsTerminalAlarm;
	public int mMadatoryPkgAction;	
	
	public NextScheduledTime()
	{
		mNextScheduledTime = 0;
		mIsTerminalAlarm   = false;
		mMadatoryPkgAction = NO_ACTION;
	}
	
	public static final int DISABLE_REMEIND_ME_LATER = 10;
	public static final int NO_ACTION = 20;

}
