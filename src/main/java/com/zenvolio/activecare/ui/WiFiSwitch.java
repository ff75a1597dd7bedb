/*
 * An activity that shows a Wi-Fi switch prompt with two buttons and a countdown shown as minutes
 * and seconds, closing itself when the countdown ends. onCreate loads the layout, wires both
 * buttons to a listener that finishes the activity, starts the timer and fills the description
 * from a format string. Each tick rewrites the remaining minutes and seconds and the text, and
 * onSaveInstanceState stores them so a recreated activity resumes from that time. It also listens
 * for an about dialog's dismissal to drop its reference.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.util.ScreenOn;
import com.zenvolio.innodme.util.Log;

public class WiFiSwitch extends Activity implements
		DialogInterface.OnDismissListener {

	private long mTimerDuration;

	private static final long COUNTDOWN_INTERVAL = 1000;

	private long mSeconds, mMinutes;

	public static final String UPDATE_SCREEN_EVENT = "com.zenvolio.activecare.UPDATE_SCREEN_EVENT";

	private String STR_NEW_UPDATE_INFO_COMPLETE;

	public static final int UPDATE_SCREEN_USER_SELECTED_DEFER = 0;
	public static final int UPDATE_SCREEN_USER_SELECTED_APPLY_UPDATE = 1;
	public static final int UPDATE_SCREEN_USER_REJECTED = 2;
	public static final String UPDATE_SCREEN_USER_SELECTED_OPTION = "UpdateScreenUserSelectedOption";

	private boolean mTimerExpired;
	private int mUserSelectedOption;

	private static final String KEY_ELAPSED_SECONDS = "seconds";
	private static final String KEY_ELAPSED_MINUTES = "minutes";

	private UpdateAlertDuration mAlertDuration;

	private final String CLASS_NAME_DLG_ABOUT = "com.zenvolio.activecare.ui.DlgAbout";
	private final String LOG_TAG = "UpdateScreenActivity";

	private DlgAbout dlgAbout = null;
	private TextView mTextView = null;
	private ScreenOn mScreenOn = null;

	public WiFiSwitch() {
		super();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAlertDuration = null;
		mUserSelectedOption = UPDATE_SCREEN_USER_REJECTED;

		Intent updateIntent = getIntent();
		String action = updateIntent.getAction();
		Log.d("UpdateScreenActivity----> onCreate called : action is ", action);

		setContentView(R.layout.wifi_switch);

		Button btnInstallUpdate = (Button) findViewById(R.id.BTN_WIFI_YES);
		if (btnInstallUpdate != null) {
			btnInstallUpdate.setOnClickListener(buttonClickListener);
		}

		Button btnAboutActiveCare = (Button) findViewById(R.id.BTN_WIFI_NO);
		if (btnAboutActiveCare != null)
			btnAboutActiveCare.setOnClickListener(buttonClickListener);

		// The timer's ticks arrive through the main-thread handler after onCreate returns, by
		// which point the text view and format string below are set.
		startCountDownTimer(savedInstanceState);
		mTextView = (TextView) findViewById(R.id.TXT_WIFI_DESCRIPTION);
		String s = getString(R.string.STR_WIFI_SWITCH);
		STR_NEW_UPDATE_INFO_COMPLETE = new String(s);
		// Minutes come before seconds, so a fresh start shows 2 and 59.
		s = String.format(STR_NEW_UPDATE_INFO_COMPLETE, mMinutes, mSeconds);
		mTextView.setText(s);
	}

	private void accuireScreen() {
		mScreenOn = new ScreenOn();
		mScreenOn.accuireWithCPU(ScreenOn.BRIGHT);
	}

	/**
	 * Safe to call when nothing was acquired; the field is cleared either way.
	 */
	private void releaseScreen() {
		if (mScreenOn != null)
			mScreenOn.release();

		mScreenOn = null;
	}

	private void startCountDownTimer(Bundle savedInstanceState) {
		// A fresh start uses 2 minutes 59 seconds; after recreation the saved remaining time is
		// used, with the same defaults for missing keys.
		if (savedInstanceState == null) {
			mMinutes = 2;
			mSeconds = 59;

		} else {
			mMinutes = savedInstanceState.getLong(KEY_ELAPSED_MINUTES, 2);
			mSeconds = savedInstanceState.getLong(KEY_ELAPSED_SECONDS, 59);
		}

		// For example 2 minutes 59 seconds gives 179 seconds, then 179000 ms.
		mTimerDuration = mMinutes * 60; // convert minutes to seconds
		mTimerDuration += mSeconds; // add seconds to overall time in seconds
		mTimerDuration *= 1000; // convert total time to milliseconds

		// Saved values of 0 and 0 start no timer, so the activity stays until the user acts.
		if (mTimerDuration > 0) {

			mTimerExpired = false;
			// Start the count down timer.
			mAlertDuration = new UpdateAlertDuration(mTimerDuration,
					COUNTDOWN_INTERVAL);

			if (mAlertDuration != null) {
				mAlertDuration.start();
			}

		} else {
			mTimerExpired = true;
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Cancelling stops onFinish and onTick from running against a destroyed activity.
		if (mAlertDuration != null)
			mAlertDuration.cancel();

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These hold the remaining time from the last tick, so a recreated timer restarts within a
		// second of where it stopped.
		outState.putLong(KEY_ELAPSED_MINUTES, mMinutes);
		outState.putLong(KEY_ELAPSED_SECONDS, mSeconds);

	}

	/**
	 * Back closes with RESULT_CANCELED; the buttons finish without setting a result.
	 */
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Both buttons close the activity in the same way.
			v.getId();
			finish();
		}
	};

	/**
	 * Matches on the class name, so only dismissal of the about dialog clears its reference.
	 */
	public void onDismiss(DialogInterface dialog) {
		if (dialog.getClass().getName()
				.equals("com.zenvolio.activecare.ui.DlgAbout")) {
			Log.v(LOG_TAG, "Dialog About dismissed by user.");

			dlgAbout = null;

		}

		return;

	}

	private void launchAboutDlg() {
		dlgAbout = new DlgAbout(this);
		// Registering this activity lets onDismiss clear dlgAbout when the dialog closes.
		dlgAbout.setOnDismissListener(this);
		dlgAbout.show();

	}

	private class UpdateAlertDuration extends CountDownTimer {
		public UpdateAlertDuration(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Marks the timer expired and closes the activity as the countdown reaches zero.
		 */
		public void onFinish() {
			mTimerExpired = true;

			mUserSelectedOption = UPDATE_SCREEN_USER_SELECTED_APPLY_UPDATE;
			finish();

			Log.v(LOG_TAG, "timer finisheddd");

		}

		public void onTick(long millisUntilFinished) {
			String s;

			Log.v(LOG_TAG, "elapsed millisUntilFinished= " + millisUntilFinished);

			mSeconds = millisUntilFinished / 1000;
			if (mSeconds > 1000)
				mSeconds /= 1000;

			if (mSeconds > 60) {
				mMinutes = mSeconds / 60;
			}

			// The displayed values come from whole seconds remaining: 125000 ms gives 125 seconds,
			// shown as 2 minutes and 5 seconds.
			mSeconds = (millisUntilFinished / 1000) % 60;
			mMinutes = ((millisUntilFinished / 1000) / 60);

			s = String.format(STR_NEW_UPDATE_INFO_COMPLETE, mMinutes, mSeconds);
			mTextView.setText(s);
			mTextView.invalidate();
		}
	}

}
