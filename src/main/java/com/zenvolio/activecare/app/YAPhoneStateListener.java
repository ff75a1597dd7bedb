/*
 * Tracks phone calls that happen while a DM session is underway, and holds one
 * InterruptHandlingInfo element out of a shared blocking queue for the length of each call. On
 * ringing it takes the element from the queue, blocking until one is there, and marks it with
 * phone call status 3. On the next idle state it either returns the element at once or starts a
 * post-call countdown timer whose finish callback returns it. Outside a session, every state is
 * ignored except an idle that ends a tracked call, which returns the element. stopTimer cancels a
 * pending timer and returns the element early.
 */
package com.zenvolio.activecare.app;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.innodme.util.ActiveCareTimer;
import com.zenvolio.innodme.util.ICountDownTimerListener;
import com.zenvolio.innodme.util.Log;

import java.util.concurrent.BlockingQueue;

class YAPhoneStateListener extends PhoneStateListener implements ICountDownTimerListener
{
	private static final String LOG_TAG = "YAPhoneStateListener";
	/**
	 * Queue given by the constructor; the element taken on ringing is held in
	 * mInterruptHandlingInfo until putBack puts it in again.
	 */
	private BlockingQueue<InterruptHandlingInfo> mBlockingQueue;
	private ActiveCareTimer mPostCallTimer;
	/**
	 * Non-null from the ringing take until a successful putBack, which clears it.
	 */
	private InterruptHandlingInfo mInterruptHandlingInfo = null;
	/**
	 * Set on ringing and cleared on the next idle state, so an idle with this flag set is one that
	 * ends a call this listener saw ring.
	 */
	private boolean mCallFinished;

	public YAPhoneStateListener(BlockingQueue<InterruptHandlingInfo> aBlockingQueue)
	{
		mBlockingQueue = aBlockingQueue;
		mCallFinished = false;
		mPostCallTimer = null;
	}

	/**
	 * Deletes a pending post-call timer and returns the held element early; when no timer exists
	 * nothing happens and the element stays held.
	 */
	public void stopTimer()
	{
		if (mPostCallTimer != null)
		{
			mPostCallTimer.delete();
			mPostCallTimer = null;
			putBack();
		}
	}

	public boolean isTimerActive()
	{
		// False when no timer exists, otherwise whatever the timer reports as its started state.
		return ((mPostCallTimer != null) ? mPostCallTimer.isStarted() : false);
	}

	/**
	 * True from the ringing state until the next idle state.
	 */
	public boolean isPhoneCallActive()
	{
		Log.d(LOG_TAG, "YAPhoneStateListener::isPhoneCallActive mCallFinished is : " + mCallFinished);
		return mCallFinished;
	}

