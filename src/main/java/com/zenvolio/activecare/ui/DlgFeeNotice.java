/*
 * Shows a full-screen fee notice with yes and no buttons and records the answer in two places: a
 * static dismiss reason and the private "fee_notice" preferences. In those preferences, "userack"
 * is reset to 0 when the dialog is built and set to 1 on yes, no or back. A yes while
 * ConfirmDownloadScreen is the current activity also starts a thread that asks the
 * ApplicationManager to show a blur activity. An optional countdown in seconds dismisses with
 * DISSMISS_ON_TIME_ELAPSED. Because the reason is static, dismissReason() reports whatever the
 * most recently closed instance stored.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

public class DlgFeeNotice extends Dialog {   

	private final String LOG_TAG = "DlgFeeNotice";
	private static int UNKNOWN = -1;
	public static int DISSMISS_ON_OK = 0;
	public static int DISSMISS_ON_CANCEL = 1;
	public static int DISSMISS_ON_TIME_ELAPSED = 2;
	public static int DISSMISS_ON_BACK_KEY = 3;	
	/**
	 * Static and shared by every instance, and not reset in the constructor, so it keeps the
	 * previous instance's value until this one stores a new reason.
	 */
	private static int mDismissReason = UNKNOWN;
	private Button mBtnYes = null;
	private Button mBtnNo = null;	
	private ApplicationManager mAppMgr = null;

	private DlgFeeNotice() {
		super(null);
		
		setOnKeyListener(new MyKeyListener());
	}

	public DlgFeeNotice(Context context, int second) {
		super(context, android.R.style.Theme);

		setOnKeyListener(new MyKeyListener());
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_notice);
		
		mBtnYes = (Button) findViewById(R.id.BTN_YES_FOR_FEE_NOTICE);
		mBtnYes.setOnClickListener(buttonClickListener);
		mBtnNo = (Button) findViewById(R.id.BTN_NO_FOR_FEE_NOTICE);
		mBtnNo.setOnClickListener(buttonClickListener);		

		setOnKeyListener(new MyKeyListener());
		
		// setFeeNoticeScreenPref below reads mAppMgr, so this assignment must stay ahead of that
		// call.
		mAppMgr = (ApplicationManager) ApplicationManager.getContext();
		
		if (second != -1) {
			AlertDuration feeNotice_countdown = new AlertDuration(second, second);
			feeNotice_countdown.start();
		}		
		
		// Marks the notice as not yet acknowledged; the timeout path never writes 1, so "userack"
		// stays 0 when the timer closes the dialog.
		setFeeNoticeScreenPref(0);
		
	}
	
	private void setFeeNoticeScreenPref(int pref) {		
		SharedPreferences fee_notice = mAppMgr.getSharedPreferences("fee_notice", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = fee_notice.edit();
		// clear() empties the whole preferences file first, so "userack" is the only key left
		// after each call; commit() writes synchronously.
		editor.clear();
		editor.putInt("userack", pref);
		editor.commit();	
		
		
	}

	/**
	 * Intercept the KeyEvent.KEYCODE_BACK event.
	 */
	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for " + LOG_TAG + ".");
		setFeeNoticeScreenPref(1);
		mDismissReason = DISSMISS_ON_BACK_KEY;
		dismiss();
	}
	
	public static int dismissReason() {
		return mDismissReason;
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View muraView) {

			int viewID = muraView.getId();						

			switch (viewID) {
			case R.id.BTN_YES_FOR_FEE_NOTICE: {
				setFeeNoticeScreenPref(1);
				
				Activity activity = ApplicationManager.getInstance().getCurrentActivity();

				// Yes starts the downloading flow only when the confirm screen is in front; from
				// any other activity it just records the answer and closes.
				if (activity != null && activity instanceof ConfirmDownloadScreen) {
					/* Show the downloading dialog from a separate thread */
					{						
						Runnable mTask = new showDownloadingDlg();
						Thread mThread = new Thread(mTask);
						mThread.start();
					}
				}
					
				mDismissReason = DISSMISS_ON_OK;				
				dismiss();				
				mBtnYes = null;
				mBtnNo = null;
				break;
			}
			case R.id.BTN_NO_FOR_FEE_NOTICE: {	
				setFeeNoticeScreenPref(1);
				mDismissReason = DISSMISS_ON_CANCEL;				
				dismiss();
				mBtnYes = null;
				mBtnNo = null;				
				break;
			}
			default: {
				break;
			}
			}
		}
	};
	
	private class showDownloadingDlg implements Runnable {

		public void run() {

			
			Log.v(LOG_TAG, "Show downloading dialog...");
			mAppMgr.showBlurActivity(112);

		}
	}
	
	private class MyKeyListener implements OnKeyListener {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean keyEventConsumed = false;
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
			{
				Log.i(LOG_TAG, "SEARCH key event is skipped for UserAlert Dialogs...");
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
	 * Alert Duration for Fee Notice Dialog; dismisses the dialog when it elapses.
	 * 
	 * 
	 */
	private class AlertDuration extends CountDownTimer {

		public AlertDuration(long millisInFuture, long countDownInterval) {
			super(millisInFuture * 1000, countDownInterval * 1000);
		}

		@Override
		public void onFinish() {
			mDismissReason = DISSMISS_ON_TIME_ELAPSED;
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
