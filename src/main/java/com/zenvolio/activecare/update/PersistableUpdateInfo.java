/*
 * Holds four boolean flags about a pending update (show the update screen, show a notification,
 * apply pending, apply tag) in a Serializable object so they can be stored and restored. All four
 * start false, and reset clears them again. Only the show-screen flag logs when it is changed or
 * read.
 */
package com.zenvolio.activecare.update;

import com.zenvolio.innodme.util.Log;

import java.io.Serializable;

public class PersistableUpdateInfo 
 implements Serializable 
{
	/**
	 * String.hashCode is fixed by the Java specification, so this id stays the same as long as the
	 * class name literal is unchanged.
	 */
	public static final long serialVersionUID = 
	    "com.zenvolio.activecare.update.PersistableUpdateInfo".hashCode();

	private static String LOG_TAG = "PersistableUpdateInfo";
	private boolean mShowUpdateScreen;
	private boolean mShowNotification;
	private boolean mApplyUpdateIsPending;
	private boolean mApplyUpdateTag;

	public PersistableUpdateInfo()
	{
		super();
		Log.v(LOG_TAG, "PersistableUpdateInfo Constructor called");
		mShowUpdateScreen = false;  
		mShowNotification = false;
		mApplyUpdateIsPending = false;
		mApplyUpdateTag = false;
	}

	/**
	 * Restores the same all-false values the constructor sets.
	 */
	public void reset()
	{
		mShowUpdateScreen = false;  
		mShowNotification = false;
		mApplyUpdateIsPending = false;
		mApplyUpdateTag = false;
	}

	public void enableShowUpdateScreen() 
	{
		mShowUpdateScreen = true;  
		Log.v(LOG_TAG, "enableShowUpdateScreen(): mShowUpdateScreen is :"+mShowUpdateScreen);
	}

	public void disableShowUpdateScreen() 
	{
		mShowUpdateScreen = false;  
		Log.v(LOG_TAG, "disableShowUpdateScreen(): mShowUpdateScreen is :"+mShowUpdateScreen);
	}

	public void setShowNotification(boolean show)
	{
		mShowNotification = show;
	}

	public boolean getShowNotification()
	{
		return mShowNotification;
	}


	public boolean getShowUpdateScreen()
	{
		Log.v(LOG_TAG, "getShowUpdateScreen(): mShowUpdateScreen is :"+mShowUpdateScreen);
		return mShowUpdateScreen;
	}

	public void setApplyUpdateIsPending(boolean pending)
	{
		mApplyUpdateIsPending = pending;
	}

	public boolean getApplyUpdateIsPending()
	{
		return mApplyUpdateIsPending;
	}

	public boolean getApplyUpdateTag()
	{
		return mApplyUpdateTag;
	}

	public void setApplyUpdateTag(boolean applyUpdateTag)
	{
		mApplyUpdateTag = applyUpdateTag;
	}

}
