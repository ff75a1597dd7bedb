/*
 * Shows a title-less dialog from the downloaddialog layout that can close itself after a given
 * number of seconds and remembers whether a back press closed it. The constructor starts a
 * CountDownTimer whose only work is to dismiss on finish; passing -1 skips that timer. Back
 * presses set the reason to DISSMISS_ON_BACK_KEY, and the key listener swallows the search key.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class DlgDownloadDialog extends Dialog {

	public static int DISSMISS_ON_BACK_KEY = 2;
	private final String LOG_TAG = "DlgDownloadDialog";
	private int UNKNOWN = -1;
	private int mDismissReason = UNKNOWN;

	public DlgDownloadDialog(Context context, int second) {
		super(context);				
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloaddialog);
		
		setOnKeyListener(new MyKeyListener());
		
		if (second != -1) {
			// Both arguments are seconds and AlertDuration multiplies them by 1000, so second = 5
			// gives a 5000 ms timer with a single 5000 ms tick.
			AlertDuration deactivate_countdown = new AlertDuration(second, second);
			deactivate_countdown.start();
		}
	}

	/**
	 * Intercept the KeyEvent.KEYCODE_BACK event.
	 */
	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for " + LOG_TAG + ".");
		mDismissReason = DISSMISS_ON_BACK_KEY;
		dismiss();
	}
	
	public int dismissReason() {
		return mDismissReason;
	}
	
	private class MyKeyListener implements OnKeyListener {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean keyEventConsumed = false;
			
			switch (keyCode) {								
								
			case KeyEvent.KEYCODE_SEARCH:
			{
				Log.i(LOG_TAG, "SEARCH key event is skipped for " + LOG_TAG + "...");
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
	
	/**
	 * 
	 * Alert Duration for Download Dialog; dismisses the dialog when it elapses.
	 * 
	 * 
	 */
	private class AlertDuration extends CountDownTimer {

		public AlertDuration(long millisInFuture, long countDownInterval) {
			super(millisInFuture * 1000, countDownInterval * 1000);
		}

		@Override
		public void onFinish() {
			// Expiry leaves mDismissReason unchanged, so it stays -1 unless the back key was
			// pressed first; a failing dismiss is only printed.
			try {						
				dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			/* do nothing */
		}
	}
}
