/*
 * Serializable state of DeferPolicy60 that the ApplicationManager keeps: update type, start time,
 * defer attempt count, terminal flag and the mandatory-period flag. Both constructors and reset
 * start every field at zero or false, except that the one-argument constructor takes the update
 * type.
 */
package com.zenvolio.activecare.defer;

import java.io.Serializable;

public class PersistentDeferPolicy60 implements Serializable
{
	/**
	 * Derived from the class name's hash, so it stays fixed while the fully qualified name does;
	 * renaming or moving the class changes it and objects saved before then will not deserialize.
	 */
	public static final long serialVersionUID = PersistentDeferPolicy60.class.getName().hashCode();

	
     private int mDeferAttempt;
     private int mUpdateType;
     private long mStartTime;
     private boolean mIsTerminal;
     private boolean mMandatoryUpdateInitialPeriodOver;
     
     public PersistentDeferPolicy60(int aUpdateType)
     {
    	 mUpdateType = aUpdateType;
    	 mDeferAttempt = 0;
         mStartTime = 0;
         mIsTerminal = false;
         mMandatoryUpdateInitialPeriodOver = false;
     }
     public PersistentDeferPolicy60()
     {
    	 mDeferAttempt = 0;
    	 mUpdateType = 0;
         mStartTime = 0;
         mIsTerminal = false;
         mMandatoryUpdateInitialPeriodOver = false;
     }
     public void setStartTime(long aStartTime)
     {
          mStartTime = aStartTime;
     }
     public long getStartTime()
     {
           return mStartTime;
     }
     public int getDeferAttempt()
     {
           return mDeferAttempt;
     }
     public int getUpdateType()
     {
           return mUpdateType;
     }
     public void setDeferAttempt(int aDeferAttempt)
     {
           mDeferAttempt = aDeferAttempt;
     }
     public void setUpdateType(int aUpdateType)
     {
           mUpdateType = aUpdateType;
     }
     /**
      * Clears the update type too, so after cleanup getUpdateType returns 0 until setUpdateType is
      * called again.
      */
     public void reset()
     {
    	 mDeferAttempt = 0;
         mUpdateType = 0;
         mStartTime = 0;
         mIsTerminal = false;
         mMandatoryUpdateInitialPeriodOver = false;
     }	
 	public void setTerminal(boolean terminal) 
 	{
 		mIsTerminal = terminal;		
 	}
 	public boolean getTerminal()
 	{
 		return mIsTerminal;
 	}
	public void setMandatoryUpdateInitialPeriodOver(boolean mandatoryUpdateInitialPeriodOver) 
	{
		mMandatoryUpdateInitialPeriodOver = mandatoryUpdateInitialPeriodOver;
	}
	public boolean getMandatoryUpdateInitialPeriodOver()
	{
		return mMandatoryUpdateInitialPeriodOver;
	}
 	/**
 	 * True only for update type 20 with the initial-period flag set: type 20 with the flag true
 	 * gives true, while type 20 with the flag false, or any other type, gives false.
 	 */
 	public boolean shouldDisableRemindMeLater() 
 	{
 		boolean result = false; 
 		if (mUpdateType == 20 && mMandatoryUpdateInitialPeriodOver)
 		{
 			result = true;
 		}
 		return result;
 	}
}
