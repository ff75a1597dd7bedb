package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

public class SplashScreen extends Activity {

	private final String LOG_TAG = "SplashScreen";

	private SplashScreenTimer splashScreenTimer = null;
	private int DEFAULT_DURATION = 1;
	private int splashScreenDuration = DEFAULT_DURATION;

	/**
	 * Read here because the SplashScreenTimer constructor uses splashScreenDuration.
	 * ApplicationManager's context is used since the activity's own resources are not yet
	 * available in its constructor.
	 */
	public SplashScreen() {
		splashScreenDuration = getDuration();
	}

	/**
	 * Returns seconds from STR_SPLASH_SCREEN_DURATION after trimming, accepting only 1 to 4.
	 * Blank, non-numeric or out-of-range text gives DEFAULT_DURATION, so " 3 " gives 3 and "5"
	 * gives 1.
	 */
	private int getDuration() {
	    String value = ApplicationManager.getContext()
				   .getString(R.string.STR_SPLASH_SCREEN_DURATION);
	    int splashScreenDurationValue;
	    if (null != value && 0 != value.trim().length()) {
		try {
		    splashScreenDurationValue = 
			    Integer.parseInt(value.trim());
		    if ( (splashScreenDurationValue >= 1)
			    && (splashScreenDurationValue <= 4) ) {
			// valid
		    } else {
			// not valid
			splashScreenDurationValue = DEFAULT_DURATION;
		    }
		} catch (NumberFormatException e) {
		    Log.w(LOG_TAG, 
			    "getDuration NumberFormatException : " + e.toString());
		    splashScreenDurationValue = DEFAULT_DURATION;
		}
		Log.i(LOG_TAG, "getDuration function , " +
			"splashScreenDurationValue : " 
			+ splashScreenDurationValue);
	    } else {
		// it is null or empty
		splashScreenDurationValue = DEFAULT_DURATION;
	    }
	    return splashScreenDurationValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreate() invoked.");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		splashScreenTimer = new SplashScreenTimer(this);
		// With a duration of 3, onFinish runs after 3000 ms.
		splashScreenTimer.start();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		cleanTimer();
    }
	
	@Override
	public void onBackPressed() {
	    cleanTimer();
	    finish();
	}
	
	private class SplashScreenTimer extends CountDownTimer {
		private SplashScreen outer = null;

		SplashScreenTimer(SplashScreen activity) {
			// millisInFuture: The number of millis in the future from the call
			// to start() until the countdown is done and onFinish() is called.
			// countDownInterval: The interval along the way to receive
			// onTick(long) callbacks.
			// 
			// Here we hard code the interval = millisInFuture,
			// thus we don't need to handle onTick(long) callback.
			super(splashScreenDuration * 1000, splashScreenDuration * 1000);

			outer = activity;
		}

		@Override
		public void onFinish() {
			Intent mainScreenIntent = new Intent(ApplicationManager.getContext(), MainScreen.class);
			// Needed because an application context, not an Activity, starts MainScreen.
			mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationManager.getContext().startActivity(mainScreenIntent);
			splashScreenTimer = null;
			outer.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) { /* Do nothing */ }
	}

	/**
	 * Cancelling stops onFinish from launching MainScreen after back or destroy. Safe to call when
	 * no timer exists.
	 */
	private void cleanTimer() {
	    if (null != splashScreenTimer) {
		splashScreenTimer.cancel();		
	    }
	    splashScreenTimer = null;
	    finish();
	}
}
