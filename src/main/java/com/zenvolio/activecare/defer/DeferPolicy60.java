/*
 * Decides, on each run, whether to schedule another reminder alarm or to drop the pending update
 * package. Its state lives in a PersistentDeferPolicy60 held by the ApplicationManager; the
 * constructor and setUpdateType fetch it, and changes that must persist are written back through
 * storePersistentDeferPolicy60. runAlogrithm builds a DeferAlgorithm from the stored update type,
 * start time and attempt count, applies the NextScheduledTime it returns, saves the state and arms
 * a one-shot Alarm. cleanup removes the stored state, zeroes the local copy and cancels the alarm.
 */
package com.zenvolio.activecare.defer;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.util.Alarm;
import com.zenvolio.innodme.util.Log;

public class DeferPolicy60 implements IDeferPolicy
{	
	/**
	 * Shared state object; setUpdateType replaces this reference with whatever the
	 * ApplicationManager holds at that moment.
	 */
	private PersistentDeferPolicy60 mPersistentDeferPolicy;
	private Alarm mAlarm;
	private static String LOG_TAG = "DeferPolicy60";
	private Context mContext;
	
	public DeferPolicy60(Context aContext, int aUpdateType)
	{
		mContext = aContext;
		mPersistentDeferPolicy = retrievePersistentDeferPolicy60(aUpdateType);
		mAlarm = new Alarm(mContext);
	}

	/**
	 * Returns the object the ApplicationManager holds, or, when it holds none, a new one with this
	 * update type and start time zero that is not stored until a later store call.
	 */
	private PersistentDeferPolicy60 retrievePersistentDeferPolicy60(int aUpdateType)
	{
		// The cast requires the application context to be an ApplicationManager; any other type
		// throws ClassCastException.
		ApplicationManager appMgr = (ApplicationManager) mContext.getApplicationContext();
		PersistentDeferPolicy60 zn = appMgr.getPersistentDeferPolicy60();
		if (zn == null) 
		{
			Log.v(LOG_TAG, "retrievePersistentDeferPolicy60 : zn was NULL so allocate with new...this will make start-time as ZERO");
			zn = new PersistentDeferPolicy60(aUpdateType);
		}
		return zn;
	}
	private void storePersistentDeferPolicy60()
	{
		ApplicationManager appMgr = (ApplicationManager) mContext.getApplicationContext();
		appMgr.setPersistentDeferPolicy60(mPersistentDeferPolicy);		
	}
	private void removePersistentDeferPolicy60(PersistentDeferPolicy60 aObj)
	{
		ApplicationManager appMgr = (ApplicationManager) mContext.getApplicationContext();
		appMgr.removePersistentDeferPolicy60(aObj);		
	}
	@Override
	public void runAlogrithmReboot() 
	{
		runAlogrithm(true);
	}
	@Override
	public void runAlogrithm(boolean aIsReboot) 
	{
		Log.v (LOG_TAG,"calling runAlogrithm ");
	
		int updateType = mPersistentDeferPolicy.getUpdateType();
		long startTime = mPersistentDeferPolicy.getStartTime();
		DeferAlgorithm deferAlgorithm = new DeferAlgorithm(mContext, updateType, startTime, mPersistentDeferPolicy.getDeferAttempt(), aIsReboot);
		// The flag was saved by the previous run when its alarm was marked terminal, so the run
		// that follows that alarm deletes the package instead of rescheduling.
		if (mPersistentDeferPolicy.getTerminal() == true)
		{
			Log.v (LOG_TAG," Cut-off time reached, so delete the package");
			deletePackageFromDisk();
		}
		else
		{
			NextScheduledTime nextScheduledTime = deferAlgorithm.getNextScheduledTime_TimeZoneAware();
			if(nextScheduledTime == null)
			{
				Log.v (LOG_TAG," Could not get next scheduled time -- it is null, so delete the package");
				deletePackageFromDisk();
			}
			else
			{
				// Applied before the store below so that a set mandatory-period flag is saved
				// together with the attempt count.
				handleAction(nextScheduledTime.mMadatoryPkgAction);

				long nextTime = nextScheduledTime.mNextScheduledTime;
				
				if (nextScheduledTime.mIsTerminalAlarm)
				{
					mPersistentDeferPolicy.setTerminal(true);			
				}
				else
				{
					mPersistentDeferPolicy.setTerminal(false);
				}
				
				// Saving the algorithm's attempt count lets the next run continue counting from
				// here rather than from zero.
				mPersistentDeferPolicy.setDeferAttempt(deferAlgorithm.getAttempt());
				storePersistentDeferPolicy60();

				// Integer division by 1000 gives the seconds used by the log and setOneShotAlarm,
				// for example 90000 becomes 90 and 1500 becomes 1.
				nextTime = nextTime/1000;
				Log.v (LOG_TAG,"Next alarm will be shown after " + nextTime + " seconds");

				mAlarm.setOneShotAlarm(nextTime);
			}
		}
	}
	/**
	 * Codes other than the two listed fall through and change nothing.
	 */
	private void handleAction(int mMadatoryPkgAction) 
	{	
		switch(mMadatoryPkgAction)
		{
			case NextScheduledTime.DISABLE_REMEIND_ME_LATER:
				mPersistentDeferPolicy.setMandatoryUpdateInitialPeriodOver(true);
				break;
			case NextScheduledTime.NO_ACTION:
				break;

		}
	}
	private void deletePackageFromDisk()
	{
		// The broadcast carries option 2 to the update screen; cleanup then drops the saved state
		// and the alarm.
		Intent intent = new Intent("com.zenvolio.activecare.UPDATE_SCREEN_EVENT");
		intent.putExtra("UpdateScreenUserSelectedOption", 2);
		mContext.sendBroadcast(intent);
		cleanup();
	}
	@Override
	public void setStartTime(long aStarTime) 
	{
		// Stored at once so the start time survives even if no algorithm run follows.
		mPersistentDeferPolicy.setStartTime(aStarTime);
		storePersistentDeferPolicy60();
	}

