/*
 * Shows a title-less notice dialog with one OK button. When built in HFA mode, it also starts a
 * ten-second worker thread. Whichever comes first, the OK click or the thread waking up, calls
 * PhoneOMAService.startHFACIFUMO(ctx, 1) and dismisses the dialog. The shared AtomicBoolean
 * mHFAStepStarted makes that call happen at most once per dialog, and the key listener swallows
 * the search key.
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
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.innodme.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class DlgNoPrlUpdate extends Dialog {
	
	private final String LOG_TAG = "DlgNINoPrlUpdate";
	private Button mBtnOK = null;
	private Context ctx;

	/**
	 * Static, and it always returns -1, because this dialog records no dismiss reason.
	 */
	public static int dismissReason() {
		return -1;
	}

	@Override
	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
		dismiss();
	}

	Thread mThread;
	private boolean mIsHFA = false;
	/**
	 * Exactly one of the OK handler or the timer thread wins compareAndSet(false, true); the other
	 * skips the startHFACIFUMO call.
	 */
	private final AtomicBoolean mHFAStepStarted = new AtomicBoolean(false);

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.BTN_OK:
				Log.v(LOG_TAG, "clicked OK btn.");
				// Both conditions must hold, so a click that comes after the timer already fired
				// only dismisses the dialog.
				if (mIsHFA == true && mHFAStepStarted.compareAndSet(false, true)) {
					PhoneOMAService.getInstance().startHFACIFUMO(ctx, 1);
				}
				DlgNoPrlUpdate.this.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public DlgNoPrlUpdate(Context context, boolean mIsHFA) {
		super(context);
		this.ctx = context;
		this.mIsHFA = mIsHFA;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.noprl_update_dialog);
		TextView DlgMsg = (TextView) findViewById(R.id.TXT_NOPRL_UPDATE);
		DlgMsg.setText(ctx.getResources().getString(R.string.STR_NOPRL_UPDATE_AVALIABLE_MSG));
		mBtnOK = (Button) findViewById(R.id.BTN_OK);
		mBtnOK.setOnClickListener(buttonClickListener);
		setOnKeyListener(new MyKeyListener());

		// The timer thread exists only in HFA mode, and it is what starts the step if the user
		// never clicks.
		if (mIsHFA) {
			Runnable waitRunnable = new WaitButtonClickTimer();
			mThread = new Thread(waitRunnable);
			mThread.start();
		}
	}

	private class WaitButtonClickTimer implements Runnable {
		public void run() {
			// 10000 ms is 10 s; SystemClock.sleep does not end early on interrupt, so the flag
			// check below decides what happens next.
			SystemClock.sleep(10000);
			if (!mHFAStepStarted.compareAndSet(false, true)) {
				return;
			}
			// After 10 seconds, continue with the next step and close the dialog.
			Log.v(LOG_TAG, "HFA CIPRL Success,after 10 seconds, user not click OK button yet,will begin next step...");
			PhoneOMAService.getInstance().startHFACIFUMO(ctx, 1);

			DlgNoPrlUpdate.this.dismiss();
		}

	}

	private class MyKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean isKeySkipped = false;

			// Returning true consumes the search key; every other key returns false and gets the
			// dialog's default handling.
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				Log.i(LOG_TAG, "SEARCH key event is skipped for DlgHafStart...");
				isKeySkipped = true;
				break;
			}
			return isKeySkipped;
		}
	}

}
