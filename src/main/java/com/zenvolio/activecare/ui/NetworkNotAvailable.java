/*
 * Full-screen no-data-connection dialog that closes on its OK button, on Back or when an optional
 * timer runs out. Each path records a dismiss reason that the caller reads through dismissReason.
 * The timer starts only when setDuration gets a positive number of seconds; without it, the dialog
 * stays until the user acts. Search key presses are swallowed by its own nested key listener.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class NetworkNotAvailable extends Dialog {
	private final String LOG_TAG = "NetworkNotAvailable";

	private Button mBtnOK = null;

	private int UNKNOWN = -1;
	public static int DISSMISS_ON_OK = 0;
	public static int DISSMISS_ON_TIME_ELAPSED = 1;
	public static int DISSMISS_ON_BACK_KEY = 2;

	/**
	 * Stays -1 until one of the three dismiss paths sets it.
	 */
	private int mDismissReason = UNKNOWN;

	public NetworkNotAvailable(Context context) {
		super(context, android.R.style.Theme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.no_data_connection);
		mBtnOK = (Button)findViewById(R.id.BTN_OK_NO_DATA_CONNECTION);
		mBtnOK.setOnClickListener(buttonClickListener);
		setOnKeyListener(new MyKeyListener());
	}

	@Override
	public void onBackPressed() {
		mDismissReason = DISSMISS_ON_BACK_KEY;
		dismiss();
	}

	public int dismissReason() { return mDismissReason; }

	/**
	 * Zero or a negative value starts no timer; e.g. 5 dismisses after 5000 ms. The timer is not
	 * stored, so OK and Back do not stop it, and if it fires later, onFinish sets the reason to
	 * DISSMISS_ON_TIME_ELAPSED.
	 */
	public void setDuration(int duration) {
		if (duration > 0) { // Seconds.
			AlertDuration d = new AlertDuration(duration, duration);
			d.start();
		}
	}
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewID = v.getId();

			switch (viewID) {
				case R.id.BTN_OK_NO_DATA_CONNECTION:
					mDismissReason = DISSMISS_ON_OK;
					dismiss();


					// The button reference is dropped once the dialog is dismissed.
					mBtnOK = null;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * This nested class hides the package-level MyKeyListener inside this dialog and behaves the
	 * same way.
	 */
	private class MyKeyListener implements DialogInterface.OnKeyListener{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_SEARCH){
				Log.i(LOG_TAG,"SEARCH key event is skipped for DeviceUpToDate...");
				return true;
			}
			return false;
		}
	}

	private class AlertDuration extends CountDownTimer {
		public AlertDuration(long millsInFuture, long countDownInterval) {
			super(millsInFuture*1000, countDownInterval*1000);
		}
		@Override
		public void onFinish() {
			// A failing dismiss is printed, and the timeout reason is still recorded afterwards.
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDismissReason = DISSMISS_ON_TIME_ELAPSED;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
