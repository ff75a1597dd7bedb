/*
 * Shows a title-less notice that a previous session is still running, and closes it after a
 * bounded number of seconds or on the back key. The constructor picks the message from
 * ApplicationManager's active session, clamps the duration and starts an AlertDuration countdown.
 * onBackPressed cancels that countdown. Each exit path records its cause in mDismissReason before
 * dismissing, so callers read dismissReason() after the dialog closes.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

public class DlgSessionInProgress extends Dialog {

	private final String LOG_TAG = "DlgSessionInProgress";

	private int UNKNOWN = -1;
	public static int DISSMISS_ON_BACK_KEY = 1;
	public static int DISSMISS_ON_TIME_ELAPSED = 2;
	/**
	 * Stays at UNKNOWN (-1) until the back key sets DISSMISS_ON_BACK_KEY (1) or the countdown sets
	 * DISSMISS_ON_TIME_ELAPSED (2).
	 */
	private int mDismissReason = UNKNOWN;
	private AlertDuration alertDuration = null;

	/**
	 * Custom dialog for Session in progress notification Duration: In seconds
	 * (possible values: 1 to 120 seconds, otherwise 10). If user press back
	 * key, dialog will be dismissed instantly.
	 */
	public DlgSessionInProgress(Context context, int durationInSeconds) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.previoussessionalreadyrunningtoast);
		// check which type of session is running
		ApplicationManager mAppMgr = (ApplicationManager) ApplicationManager
				.getContext();
		ActiveSessionInfo activeSessionInfo = mAppMgr
				.getActiveSession();
		// Only an active session whose action is 3 swaps in the completing text; a null session or
		// any other action keeps the layout's text.
		if (activeSessionInfo != null
				&& activeSessionInfo.getAction() == 3) {
			Log.v(LOG_TAG, "Toast for Update session in progress.");
			TextView textView = (TextView) findViewById(R.id.TXT_PREVIOUS_SESSION_ALREADY_RUNNING_TOAST);
			textView.setText(ApplicationManager.getContext().getString(
					R.string.STR_PREVIOUS_SESSION_COMPLETING_TOAST));
		}
		setOnKeyListener(new MyKeyListener());

		// Out-of-range values fall back to 10: 0 or 150 become 10, while 60 is kept and gives a
		// 60000 ms countdown.
		if (durationInSeconds < 1 || durationInSeconds > 120) {
			durationInSeconds = 10;// 10 sec default
		}

		if (alertDuration != null) {
			alertDuration.cancel();
			alertDuration = null;
		}
		// The duration is also passed as the interval, so no tick falls before the finish, and
		// onTick is empty anyway.
		alertDuration = new AlertDuration(durationInSeconds, durationInSeconds);
		alertDuration.start();
	}

	@Override
	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgSessionInProgress.");
		mDismissReason = DISSMISS_ON_BACK_KEY;
		// Cancelling the countdown here keeps onFinish from later overwriting DISSMISS_ON_BACK_KEY
		// with DISSMISS_ON_TIME_ELAPSED.
		if (alertDuration != null) {
			alertDuration.cancel();
			alertDuration = null;
		}
		dismiss();
	}

	public int dismissReason() {
		return mDismissReason;
	}

	private class AlertDuration extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of seconds from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval in seconds along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public AlertDuration(long millisInFuture, long countDownInterval) {
			// Both arguments arrive in seconds and are turned into milliseconds here; 10 becomes
			// 10000 ms for both the total and the interval.
			super(millisInFuture * 1000, 1000 * countDownInterval);
		}

		public void onFinish() {
			Log.v(LOG_TAG, "DISSMISS_ON_TIME_ELAPSED for DlgSessionInProgress.");
			mDismissReason = DISSMISS_ON_TIME_ELAPSED;
			// Any exception from dismiss is printed and swallowed, so the timer callback does not
			// throw.
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onTick(long millisUntilFinished) {
		}
	}

	private class MyKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean isKeySkipped = false;

			// Only the search key is consumed by returning true; other keys fall through to the
			// default handling.
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				Log.i(LOG_TAG, "SEARCH key event is skipped for DlgSessionInProgress...");
				isKeySkipped = true;
				break;
			}
			return isKeySkipped;
		}
	}

}
