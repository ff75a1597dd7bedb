/*
 * Shows a title-less UICC lock-state message, chosen by uiccLockedType, with a single OK button.
 * The dialog closes itself after 10 seconds if OK was not clicked. A thread started in the
 * constructor sleeps, then checks mClicked, which the OK handler sets before dismissing. The
 * reason is kept in a static field, so dismissReason() is read through the class and reflects the
 * most recently dismissed instance.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class DlgUICCLockState extends Dialog {
	private final String LOG_TAG = "DlgHafSuccess";
	private Button mBtnOk = null;
	private Context ctx;
	private static int UNKNOWN = -1;
	/**
	 * Static and never reset by the constructor, so a new dialog reports the previous dialog's
	 * reason until it is itself dismissed.
	 */
	private static int mDismissReason = UNKNOWN;
	public static int DISSMISS_ON_OK = 0;
	public static int DISSMISS_ON_CANCEL = 1;
	public static int DISSMISS_ON_TIME_ELAPSED = 2;
	public static int DISSMISS_ON_BACK_KEY = 3;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public static int dismissReason() {
		return mDismissReason;
	}

	@Override
	public void onBackPressed() {
	  Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
      mDismissReason = DISSMISS_ON_BACK_KEY;
      dismiss();
	}

	Thread mThread;
	private boolean mClicked = false;

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.BTN_OK_COMMON:
				Log.v(LOG_TAG, "clicked ok btn.");
				mClicked = true;

				// The thread reference is dropped after the interrupt; the mClicked flag set just
				// above is what keeps the thread from recording a timeout.
				if (mThread != null) {
					mThread.interrupt();
					mThread = null;
				}

				mDismissReason = DISSMISS_ON_OK;
				DlgUICCLockState.this.dismiss();
				break;
			}
		}
	};

	public DlgUICCLockState(Context context, int uiccLockedType) {
		super(context);

		mClicked = false;
		ctx = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uicc_locked_or_unlocked_dialog);

		TextView DlgHafStartMsg = (TextView) findViewById(R.id.tx_uicc_msg);

		// The values 0, 1 and 2 select the locked, unlocked-for-int and unlocked-for-all texts;
		// any other value leaves the layout's text.
		if (uiccLockedType == 0) {
		  DlgHafStartMsg.setText(ctx.getResources().getString(R.string.uicc_locked_msg));
		} else if (uiccLockedType == 1) {
			DlgHafStartMsg.setText(ctx.getResources().getString(R.string.uicc_unlocked_for_int_msg));
		} else if (uiccLockedType == 2) {
			DlgHafStartMsg.setText(ctx.getResources().getString(R.string.uicc_unlocked_for_all_msg));
		}

		mBtnOk = (Button) findViewById(R.id.BTN_OK_COMMON);
		mBtnOk.setOnClickListener(buttonClickListener);
		setOnKeyListener(new MyKeyListener());
		Runnable waitRunnable = new WaitButtonClickTimer();
		mThread = new Thread(waitRunnable);
		mThread.start();
	}

	private class MyKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returns true for MENU, BACK, HOME and SEARCH, consuming those events; all other keys
			// get the default handling.
			return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
		}
	}

	private class WaitButtonClickTimer implements Runnable {

		public void run() {
			// The thread sleeps 10000 ms; SystemClock.sleep ignores interrupts, so it always waits
			// the full 10 s.
			SystemClock.sleep(10000);

			// Only when OK was not clicked does the thread record DISSMISS_ON_TIME_ELAPSED and
			// dismiss the dialog.
			if (mClicked == false) {
				mDismissReason = DISSMISS_ON_TIME_ELAPSED;
				DlgUICCLockState.this.dismiss();
			}
		}

	}

}
