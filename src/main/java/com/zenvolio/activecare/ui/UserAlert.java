/*
 * A full-screen dialog that shows a message with either one OK button or OK and Cancel buttons,
 * can close itself after a set number of seconds, and records why it closed. Callers fill it
 * through setInfo and read dismissReason() after it closes; every setInfo call resets that reason
 * to -1. Button clicks, the back key and the timer each record their own reason, and the first two
 * cancel the timer so it cannot later overwrite the reason. A key listener swallows the search
 * key.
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
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.innodme.util.Log;

public class UserAlert extends Dialog {
	/**
	 * Dismissal codes 0 to 3 returned by dismissReason(); each is set just before dismiss() is
	 * called.
	 */
	public static int DISSMISS_ON_OK, DISSMISS_ON_CANCEL, DISSMISS_ON_TIME_ELAPSED, DISSMISS_ON_BACK_KEY;
	/**
	 * Values accepted as alertOption by setInfo: 1 shows OK only, 0 shows OK and Cancel.
	 */
	public static int ALERT_OPTION_OK, ALERT_OPTION_OK_CANCEL; 

	static {
		DISSMISS_ON_OK =0;
		DISSMISS_ON_CANCEL = 1;
		DISSMISS_ON_TIME_ELAPSED = 2;
		DISSMISS_ON_BACK_KEY = 3;

		ALERT_OPTION_OK = 1;
		ALERT_OPTION_OK_CANCEL =0;
	}

	private final String LOG_TAG = "UserAlert";
	/**
	 * Reason held from setInfo until the dialog closes.
	 */
	private int UNKNOWN = -1;

	private Button 
	mBtnOK = null,
	mBtnCancel = null;

	private int mDismissReason = UNKNOWN;
	private boolean mNoTitleRequested = false;
	private TextView mTextView = null;
	private AlertDuration alertDuration = null;

	private UserAlert() {
		super(null);		
		setOnKeyListener(new MyKeyListener());
	}

	public UserAlert(Context context) {
		super(context, android.R.style.Theme);        
		setOnKeyListener(new MyKeyListener());
	}

	public int dismissReason() {
		return(mDismissReason);
	}

	/**
	 * The title is checked here, and the text and option are checked by the overload below, so an
	 * empty title throws code 201 before any layout is loaded.
	 */
	public void setInfo(int alertOption, String userAlertTitle, String userAlertText, int seconds) throws ApplicationException {
		if((userAlertTitle == null) || (0 == userAlertTitle.length())) {
			throw new ApplicationException("Inavlid Parameters for User Alert.", 201);
		}

		// Loads the layout first, because the title view can only be found after setContentView.
		setInfo(alertOption, userAlertText, seconds);
		mTextView = (TextView)findViewById(R.id.TXT_COMMON_TITLE);
		mTextView.setText(userAlertTitle);
		mTextView = null;
		return;
	}

	public void setInfo(int alertOption, String userAlertText, int seconds) throws ApplicationException {
		// An option other than 1 or 0, or a null or empty text, throws code 201.
		if((((alertOption != ALERT_OPTION_OK) && (alertOption != ALERT_OPTION_OK_CANCEL)) || (userAlertText == null)) || (0 == userAlertText.length())) {
			throw new ApplicationException("Inavlid Parameters for User Alert.", 201);
		}

		// requestWindowFeature must come before setContentView, and the flag keeps it to the first
		// setInfo call.
		if(!mNoTitleRequested) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mNoTitleRequested = true;
		}
		mDismissReason = UNKNOWN;

		if(alertOption == ALERT_OPTION_OK) {
			setContentView(R.layout.common);
			mTextView = (TextView)findViewById(R.id.TXT_COMMON_MSG);
			mTextView.setText(userAlertText);

			mBtnOK = (Button)findViewById(R.id.BTN_OK_COMMON);
			mBtnOK.setOnClickListener(buttonClickListener);
		}
		else {//ALERT_OPTION_OK_CANCEL ...
			setContentView(R.layout.user_alert_ok_cancel);
			mBtnCancel = (Button)findViewById(R.id.BTN_CANCEL_FOR_OK_CANCEL_USER_ALERT);
			mBtnCancel.setOnClickListener(buttonClickListener);

			mBtnOK = (Button)findViewById(R.id.BTN_OK_FOR_OK_CANCEL_USER_ALERT);
			mBtnOK.setOnClickListener(buttonClickListener);

			mTextView = (TextView)findViewById(R.id.TXT_TEXT_FOR_OK_CANCEL_USER_ALERT);
			mTextView.setText(userAlertText);
		}

		mTextView = null;
		// Zero or negative seconds starts no timer and leaves any running one untouched; a
		// positive value replaces the running timer.
		if(seconds > 0) {
			if(alertDuration != null) {
				alertDuration.cancel();
				alertDuration = null;
			}
			// Both values are scaled to milliseconds, so 5 gives a 5000 ms timer whose tick
			// interval is the whole span.
			alertDuration = new AlertDuration(seconds, seconds);
			alertDuration.start();
		}
		return;
	}
	public void onBackPressed() {
		mDismissReason = DISSMISS_ON_BACK_KEY;
		if(alertDuration != null) {
			alertDuration.cancel();
		}
		alertDuration = null;
		dismiss();
		return;
	}

	/**
	 * Shared by every button; the view id chooses the recorded reason.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(alertDuration != null) {
				alertDuration.cancel();
			}
			alertDuration = null;

			int viewID = v.getId();
			switch(viewID) {
			case R.id.BTN_OK_COMMON:
				mDismissReason = DISSMISS_ON_OK;
				dismiss();
				mBtnOK = null;
				break;

			case R.id.BTN_OK_FOR_OK_CANCEL_USER_ALERT:
				mDismissReason = DISSMISS_ON_OK;
				dismiss();
				mBtnCancel = null;
				mBtnOK = null;
				break;

			case R.id.BTN_CANCEL_FOR_OK_CANCEL_USER_ALERT:
				mDismissReason = DISSMISS_ON_CANCEL;
				dismiss();
				mBtnCancel = null;
				mBtnOK = null;
				break;
			}
		}
	};

	private class AlertDuration extends CountDownTimer {
		public AlertDuration(long millisInFuture, long countDownInterval) {
			super(millisInFuture * 1000, countDownInterval * 1000);        	
		}

		/**
		 * Exceptions from dismiss() are printed rather than passed to the timer's caller.
		 */
		public void onFinish() {
			mDismissReason = DISSMISS_ON_TIME_ELAPSED;
			alertDuration = null;
			try {
				dismiss();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		public void onTick(long millisUntilFinished) {        	
		}
	}    

	/**
	 * Returns true only for the search key; every other key, back included, goes on to default
	 * handling.
	 */
	private class MyKeyListener implements OnKeyListener {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean consume = false;
			if(KeyEvent.KEYCODE_SEARCH == keyCode) {
				consume = true;
				Log.i(LOG_TAG, "SEARCH key event is skipped for UserAlert Dialogs...");
			}
			return(consume);
		}
	}    
}