	@Override
	public void setUpdateType(int aUpdateType) 
	{
		mPersistentDeferPolicy = retrievePersistentDeferPolicy60(aUpdateType);
		mPersistentDeferPolicy.setUpdateType(aUpdateType);
	}

	@Override
	public int getUpdateType() {
		int updateType = 0;
		if (mPersistentDeferPolicy == null) {
		    Log.v(LOG_TAG, "DeferPolicy60::getUpdateType::mPersistentDeferPolicy was NULL");
		}
		else {
		    updateType = mPersistentDeferPolicy.getUpdateType();
		}
		return updateType;
	}

	@Override
	public void cleanup() 
	{
		Log.v(LOG_TAG, "cleanup(): removePersistentDeferPolicy60");
		// Removes the state from ApplicationManager and resets it in place, so this object keeps a
		// zeroed state rather than null; the reminder it armed goes with it.
		removePersistentDeferPolicy60(mPersistentDeferPolicy);		
		mPersistentDeferPolicy.reset();
		cancelAlarm();
	}
	@Override
	public long getStartTime() 
	{
		long st = 0;
		if (mPersistentDeferPolicy != null) 
		{
			Log.v(LOG_TAG, "getStartTime from persistent store");

			st = mPersistentDeferPolicy.getStartTime();
		}
		Log.v(LOG_TAG, "getStartTime returning st=" + st);
		return st;
	}
	@Override
	public boolean shouldDisableRemindMeLater() {
		return mPersistentDeferPolicy.shouldDisableRemindMeLater();
	}
	
	

	@Override
	public void cancelAlarm() {
	  if (mAlarm != null) {
	    mAlarm.stopOneShotAlarm();
	  }
	}

	@Override
	public boolean isPackageExpired(boolean aIsReboot) 
	{
		// Builds the same algorithm inputs as runAlogrithm but only asks about the cut-off,
		// leaving the stored state and alarm untouched.
		int updateType = mPersistentDeferPolicy.getUpdateType();
		long startTime = mPersistentDeferPolicy.getStartTime();
		DeferAlgorithm deferAlgo = new DeferAlgorithm(mContext, updateType, startTime, mPersistentDeferPolicy.getDeferAttempt(), aIsReboot);
		return deferAlgo.isCutOffReached();
	}
	
}
