/*
 * Shows a full-screen low-battery dialog that closes on OK, on Back or after a timeout. Each path
 * records its dismiss reason, cancels or drops the countdown, dismisses, and then calls the parent
 * notifier, so the notifier must be non-null. The countdown starts in the constructor, and callers
 * can cancel it or restart it with the original duration.
 */
package com.zenvolio.activecare.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.innodme.util.Log;

public class LowBatt extends Dialog {
	private final String LOG_TAG = "LowBatt";

	private Button mBtnOK = null;

	private int UNKNOWN = -1;
	public static int DISSMISS_ON_OK = 0;
	public static int DISSMISS_ON_TIME_ELAPSED = 1;
	public static int DISSMISS_ON_BACK_KEY = 2;

	private int mDismissReason = UNKNOWN;
	private int alertDurationInSeconds = -1;
	private IParentNotifier mIParentNotifier = null;
	private AlertDuration alertDuration = null;
	private TextView mTtile = null;
	private TextView mDescription = null;

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();

			switch (viewID) {
				case R.id.BTN_OK_COMMON:
					mDismissReason = DISSMISS_ON_OK;
					// The timer is cancelled first so that onFinish cannot fire later and notify
					// the parent a second time.
					if (alertDuration != null) {
						alertDuration.cancel();
					}
					alertDuration = null;
					dismiss();
					mBtnOK = null;
					mIParentNotifier.popParentActivity();
					break;
				default:
					break;
			}
		}
	};

	public LowBatt(Context context, int durationInSeconds, IParentNotifier parentNotifier) {
		super(context, android.R.style.Theme);
		mIParentNotifier = parentNotifier;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common);

		mTtile = (TextView)findViewById(R.id.TXT_COMMON_TITLE);
		mTtile.setText(context.getResources().getString(R.string.STR_LOW_BATTERY_TITLE));
		// The text views are only needed to set the texts, so the references are dropped
		// afterwards.
		mTtile = null;

		mDescription  = (TextView)findViewById(R.id.TXT_COMMON_MSG);
		mDescription.setText(context.getResources().getString(R.string.STR_LOW_BATTERY_MSG));
		mDescription = null;

		mBtnOK = (Button)findViewById(R.id.BTN_OK_COMMON);
		mBtnOK.setOnClickListener(buttonClickListener);

		// Uses the package-level MyKeyListener, which swallows the search key.
		setOnKeyListener(new MyKeyListener());
		// Kept so that restartAlertDurationTimer can rebuild a timer of the same length.
		alertDurationInSeconds = durationInSeconds;
		alertDuration = new AlertDuration(durationInSeconds, durationInSeconds);
		alertDuration.start();
	}

	@Override
	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgSessionInProgress.");
		mDismissReason = DISSMISS_ON_BACK_KEY;
		if (alertDuration != null) {
			alertDuration.cancel();
		}
		alertDuration = null;
		dismiss();
		mIParentNotifier.popParentActivity();
	} 

	public int dismissReason() { return mDismissReason; }

	public void cancelAlertDurationTimer() {
		if (alertDuration != null) {
			alertDuration.cancel();
		}
		alertDuration = null;
	}
	
	/**
	 * Starts a fresh timer for the full original duration from now, e.g. 10 seconds gives a new
	 * 10000 ms countdown no matter how much time had passed.
	 */
	public void restartAlertDurationTimer() {
		cancelAlertDurationTimer();
		alertDuration = new AlertDuration(alertDurationInSeconds, alertDurationInSeconds);
		alertDuration.start();
	}

	
	private class AlertDuration extends CountDownTimer {
		public AlertDuration(long millsInFuture, long countDownInterval) {
			super(millsInFuture*1000, countDownInterval*1000);
		}
		
		@Override
		public void onFinish() {
			// Cleared first so that later cancel or restart calls do not act on the finished
			// timer.
			alertDuration = null;
			// A failing dismiss is printed, and the reason is still set and the parent still
			// notified.
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDismissReason = DISSMISS_ON_TIME_ELAPSED;
			mIParentNotifier.popParentActivity();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

}
