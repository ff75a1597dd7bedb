/*
 * Runs one shared countdown that ticks every second, lets callers start, pause and resume it, and
 * reports each step to a single listener. Pausing cancels the Android countdown; resuming builds a
 * new one for the time left at the last tick.
 */
package com.zenvolio.innodme.util;

import android.os.CountDownTimer;

public class ActiveCareTimer {
	private static final long COUNTDOWN_MILLIS = 1000L;

	private ActiveCareCountDownTimer mActiveCareCountDownTimer;
	private ICountDownTimerListener mICountDownTimerListener;
	private long mDurationInMillis;
	/**
	 * Holds the last millisUntilFinished reported by a tick; it stays 0 until the first tick,
	 * which resume() reads as never having run.
	 */
	private long mTimeRemaining;
	private int mState;

	/**
	 * Shared instance; instance() uses its arguments only while this is null, so later listeners
	 * and durations are ignored until delete() clears it.
	 */
	private static ActiveCareTimer mActiveCareTimer = null;

	private void doStartCountDownTimer(long durationInMillis) {

		// free old object
		if (mActiveCareCountDownTimer != null) {
			mActiveCareCountDownTimer = null;
		}

		// instantiate new object
		mActiveCareCountDownTimer = new ActiveCareCountDownTimer(durationInMillis, COUNTDOWN_MILLIS);

		if (mActiveCareCountDownTimer != null) {
			mActiveCareCountDownTimer.start();
		}
	}

	private ActiveCareTimer(ICountDownTimerListener timerListener, long durationInMillis) {

		mICountDownTimerListener = timerListener;
		mActiveCareCountDownTimer = null;
		mDurationInMillis = durationInMillis;
		mTimeRemaining = 0;
		mState = ActiveCareTimerState.TIMER_STATE_INITIALISED;
	}

	public static ActiveCareTimer instance(ICountDownTimerListener timerListener, long durationInMillis) {
		if (mActiveCareTimer == null) {
			mActiveCareTimer = new ActiveCareTimer(timerListener, durationInMillis);

		}

		return mActiveCareTimer;
	}
	
	public void delete()
	{   
		mActiveCareTimer=null;
		if(mActiveCareCountDownTimer != null)
		{
			// Cancelling stops further ticks and the finish callback from this countdown.
			mActiveCareCountDownTimer.cancel();
			mActiveCareCountDownTimer = null;
		}
	}

	public boolean isPaused() {
		return (mState == ActiveCareTimerState.TIMER_STATE_PAUSED) ? true : false;
	}

	public boolean isResumed() {
		return (mState == ActiveCareTimerState.TIMER_STATE_RESUMED) ? true : false;
	}

	public boolean isStarted() {
		return (mState == ActiveCareTimerState.TIMER_STATE_STARTED) ? true : false;
	}
	
	public void pause() {

		// The state becomes paused even when no countdown is running, which is what lets resume()
		// act afterwards.
		mState = ActiveCareTimerState.TIMER_STATE_PAUSED;

		if (mActiveCareCountDownTimer != null) {
			mActiveCareCountDownTimer.cancel();
			mActiveCareCountDownTimer = null;
		}

		mICountDownTimerListener.onCountDownTimerPause();
	}

	public void resume() {
		if (isPaused()) {

			mState = ActiveCareTimerState.TIMER_STATE_RESUMED;

			// Example: with a 10000 ms duration, paused after a tick reported 7000, resume starts
			// a new 7000 ms countdown; if no tick has happened yet it falls back to the full
			// duration.
			if (mTimeRemaining == 0) {
				mTimeRemaining = mDurationInMillis;
			}

			doStartCountDownTimer(mTimeRemaining);

			mICountDownTimerListener.onCountDownTimerResume();
		}
	}

	public void start() {

		mState = ActiveCareTimerState.TIMER_STATE_STARTED;

		if (mActiveCareCountDownTimer != null) {
			mActiveCareCountDownTimer.cancel();
		}

		doStartCountDownTimer(mDurationInMillis);

		mICountDownTimerListener.onCountDownTimerStart();
	}

	private class ActiveCareCountDownTimer extends CountDownTimer {

		public ActiveCareCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mICountDownTimerListener.onCountDownTimerFinish();
			mActiveCareCountDownTimer = null;			
		}

		@Override
		public void onTick(long millisUntilFinished) {

			mICountDownTimerListener.onCountDownTimerTick(millisUntilFinished);

			mTimeRemaining = millisUntilFinished;
		}

	}
}
