/*
 * Shows a titleless dialog with one error string that dismisses itself after a given number of
 * seconds unless Back closes it first. dismissReason then tells the caller which of the two
 * happened.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class ErrorToast  extends Dialog {
	private final String LOG_TAG = "ErrorToast";
	public static int DISSMISS_ON_BACK_KEY = 1;
	public static int DISSMISS_ON_TIME_ELAPSED = 2;

	private int UNKNOWN = -1;
	/**
	 * Stays -1 while the dialog is open or when it was dismissed by some other path.
	 */
	private int mDismissReason = UNKNOWN;
	private TextView mTextView = null;

	public ErrorToast(Context context, String string, int durationInSeconds) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.error_toast);
		mTextView = (TextView)findViewById(R.id.TXT_ERROR_STRING);
		mTextView.setText(string);
		// The countdown starts in the constructor, before show is called; e.g. 3 gives a 3000 ms
		// timer.
		AlertDuration d = new AlertDuration(durationInSeconds, durationInSeconds);
		d.start();
	}

	@Override
	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for ErrorToast.");
		mDismissReason = DISSMISS_ON_BACK_KEY;
		dismiss();
	} 
	
	public int dismissReason() {
		return mDismissReason;
	}
	
	private class AlertDuration extends CountDownTimer {
		public AlertDuration(long millsInFuture, long countDownInterval) {
			// Both arguments are in seconds and are turned into milliseconds here.
			super(millsInFuture*1000, countDownInterval*1000);
		}
		
		@Override
		public void onFinish() {
			Log.v(LOG_TAG, "DISSMISS_ON_TIME_ELAPSED for ErrorToast.");
			mDismissReason = DISSMISS_ON_TIME_ELAPSED;
			// The reason is recorded before dismiss, and any exception from dismiss is printed
			// rather than thrown out of the timer callback.
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

}
