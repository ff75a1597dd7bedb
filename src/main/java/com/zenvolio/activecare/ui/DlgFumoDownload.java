/*
 * Shows a progress dialog for a firmware download and polls the native layer for the percentage on
 * a background thread started by the constructor. The poller updates the bar once a second until
 * it reads 100 or onStop sets the volatile mStopped flag, then waits two seconds and dismisses.
 * The cancel button resets the network retry counter and the retry session type. For an active
 * session with action 2 in state 3 or 4, it also moves the session to state 6 and saves it. Back
 * presses store DISSMISS_ON_BACK_KEY in the static reason shared by all instances.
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
import android.widget.ProgressBar;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.innodme.util.Log;

public class DlgFumoDownload extends Dialog {

	private static int UNKNOWN = -1;
	private static int mDismissReason = UNKNOWN;
	private final String LOG_TAG = "DlgFumoDownload";
	public static int DISSMISS_ON_OK = 0;
	public static int DISSMISS_ON_CANCEL = 1;
	public static int DISSMISS_ON_TIME_ELAPSED = 2;
	public static int DISSMISS_ON_BACK_KEY = 3;
	public static int DISSMISS_ON_CANCEL_EMERGENCY_CALL = 4;
	public static int DISSMISS_ON_ACTIVATE = 5;
	public static boolean isTimeCounterZero = false;
	private Button mBtnCancel = null;
	private Context ctx;
	private ProgressBar download_ProgressBar;
	/**
	 * Written by onStop on the UI thread and read by the polling thread; volatile makes that write
	 * visible to the loop.
	 */
	private volatile boolean mStopped = false;

	public DlgFumoDownload(Context context) {
		super(context);
		
		ctx = context;
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.fumo_download_dialog);

		mBtnCancel = (Button) findViewById(R.id.BTN_DOWNLOAD_CANCEL);
		mBtnCancel.setOnClickListener(buttonClickListener);
		setOnKeyListener(new MyKeyListener());

		download_ProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		{			
			Runnable mTask = new DownloadServiceThread();
			Thread mThread = new Thread(mTask);
			// Started at construction rather than on show, so polling begins as soon as the dialog
			// object exists.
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
			case R.id.BTN_DOWNLOAD_CANCEL:
			{
				Log.v("DlgFumoDownload", "clicked download cancel btn.");
				ApplicationManager appMgr = (ApplicationManager) ApplicationManager.getContext();
				ActiveSessionInfo activeSession = appMgr.getActiveSession();	
				
				//when user cancels the FUMO download, reset the FUMO network retry state
				PhoneOMAService.setFUMONetworkRetryCounter(0);
				ApplicationManager.retryFUMOSessionType = 0; //reset retry session type
				
				if (activeSession != null) {
					int action = activeSession.getAction();
	                int state = activeSession.getState();
	                activeSession.activeSessionDescription();
	                // The session changes only for action 2 in state 3 or 4; any other combination
	                // leaves it untouched, and the dialog still closes.
	                if (action == 2 &&
	                         (state == 4 || state == 3)) {
	                    activeSession.setState(6);
	                    try {            
	                        // A failed update is only logged as a warning; the cancel still goes
	                        // ahead.
	                        appMgr.updateActiveSession(activeSession);
	                    } catch (ApplicationException e) {
	                    	Log.w(LOG_TAG, e.toString());
	                    }
	                }
	                
	            }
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
				Log.i("DlgFumoDownload", "SEARCH key event is skipped for Haf waiting...");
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

	private class DownloadServiceThread implements Runnable {

		public void run() {
			int mProgressValue = 0;
			// poll the native download progress once a second until it reaches 100 or the dialog goes
			while (!mStopped) {
				mProgressValue = DMENativeInterface.getFumoDownloadPercent();
				// A reading of -1 is shown as 0, so the bar never receives a negative value.
				if (mProgressValue == -1)
					download_ProgressBar.setProgress(0);
				else
					download_ProgressBar.setProgress(mProgressValue);

				SystemClock.sleep(1000);
				// Checked after the sleep, so 100 stays on screen for a second. With the 2 s pause
				// below, the dialog closes about 3 s after 100 is read.
				if (mProgressValue == 100) {
					break;
				}
			}
			// Reached on both exits from the loop, so after onStop the thread still sleeps up to
			// one more second plus these two before calling dismiss.
			SystemClock.sleep(2000);
			dismiss();
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// The loop checks this flag only at the top of each pass, so it can take up to a second to
		// notice it.
		mStopped = true;
	}

	public void onBackPressed() {
		Log.v(LOG_TAG, "KEYCODE_BACK pressed for DlgUpdateDialog.");
		mDismissReason = DISSMISS_ON_BACK_KEY;
		dismiss();
	}

	
	
}
