/*
 * Shows a download status screen with a status text, a progress bar and Cancel and OK buttons.
 * onCreate registers the activity with the ApplicationManager and stores it, plus a Handler, in
 * static fields, so the static update method can push status text and percentages onto the thread
 * that created the screen. Cancel resets the FUMO retry counters, may move the active session to
 * state 6, and then closes the screen.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.innodme.util.Log;

public class DownloadProgressInfo  extends Activity {

	private final String LOG_TAG = "DownloadProgressInfo";
	
	/**
	 * Set in onCreate and cleared in onDestroy; update reads it to find the live screen, so only
	 * the most recently created instance gets updates.
	 */
	private static DownloadProgressInfo instance = null;
	/**
	 * Created in onCreate, so it posts to the activity's creating thread. It is not cleared in
	 * onDestroy; update relies on the instance check instead.
	 */
	private static Handler handler = null;
	private ApplicationManager mAppMgr = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(LOG_TAG, "onCreate() invoked.");
		this.setContentView(R.layout.download_in_progress_info);
		// The cast needs the application object to be an ApplicationManager, or onCreate fails
		// with a ClassCastException.
		mAppMgr = (ApplicationManager)this.getApplicationContext();
		mAppMgr.setCurrentActivity(this);
		Button cancelButton = (Button)this.findViewById(R.id.BTN_CANCEL_DOWNLOAD);
		cancelButton.setOnClickListener(buttonClickListener);
		
		
		Button okButton = (Button)this.findViewById(R.id.BTN_DOWNLOAD_INFO_OK);
		okButton.setOnClickListener(buttonClickListener);
		Log.v(LOG_TAG, "onCreate--PhoneOMAService.isNISession:"+PhoneOMAService.isNISession);
		// The flag is set only when an NI session is active and is left as it was otherwise.
		if(PhoneOMAService.isNISession)
		{
			PhoneOMAService.isNIStartMainScreen=true;
		}
		
		
		// Assigned after the layout is set, so findViewById inside update finds the status and
		// progress views.
		instance = this;
		handler = new Handler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(LOG_TAG, "onDestroy invoked.");
		// Clearing these turns later update calls into no-ops.
		mAppMgr.setCurrentActivity(null);
		instance = null;
	}
	
	/**
	 * Lets other code close this screen through the same finish path as the buttons.
	 */
	public void remove() {
		Log.v(LOG_TAG, "remove invoked.");
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		Log.v(LOG_TAG, "onBackPressed invoked.");
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed by returning true, and every other key goes to the default
		// Activity handling.
		if((keyCode == KeyEvent.KEYCODE_SEARCH)){
			Log.v(LOG_TAG, "KEYCODE_SEARCH ignored.");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Callable from any thread. It drops the call when no screen exists and otherwise posts the
	 * change to the handler. A null or empty status leaves the text unchanged, and a percentage
	 * outside 0..100 leaves the bar unchanged, e.g. update(null, 40) moves only the bar and
	 * update("Done", 101) changes only the text.
	 */
	public static void update(final String downloadStatus, final int downloadPercentage) {
		if(instance == null || handler == null){
			return ;
		}
		handler.post(new Runnable(){
			@Override
			public void run() {
				
				Log.v("DownloadProgressInfo","update Invoked.");
				// Checked again because the screen can be destroyed between the post and the run.
				if (instance == null) { // screen is destroyed already.
					Log.v("DownloadProgressInfo","update Invoked Download Screen info screen does not exist.");
					return;
				}
				
				TextView textView = (TextView) instance.findViewById(R.id.TXT_VIEW_DOWNLOAD_INFO_STATUS);
				ProgressBar progressBar = (ProgressBar)instance.findViewById(R.id.ID_PROGRESS_BAR_DOWNLOAD_INFO);
				
				if (textView != null && downloadStatus != null && downloadStatus.length() > 0) {
					Log.v("DownloadProgressInfo","Update download info screen downloadStatus : " + downloadStatus);
					textView.setText(downloadStatus);
				}
				
				if (progressBar != null && downloadPercentage >= 0 && downloadPercentage <= 100) {
					Log.v("DownloadProgressInfo","Update download progress with : " + downloadPercentage);
					progressBar.setProgress(downloadPercentage);
				}
			}});
	}
	
	
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {



		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.BTN_CANCEL_DOWNLOAD:
				Log.v("DownloadProgressInfo", "Cancel download from user");
				// Gets the manager through the static context rather than the mAppMgr field.
				ApplicationManager  appMgr = (ApplicationManager) ApplicationManager.getContext();
				ActiveSessionInfo activeSession = appMgr.getActiveSession();
				// set the retry count as 0 on user cancel
				PhoneOMAService.setFUMONetworkRetryCounter(0);
				ApplicationManager.retryFUMOSessionType=0;

				// With no active session, only the counters are reset and the screen closes.
				if(activeSession != null){
					int action = activeSession.getAction();
					int state = activeSession.getState();
					activeSession.activeSessionDescription();
					// cancel a FUMO download that is waiting or needs input
					if(action == 2){
						
						// Only action 2 with state 3 or 4 is moved to state 6; every other
						// combination is left untouched.
						if(state == 4 || state == 3){
							activeSession.setState(6);
							try {
								appMgr.updateActiveSession(activeSession);
							} catch (ApplicationException e) {
								Log.w("DownloadProgressInfo", e.toString());
							}
						}
					}
				}                 
				
				finish();
				break;
			// OK only closes the screen and leaves the session and retry counters as they were.
			case R.id.BTN_DOWNLOAD_INFO_OK:
				Log.v("DownloadProgressInfo", "OK selected.");
				finish();
				break;
			}
			
		}
	};


}
