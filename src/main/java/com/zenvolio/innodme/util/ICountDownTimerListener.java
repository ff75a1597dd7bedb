/*
 * Callbacks that ActiveCareTimer invokes on start, pause, resume, finish and each tick with the
 * milliseconds left.
 */
package com.zenvolio.innodme.util;

public interface ICountDownTimerListener {
	
	public void onCountDownTimerStart();
	public void onCountDownTimerTick(long millisUntilFinished);
	public void onCountDownTimerPause();	
	public void onCountDownTimerResume();
	public void onCountDownTimerFinish();
	
}
