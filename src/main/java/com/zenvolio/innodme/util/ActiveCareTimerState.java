/*
 * Integer codes for the four states ActiveCareTimer stores in its state field; each value is
 * distinct.
 */
package com.zenvolio.innodme.util;

class ActiveCareTimerState {
	public final static int TIMER_STATE_INITIALISED = 0;
	public final static int TIMER_STATE_STARTED     = 1;
	public final static int TIMER_STATE_PAUSED      = 2;
	public final static int TIMER_STATE_RESUMED     = 3;
}
