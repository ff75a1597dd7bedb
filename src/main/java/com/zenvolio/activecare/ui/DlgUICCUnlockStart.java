/*
 * Shows a title-less UICC-unlock-in-progress dialog whose only exit is its cancel button, because
 * back, menu, home and search are consumed. Pressing cancel broadcasts the cancel action and turns
 * the dialog into a cancelling notice with no button or title. It then starts a thread that
 * dismisses the dialog 30 seconds later. The cancel reason goes into a static field read by
 * dismissReason().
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
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class DlgUICCUnlockStart extends Dialog {
	private final String LOG_TAG = "DlgUICCUnlockStart";
	private Button mBtnCancel = null;
	private Context ctx;
	private static int UNKNOWN = -1;
	/**
	 * Static, and only the cancel handler writes it, so it stays at UNKNOWN (-1) unless some
	 * instance was cancelled.
	 */
	private static int mDismissReason = UNKNOWN;
	public static int DISSMISS_ON_OK = 0;
	public static int DISSMISS_ON_CANCEL = 1;
	public static int DISSMISS_ON_TIME_ELAPSED = 2;
	public static int DISSMISS_ON_BACK_KEY = 3;

	public static int dismissReason() {
		return mDismissReason;
	}

	/**
	 * Left empty, so the back key never closes this dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.BTN_CANCEL:
				Log.v(LOG_TAG, "clicked cancle btn.");
				Log.v(LOG_TAG, "session will be cancled......");
				mDismissReason = DISSMISS_ON_CANCEL;

				// The broadcast goes out first; the dialog itself stays open, showing the
				// cancelling text, until the worker thread dismisses it.
				Intent intent = new Intent("com.teleepoch.action.DM.Cancel");
				ctx.sendBroadcast(intent);
				// Replace the message with the cancel-session text.
				TextView DlgHafStartMsg = (TextView) findViewById(R.id.tv_uicc_unlock);
				DlgHafStartMsg.setText(ctx.getResources().getString(R.string.STR_CANCEL_SESSION));
				// An invisible button takes no clicks, so a second broadcast and a second dismiss
				// thread cannot be started.
				mBtnCancel.setVisibility(View.INVISIBLE);
				TextView title = (TextView) findViewById(R.id.TXT_HFA_TITLE);
				title.setVisibility(View.INVISIBLE);
				Runnable mTask = new WaitCancelUIExitThread();
				Thread mThread = new Thread(mTask);
				mThread.start();
				break;
			}
		}
	};

	public DlgUICCUnlockStart(Context context) {
		super(context);

		ctx = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uicc_unlock_start_dialog);

		// Set Text First
		TextView DlgHafStartMsg = (TextView) findViewById(R.id.tv_uicc_unlock);
		DlgHafStartMsg.setText(ctx.getResources().getString(R.string.uicc_unlock_start_msg));

		setOnKeyListener(new MyKeyListener());

		mBtnCancel = (Button) findViewById(R.id.BTN_CANCEL);
		mBtnCancel.setOnClickListener(buttonClickListener);
		setOnKeyListener(new MyKeyListener());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class WaitCancelUIExitThread implements Runnable {

		public void run() {
			Log.v(LOG_TAG, "WaitCancelUIExitThread r");
			// Thirty sleeps of 1000 ms make about 30 s before the dialog is dismissed from this
			// thread.
			for (int iSeconds = 0; iSeconds < 30; iSeconds++) {
				SystemClock.sleep(1000);
			}
			DlgUICCUnlockStart.this.dismiss();
		}

	}

	private class MyKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returns true for MENU, BACK, HOME and SEARCH, consuming them; other keys get the
			// default handling.
			return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
		}
	}

}
