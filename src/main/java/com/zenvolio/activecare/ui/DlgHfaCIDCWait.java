/*
 * Shows a retry-wait dialog with the retry count in its text, an emergency-call button and a
 * cancel button, and runs a 60-second progress thread started by the constructor. Each button
 * broadcasts its own DM action intent through the given context, stores a dismiss reason and
 * closes the dialog. The thread sets the static isTimeCounterZero after the full minute, but only
 * while it is still the most recently started task. An older thread that finishes after a newer
 * dialog was built therefore leaves the flag alone. Back presses store DISSMISS_ON_BACK_KEY.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class DlgHfaCIDCWait extends Dialog {

	private static int UNKNOWN = -1;
	private static int mDismissReason = UNKNOWN;
	private final String LOG_TAG = "DlgHfaCIDCWait";
	public static int DISSMISS_ON_OK = 0;
	public static int DISSMISS_ON_CANCEL = 1;
	public static int DISSMISS_ON_TIME_ELAPSED = 2;
	public static int DISSMISS_ON_BACK_KEY = 3;
	public static int DISSMISS_ON_CANCEL_EMERGENCY_CALL = 4;
	public static int DISSMISS_ON_ACTIVATE = 5;
	public static boolean isTimeCounterZero = false;
	/**
	 * Holds the task started by the newest instance; each constructor overwrites it, which is how
	 * an older thread sees it is no longer current.
	 */
	private static volatile Runnable sCurrentTask = null;
	private Button mBtnEmergencyCall = null;
	private Button mBtnCancel = null;
	private Context ctx;
	private ProgressBar retry_ProgressBar;

	public DlgHfaCIDCWait(Context context, int retryCnt) {
		super(context);
		ctx = context;
		Log.v(LOG_TAG, "DlgHfaCIDCWait retryCnt =" + retryCnt);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.hfa_cidc_retry_dialog);

		TextView DlgHafRetryCnt = (TextView) findViewById(R.id.TXT_HFA_CIDC_RETRY_NUM);
		// The resource string is a format pattern filled with retryCnt.
		DlgHafRetryCnt.setText(String.format(ctx.getResources().getString(R.string.STR_HFA_CIDC_RETRY_CNT), retryCnt));
		
		mBtnCancel = (Button) findViewById(R.id.BTN_CIDC_RETRY_CANCEL);
		mBtnCancel.setOnClickListener(buttonClickListener);

		mBtnEmergencyCall = (Button) findViewById(R.id.BTN_CIDC_RETRY_EMERGENCY_CALL);
		mBtnEmergencyCall.setOnClickListener(buttonClickListener);
		setOnKeyListener(new MyKeyListener());

		retry_ProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		{			
			Runnable mTask = new RetryServiceThread();
			sCurrentTask = mTask;
			Thread mThread = new Thread(mTask);
			mThread.start();
		}

	}

	public static int dismissReason() {
		return mDismissReason;
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int viewID = v.getId();

			switch (viewID) {
			case R.id.BTN_CIDC_RETRY_EMERGENCY_CALL:
			{
				Log.v("DlgHfaCIDCWait", "clicked activate btn.");
				mDismissReason = DISSMISS_ON_CANCEL_EMERGENCY_CALL;
				Intent intent = new Intent(
						"com.teleepoch.action.DM.Emergency");
				ctx.sendBroadcast(intent);				
				dismiss();
				break;
			}
			case R.id.BTN_CIDC_RETRY_CANCEL:
			{
				Log.v("DlgHfaCIDCWait", "clicked activate btn.");
				// The cancel button stores DISSMISS_ON_ACTIVATE (5), which is the value callers of
				// dismissReason() see for it.
				mDismissReason = DISSMISS_ON_ACTIVATE;
				Intent intent = new Intent(
						"com.teleepoch.action.DM.Cancel");
				ctx.sendBroadcast(intent);
				dismiss();
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	private class MyKeyListener implements OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean keyEventConsumed = false;

			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
			{
				Log.i("DlgHfaCIDCWait", "SEARCH key event is skipped for Haf waiting...");
				keyEventConsumed = true;
			}
				break;

			default:
				keyEventConsumed = false;
				break;
			}

			return keyEventConsumed;
		}
	}

	private class RetryServiceThread implements Runnable {

		public void run() {
			// Reset at the start of every run, so a flag left true by an earlier dialog is cleared
			// when a new one starts.
			isTimeCounterZero = false;
			// advance the progress bar once a second for 60 seconds
			for (int i = 60; i > 0; i--) {
				// Progress goes 0, 1, ... 59 over the 60 passes; the last sleep completes the
				// minute, and the bar is never set to 60.
				retry_ProgressBar.setProgress(60-i);
				SystemClock.sleep(1000);
				if (i == 1 && sCurrentTask == this)
					isTimeCounterZero = true;

			}
			
		}

	}
	

	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
		mDismissReason = DISSMISS_ON_BACK_KEY;
		dismiss();
	}

	
	
}