	private void remove_UIACTIVITY_CLASS_NAME(Context ctx)
	{
		// Broadcasts a bare intent with this fixed action string; it is called only from
		// endSDMSessionIfAny.
		final String UIACTIVITY_CLASS_NAME = "com.zenvolio.activecare.REMOVE_DMALERT_ACTIVITY";

		Intent intent = new Intent(UIACTIVITY_CLASS_NAME);
		Log.d(LOG_TAG, "Sending intent to dmalertacitivity...");
		ctx.sendBroadcast(intent);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		Log.d(LOG_TAG, "YAPhone..thread name is: " + Thread.currentThread().getName());
		// The cast assumes the application context is an ApplicationManager; any other type throws
		// ClassCastException here.
		ApplicationManager appMgr = (ApplicationManager) ApplicationManager.getContext();
		boolean theSessionUnderwayTag = isSessionUnderway(appMgr);
		// Outside a session every state is ignored, except that an idle state ending a call
		// returns the held element right away.
		if (theSessionUnderwayTag == false)
		{
		    Log.d(LOG_TAG, "isSessionUnderway returned false...returning...");
			if ((state == TelephonyManager.CALL_STATE_IDLE) && (mCallFinished == true))
			{
				mCallFinished = false;
				putBack();
			}
			return;
		}

		switch (state)
		{
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d(LOG_TAG, "Idle");

				if (mCallFinished == true)
				{
					// The queue element was taken when the call rang; either start
					// the post call timer (which puts it back when finished) or
					// put it back right away.
					mCallFinished = false;
					// Whether to wait depends on the active session's state, initiator and action,
					// as decided in shouldWait.
					if (shouldWait(appMgr))
					{
						waitForXMinutes();
					}
					else
					{
						putBack();
					}
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d(LOG_TAG, "OffHook..fallback");
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				Log.d(LOG_TAG, "Ringing..falledback");
				mCallFinished = true;

				// Runs before the take below, so the application handles the interrupt even while
				// this thread waits on an empty queue.
				appMgr.processPhoneCallInterrupt();

				assert (mBlockingQueue != null);
				try
				{
					Log.d(LOG_TAG, "---->Size of BlockingQueue: " + mBlockingQueue.size());
					assert (mInterruptHandlingInfo == null);
					// take() blocks this callback thread until the queue has an element; on
					// interruption the field keeps its old value.
					mInterruptHandlingInfo = mBlockingQueue.take();
					Log.d(LOG_TAG, "---->mBlockingQueue.take(): mInterruptHandlingInfo is : " + mInterruptHandlingInfo);
				}
				catch (InterruptedException e)
				{
					Log.d(LOG_TAG, e.toString());
					e.printStackTrace();
				}
				assert (mInterruptHandlingInfo != null);
				mInterruptHandlingInfo.setPhoneCallStatus(3);
				break;
		}
	}

	/**
	 * True only for an active session whose DM session state is neither 1 nor 6; for example state
	 * 2 gives true, and no session or state 6 gives false.
	 */
	private boolean isSessionUnderway(ApplicationManager appMgr)
	{
		boolean underway = false;
		ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();

		if ((activeSessionInfo != null)) 
		{
			if ((activeSessionInfo.getDMSessionState() != 1) 
						&& (activeSessionInfo.getDMSessionState() != 6))
			{
				if (activeSessionInfo != null)
					Log.d(LOG_TAG, "DM session state :" + activeSessionInfo.getDMSessionState());

				underway = true;
			}
		}

		Log.d(LOG_TAG, "isSessionUnderway: " + underway);

		return underway;
	}

	/**
	 * Returns true in three cases: state 2 with action -1 and initiator 1; initiator 3 with action
	 * 1 or -1; initiator 2 with action -1. For example, initiator 3 with action 1 waits in any
	 * state, while initiator 1 with action 1 does not.
	 */
	private boolean shouldWait(ApplicationManager appMgr)
	{
		ActiveSessionInfo activeSessionInfo = appMgr.getActiveSession();
		int activeSessionInitiator;
		int activeSessionAction;
		int activeSessionStatus;
		int activeSessionResult;
		if (activeSessionInfo != null)
		{
			activeSessionStatus = activeSessionInfo.getDMSessionState();
			activeSessionInitiator = activeSessionInfo.getSessionInitiator();
			activeSessionAction = activeSessionInfo.getAction();
			activeSessionResult = activeSessionInfo.getSessionType();
		}
		else
		{
			return false;
		}

		if ((activeSessionInfo.getDMSessionState() == 2) && (activeSessionAction == -1)
							&& (activeSessionInitiator == 1))
		{
			Log.i(LOG_TAG, "Wait for 1 minute.");
			return true;
		}
		else if (((activeSessionAction == 1) || (activeSessionAction == -1)) && (activeSessionInitiator == 3))
		{
			Log.i(LOG_TAG, "Wait for 1 minute.");
			return true;
		}
		else if ((activeSessionAction == -1) && (activeSessionInitiator == 2))
		{
			Log.i(LOG_TAG, "Wait for 1 minute.");
			return true;
		}
		else
		{
			Log.w(LOG_TAG, "Don't Wait for 1 minute.");
			return false;
		}
	}

	private void endSDMSessionIfAny(Context context)
	{
		// Posts event 2 to the native interface before the UI removal broadcast.
		DMENativeInterface.postEvent(2, null);
		remove_UIACTIVITY_CLASS_NAME(context);
	}

	private void waitForXMinutes()
	{
		Log.d(LOG_TAG, "---->waitForXMinutes....wait for 1 minute...");
		// this listener receives the timer's start / tick / finish callbacks
		initPostCallTimer(this, postCallTimerDurationInMillis());
	}

	/**
	 * Deletes any existing timer before creating the new one, and starts it only if instance()
	 * returned one; the returned timer may be null.
	 */
	private ActiveCareTimer initPostCallTimer(ICountDownTimerListener aListener, long aPostCallTimerDurationInMillis)
	{
		assert (mPostCallTimer == null);
		if (mPostCallTimer != null)
		{
			deletePostCallTimer();
		}
		mPostCallTimer = ActiveCareTimer.instance(aListener, aPostCallTimerDurationInMillis);
		if (mPostCallTimer != null)
		{
			mPostCallTimer.start();
		}
		return mPostCallTimer;
	}

	private void deletePostCallTimer()
	{
		assert (mPostCallTimer != null);
		if (mPostCallTimer != null)
		{
			mPostCallTimer.delete();
		}
		// Cleared even when it was already null, so isTimerActive reports false afterwards.
		mPostCallTimer = null;
	}

	private void putBack()
	{
		Log.i(LOG_TAG, "putBack...Put back the mInterruptHandlingInfo into queue.");
		assert (mBlockingQueue != null);
		// Puts the element only when the queue is empty and an element is held; otherwise it does
		// nothing and the element stays held, so a repeated call does not insert a duplicate.
		if ((mBlockingQueue.size() == 0) && (mInterruptHandlingInfo != null))
		{
			Log.d(LOG_TAG, "---->Size of BlockingQueue: " + mBlockingQueue.size());
			try
			{
				mBlockingQueue.put(mInterruptHandlingInfo);
				// Cleared only after a successful put; if the put is interrupted, the element
				// stays held for a later putBack.
				mInterruptHandlingInfo = null;
			}
			catch (InterruptedException e)
			{
				Log.e(LOG_TAG, e.toString());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCountDownTimerFinish()
	{
		// Returns the element first, then drops the finished timer so isTimerActive reports false.
		putBack();
		deletePostCallTimer();
	}

	@Override
	public void onCountDownTimerPause()
	{
		Log.d(LOG_TAG, "onCountDownTimerPause");
	}

	@Override
	public void onCountDownTimerResume()
	{
		Log.d(LOG_TAG, "onCountDownTimerResume");
	}

	@Override
	public void onCountDownTimerStart()
	{
		Log.d(LOG_TAG, "onCountDownTimerStart");
	}

	@Override
	public void onCountDownTimerTick(long aMillisUntilFinished)
	{
		Log.d(LOG_TAG, "onCountDownTimerTick");
	}

	private long postCallTimerDurationInMillis()
	{
		final long SECONDS_IN_MINUTE = 60;
		final long MILLIS_IN_SECOND = 1000;
		long updateTimerMinutes = DMSessionConfiguration.STR_POSTCALL_TIMER_MINUTES(ApplicationManager.getContext());
		long updateTimerSecondss = DMSessionConfiguration.STR_POSTCALL_TIMER_SECONDS(ApplicationManager.getContext());
		// The minutes variable is reused to hold total seconds; for example, 1 minute and 30
		// seconds gives 60*1+30 = 90 seconds, and then 90*1000 = 90000 ms.
		updateTimerMinutes = (SECONDS_IN_MINUTE * updateTimerMinutes) + updateTimerSecondss;
		return (MILLIS_IN_SECOND * updateTimerMinutes);
	}
}
