/*
 * Runs a headless, client-initiated firmware update check. onCreate stops the service when there
 * is no ApplicationManager, when airplane mode is on, or when isActiveSession finds a session to
 * keep; otherwise it starts a worker thread. That thread holds a bright screen-and-CPU lock and
 * checks the Wi-Fi requirement, then a second thread checks roaming and data before starting
 * ActiveCareService with the CI FUMO action. Results arrive as broadcasts on
 * CheckForUpdateEventListener, registered in onStartCommand, and pass through
 * onCheckForUpdateCancle into onUpdateResultAvailable. The threads and the receiver share the
 * progress flag, the failure markers and the result fields.
 */
package com.zenvolio.activecare.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;

import com.zenvolio.activecare.cic.ClientInitiatedCheckIn;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.ui.CheckWifi;
import com.zenvolio.activecare.ui.ConfirmDownloadScreen;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.ScreenOn;
import com.zenvolio.innodme.util.Log;

import java.util.List;

public class BackgroundCIFumoService extends Service {
	/**
	 * Public so other components can send it; the listener acts on it only while a check is in
	 * progress, and then the service stops.
	 */
	public static final String INIT_DME_FAIL_EVENT = "com.zenvolio.activecare.INIT_DME_FAIL_EVENT";
	//used only in this service
	private static final String LOG_TAG = "BackgroundCIFumoService";
	private static final String NETWORK_IN_ROAMING = "NETWORK_IN_ROAMING";
	private static final String NETWORK_NOT_AVAILABLE = "NETWORK_NOT_AVAILABLE";
	/**
	 * sessionState takes this value or WAITING_FOR_UPDATE_CONFRM when isActiveSession finds a
	 * session worth keeping; only UNKNOWN lets onCreate start a new check.
	 */
	private static final int PREVIOUS_SESSION_RUNNING = 1; 
	private static final int UNKNOWN = -1;
	private static final int WAITING_FOR_UPDATE_CONFRM = 2; 
	/**
	 * Set true just before checkNew and again by WaitFumoRetryThread. onCheckForUpdateCancle does
	 * nothing unless it is true, and clears it at its end.
	 */
	private boolean isCheckForUpdateInProgress = false;
	/**
	 * Passed as buttonID to onCheckForUpdateCancle, which never reads that parameter.
	 */
	private final short PLACE_HOLDER = -1;
	/**
	 * Set by the receiver before it calls onCheckForUpdateCancle, and reset in checkNew, so that a
	 * result from an earlier run is not taken for the current one.
	 */
	private volatile boolean mfUpdateResultAvailable = false; 
	private ApplicationManager mAppMgr = null;
	private CheckForUpdateEventListener listener = null;
	/**
	 * Holds NETWORK_IN_ROAMING or NETWORK_NOT_AVAILABLE after a failed network check; otherwise
	 * null. onCheckForUpdateCancle resets it once it has been handled.
	 */
	private String networkNotAvailableOrInRoaming = null;
	/**
	 * Only its nullness is tested; a non-null value means INIT_DME_FAIL_EVENT arrived during a
	 * check.
	 */
	private String initDMEFail = null;
	/**
	 * Filled from the "State" and "Action" extras of the result broadcast, with -1 when an extra
	 * is missing.
	 */
	private int mUpdateResultState = -1;
	private int mUpdateResultAction = -1; 
	private int sessionState = -1; 
	/**
	 * Volatile because the worker thread assigns it, while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile ScreenOn mScreenOn = null;
	/**
	 * Check if Device is in Airplane mode..
	 * No Session can be started in this mode. 
	 */
	private boolean isAirModeOn(Context context) {
		
	    // A missing setting reads as 0, and only the value 1 counts as airplane mode.
	    int airMode = Settings.System.getInt(context.getContentResolver(),
	        Settings.System.AIRPLANE_MODE_ON, 0);
	    
	    if (airMode == 1)
	        return true;
	    return false;
	}
	@Override
	public void onCreate() {

		super.onCreate();

		Log.v(LOG_TAG, "onCreate() invoked.");

			mAppMgr = (ApplicationManager) getApplicationContext();
			if (mAppMgr == null) {
				Log.v(LOG_TAG,
						"mAppMgr is NULL...so no use of showing main screen.");
				
				// stopSelf does not return from onCreate; the if/else chain keeps the remaining
				// steps from running.
				stopSelf();
			}else if(isAirModeOn(BackgroundCIFumoService.this)){
				Log.i(LOG_TAG,"Device is in air plane mode ,can not start session");
				stopSelf();
			} else {
				
				// Writes sessionState as a side effect. sessionState starts at -1 (UNKNOWN), so it
				// stays UNKNOWN when no session is stored.
				isActiveSession(); 
				Log.i(LOG_TAG,"sessionState="+sessionState);
				if (sessionState != UNKNOWN){
					Log.i(LOG_TAG,"Application has an active session.");
					stopSelf();
				}
				else{ 	
					Log.i(LOG_TAG,"sessionState is UNKNOWN");
					Log.i(LOG_TAG,"invoking checkForUpdate()") ;
					
					// Runs launchCheckForUpdate off the main thread, so that onCreate returns at
					// once.
					checkForUpdate mTask = new checkForUpdate(); 
					Thread mThread = new Thread(mTask);
								
					mThread.start();
					Log.v(LOG_TAG,"onCreate--PhoneOMAService.isNISession:"+PhoneOMAService.isNISession);
					if(PhoneOMAService.isNISession == true){
						Log.i(LOG_TAG,"PhoneOMAService.isNISession is ture,begin set PhoneOMAService.isNIStartMainScreen=true");
						PhoneOMAService.isNIStartMainScreen = true;
					}
				}
			}
	}
	
	/**
	 * Decides whether a stored session blocks a new check. sessionState stays UNKNOWN in these
	 * cases: no session is stored; the post-call timer case; download state 3 with no progress
	 * service running; state 2 with ConfirmDownloadScreen inactive; a stale update-confirmation
	 * session, which is aborted; and OPERATION_UNKNOWN, which is finished. Every other case marks
	 * the session as running or waiting.
	 */
	private void isActiveSession() {

		Log.v(LOG_TAG, "isActiveSession called.");

		ActiveSessionInfo activeSessionInfo = null;
		activeSessionInfo = mAppMgr.getActiveSession();

		if (activeSessionInfo != null) {
			
			Log.v(LOG_TAG, "Application manager has an activesession.");
			
			int dmSessionState = activeSessionInfo.getDMSessionState();
			int sessionInitiator = activeSessionInfo.getSessionInitiator();
			int actionVal = activeSessionInfo.getAction();
			
			// Matches only the literal values shown. It clears the restart flag and stops the
			// timer, and leaves sessionState at UNKNOWN, so a fresh check follows.
			if (dmSessionState != 1
					&& sessionInitiator == 3
					&& mAppMgr.isTimerActiveOfYAPhoneServiceReceiver()
					&& actionVal == 1) {
				Log.v(LOG_TAG,
						"Application waiting for for 1 minute after phone call is over.");
				Log
						.v(LOG_TAG,
								"Application invoked by user, stop timer and terminate current session.");
				mAppMgr.setFlagRestartFOTA(false);
				mAppMgr.stopTimerOFYAPhoneServiceReceiver();
				Log.v(LOG_TAG, "Now show main screen.");

			} else {
				
				activeSessionInfo.activeSessionDescription();

				if ((activeSessionInfo.getAction() == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE)
						|| (activeSessionInfo.getAction() == ActiveSessionInfo.ACTION_DWNLD)) {
					
					Log.i(LOG_TAG,"ActiveSessionInf.getState="+activeSessionInfo.getState());
					// State 3 with no progress service running, or state 2 with no confirm screen,
					// is treated as a leftover session, so the check is allowed.
					if ((activeSessionInfo.getState() == 3) && (!(isServiceRunning("com.zenvolio.activecare", "com.zenvolio.activecare.ui.NotifyingDownloadProgressBarService")))){
						Log.v(LOG_TAG,"Application was probably force-stopped by the user previously when it was in download progress state.");
						sessionState = UNKNOWN;		
					} else if ((activeSessionInfo.getState() == 2) && (!(ConfirmDownloadScreen.isActive()))){
						Log.v(LOG_TAG,"Application was probably force-stopped by the user previously when it was in download descriptior received state.");
						sessionState = UNKNOWN;
					} 
					else {				
						Log.v(LOG_TAG,
								"Application manager has an active session with PREVIOUS_SESSION_RUNNING.");
						sessionState = PREVIOUS_SESSION_RUNNING;
					}
				}

				else if (activeSessionInfo.getAction() == ActiveSessionInfo.ACTION_UPDATE) {
					
					// Always true here, because the enclosing branch already tested the same
					// condition.
					if (activeSessionInfo.getAction() == ActiveSessionInfo.ACTION_UPDATE) {
						
						Log.v(LOG_TAG,
								"Application manager has an active session with WAITING_FOR_UPDATE_CONFRM.");
						sessionState = WAITING_FOR_UPDATE_CONFRM;
						
						/*
						 * If the DME is not waiting for update confirmation and no DM
						 * session is running, the stored session is stale: clean it up.
						 */
						if (!mAppMgr.isDMEWaitingForUpdateConfirmation()
								&& (ActiveCareService.get() == null)) {
							Log.e(LOG_TAG,"probably the application was forced stopped... clean up session data...");
							// Clears the stored session before the state goes back to UNKNOWN, so
							// the new check does not find it again.
							mAppMgr.actionSessionAborted();
							sessionState = UNKNOWN;
						}
					}
				} 
				else if (activeSessionInfo.getAction() == ActiveSessionInfo.OPERATION_UNKNOWN){
					Log.w(LOG_TAG, "Application manager has an active session with UNKNOWN STATE.");
					// The session is finished, but sessionState is left at UNKNOWN, so a new check
					// still starts.
					mAppMgr.actionSessionFinished();
				}
				else {
					Log.v(LOG_TAG, "MUST NOT HAVE THIS LOG.");
				}
			}
		} 
	}


	/**
	 * Scans the running services with Integer.MAX_VALUE as the limit. It needs an exact match on
	 * both package and class name; once a match is found, rc stays true.
	 */
	private boolean isServiceRunning(String strPackageName,
			String strServiceName) {
		
		Log.i(LOG_TAG,"isServiceRunning() is invoked.");
		
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		boolean rc = false;
		
		boolean isServiceRunning = false;
		
		List<ActivityManager.RunningServiceInfo> rs = am
				.getRunningServices(Integer.MAX_VALUE);
		
		for (int i = 0; i < rs.size(); i++) {

			if (strPackageName.equals(rs.get(i).service.getPackageName())
					&& strServiceName.equals(rs.get(i).service.getClassName())) {
				rc = true;
			}
		}

		isServiceRunning = rc;
		
		Log.i(LOG_TAG, "Service is" + (isServiceRunning ? "" : " not") + " running");
		
		return isServiceRunning;
	}
	/**
	 * Returns null, so the service can only be started and never bound.
	 */
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	
	private class checkForUpdate implements Runnable {
		public void run() {
			launchCheckForUpdate();
		}
	}
	/**
	 * Start the check for update in the background.
	 */
	private void launchCheckForUpdate() {
			// The lock is taken before any other step and is released only in onDestroy.
			accuireScreen();
			// Clears the failure markers left by a previous run of this instance.
			networkNotAvailableOrInRoaming = null;			
			initDMEFail = null;			
			Log.i(LOG_TAG, "launchCheckForUpdate Invoked");
			ClientInitiatedCheckIn.stopCheckInIfUnderway();
			boolean isWifiRequiredFlag=CheckWifi.isCheckWifiRequired(BackgroundCIFumoService.this);

			Log.i(LOG_TAG, "launchCheckForUpdate, isWifiRequiredFlag :" +isWifiRequiredFlag);
			// When Wi-Fi is required the service stops without checking, and
			// isCheckForUpdateInProgress stays false.
			if(isWifiRequiredFlag == false){
				// Must be true before checkNew, or the worker's final branch would skip starting
				// ActiveCareService.
				isCheckForUpdateInProgress = true;
				checkNew();
			}
			else{//if CheckWifi Required is true we kill current service.
				stopSelf();
			}
	}
	public void checkNew() {
		Log.v(LOG_TAG, "checkNew() invoked.");
		
		//Reset the result flag
		mfUpdateResultAvailable = false;

		// The network checks run on a further thread, and its uncaught-exception handler is
		// installed below.
		CheckForUpdateInBackGround checkForUpdateInBackGround = new CheckForUpdateInBackGround();
		Thread t = new Thread(checkForUpdateInBackGround);
		t.start();		
	}

	private class CheckForUpdateInBackGround implements Runnable{
		public void run() {
			Log.v(LOG_TAG, "CheckForUpdateInBackGround: run()...");
			//Set Exception Handler
			Thread t = Thread.currentThread();
			AppUncaughtExceptionHandler handler = new AppUncaughtExceptionHandler();
			t.setUncaughtExceptionHandler(handler);
			
			//Do the NetWorkCheck... 
			if (NetworkStat.isRoaming()
					&& !NetworkStat.isWifiNetworkAvail(ApplicationManager.getContext())) {
				// Roaming without Wi-Fi records the reason first, so that onCheckForUpdateCancle
				// takes the network branch and stops the service.
				networkNotAvailableOrInRoaming = NETWORK_IN_ROAMING; 

				onCheckForUpdateCancle(PLACE_HOLDER);
			} 
			else if (!NetworkStat.isDataNetworkAvail(ApplicationManager.getContext(), true,60L)) {

				// Reached when the data availability check, called with true and 60L, reports no
				// network.
				networkNotAvailableOrInRoaming = NETWORK_NOT_AVAILABLE;
				onCheckForUpdateCancle(PLACE_HOLDER);
				
			}else if(isCheckForUpdateInProgress){
				/* Start using CI FUMO code in HFA  */
				Log.i(LOG_TAG, "starting HFA CI FUMO");
				
				// Session info is persisted with the literal 2 before ActiveCareService starts, so
				// the DM session can be recovered.
				mAppMgr.persistSessionInfoForDMSessionRecovery(
						2, null);
				// The outcome does not come back here; it arrives later as the
				// CHECK_FOR_UPDATE_RESULT_EVENT broadcast.
				Intent serviceIntent = new Intent("com.zenvolio.activecare.SPRINT_CI_FUMO_DEV_ACTION", null,
						ApplicationManager.getContext(), ActiveCareService.class);

				BackgroundCIFumoService.this.startService(serviceIntent);
			}
		}
	}
	/**
	 * Synchronized because both the worker thread (network failure) and the receiver on the main
	 * thread call it. The branches are tried in order: result available, then network failure,
	 * then DME init failure, then an unknown case. Example: roaming without Wi-Fi sets
	 * NETWORK_IN_ROAMING, which leads to stopSelf.
	 */
	private synchronized void onCheckForUpdateCancle(int buttonID) {
		
		Log.v(LOG_TAG, "onCheckForUpdateDlgDismissed() Invoked.");

		if (isCheckForUpdateInProgress) { 
			if (mfUpdateResultAvailable) {
				
				Log.v(LOG_TAG,"Check for update dialog dismissed with broadcast event from Application manager.");
				
				onUpdateResultAvailable();
			} else if (networkNotAvailableOrInRoaming != null) {
				
				/*
				 * NetworkCheck failed before DMSESsion started.
				 */
				if (networkNotAvailableOrInRoaming.equals(NETWORK_IN_ROAMING)) {

					Log.v(LOG_TAG,"Check for update dialog dismissed with broadcast event from Application manager.");
					Log.e(LOG_TAG, "" + NETWORK_IN_ROAMING);
					stopSelf();
				} else if (networkNotAvailableOrInRoaming.equals(NETWORK_NOT_AVAILABLE)) {
			
					Log.v(LOG_TAG,"Check for update dialog dismissed with broadcast event from Application manager.");								
					Log.e(LOG_TAG, "" + NETWORK_NOT_AVAILABLE);
					stopSelf();
				}
				networkNotAvailableOrInRoaming = null;
				
			}else if (initDMEFail != null ) {
				Log.e(LOG_TAG, "" + initDMEFail);
				stopSelf();
			}
			else {			
				Log.e(LOG_TAG, "onCheckForUpdateDlgDismissed UNKNOW CASE.");
				stopSelf();
			}
			// Cleared even when onUpdateResultAvailable has scheduled a retry; WaitFumoRetryThread
			// sets it back to true later.
			isCheckForUpdateInProgress = false;			
		}
	}
	
	/**
	 * A device that is up to date stops the service. An error on a retry session type (6 or 15)
	 * retries while the counter is at most 3: with counter 3 it retries, with counter 4 it resets
	 * the counter and type, logs the error text and stops.
	 */
	private void onUpdateResultAvailable() {

		Log.i(LOG_TAG, "onUpdateResultAvailable() invoked.");
		ActiveSessionInfo activeSessionInfo;
		
		String errorCodeAsString;
		
		if ((mUpdateResultAction == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE) && (mUpdateResultState == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE_STATE_DEVICE_UP_TO_DATE)) {
			Log.i(LOG_TAG,"mUpdateResultAction == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE &&"+ " mUpdateResultState == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE_STATE_DEVICE_UP_TO_DATE");
			stopSelf();
			
		}
		else if ((mUpdateResultAction == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE) && (mUpdateResultState == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE_STATE_ERROR)) {
			Log.i(LOG_TAG,"mUpdateResultAction == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE &&"+ " mUpdateResultState == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE_STATE_ERROR");
			if(((ApplicationManager.retryFUMOSessionType	== 6) || (ApplicationManager.retryFUMOSessionType	== 15))){
				int retryTimes =PhoneOMAService.getFUMONetworkRetryCounter();
				Log.i(LOG_TAG,"FUMO retryTimes:" + retryTimes +"\tmAppMgr.retryFUMOSessionType:" + ApplicationManager.retryFUMOSessionType);
				if(retryTimes <= 3){
					Log.i(LOG_TAG, "isCheckForUpdateInProgress:"+ isCheckForUpdateInProgress);
					WaitFumoRetryThread mTask = new WaitFumoRetryThread(this); 
					Thread mThread = new Thread(mTask);
					mThread.start();
					// Returns without stopSelf, so the service and its lock stay alive through the
					// 10-second retry wait.
					return;
				}
				PhoneOMAService.setFUMONetworkRetryCounter(0);
				ApplicationManager.retryFUMOSessionType = 0;

			}
			activeSessionInfo = mAppMgr.getActiveSession();
			if(activeSessionInfo != null){
				errorCodeAsString = mAppMgr.getStringForErrorCode(activeSessionInfo.getErrorCode());
			}
			else{
				Log.v(LOG_TAG,"onUpdateResultAvailable() invoked,ActiveSessionInfo object is null from ApplicationManager. ");
				// With no stored session, the literal code 409 is used to get the error text.
				errorCodeAsString = mAppMgr.getStringForErrorCode(409);
			}

			Log.e(LOG_TAG,"onUpdateResultAvailable errorString: "+errorCodeAsString);
			stopSelf();
			
		}
		else {
			Log.e(LOG_TAG,"Unknown state onUpdateResultAvailablemUpdateResultState = "+ mUpdateResultState);
			stopSelf();
		}
	}

	private void accuireScreen(){
		Log.v(LOG_TAG,"accuireScreen() invoked.");
		// Published only once held: onStartCommand's re-acquire on the main thread must not run
		// on the same ScreenOn meanwhile, or both acquire one counted lock and onDestroy frees one.
		ScreenOn screenOn = new ScreenOn();
		screenOn.accuireWithCPU(ScreenOn.BRIGHT);
		mScreenOn = screenOn;
	}
	/**
	 * Nulled after release, so a second call releases nothing.
	 */
	private void releaseScreen(){
		Log.v(LOG_TAG,"releaseScreen() invoked.");
		if(mScreenOn != null){
			mScreenOn.release();
			mScreenOn = null;
		}
	}   
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.v(LOG_TAG, "onStartCommand() invoked.");
		// Acquires again on every later start command, but only once the worker has published the
		// lock.
		if(mScreenOn != null){
			mScreenOn.accuireWithCPU(ScreenOn.BRIGHT);
		}
		Log
				.v(LOG_TAG,
						"Registering CheckForUpdateEventListener");
		// One receiver serves both filters, so a single unregisterReceiver removes both.
		if (listener == null) {
			listener = new CheckForUpdateEventListener();
			registerListener(new IntentFilter(
					"com.zenvolio.activecare.CHECK_FOR_UPDATE_RESULT_EVENT"));
			
			registerListener(new IntentFilter(INIT_DME_FAIL_EVENT));

		}

		// START_NOT_STICKY: the system does not restart the service after killing it.
		return START_NOT_STICKY;
	
	}

	private void registerListener(IntentFilter filter) {
		// From API 33 the flag form is used; RECEIVER_NOT_EXPORTED limits delivery to this app's
		// own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(listener, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(listener, filter);
		}
	}

	@Override
	public void onDestroy() {
		Log.v(LOG_TAG, "onDestroy() invoked.");
		super.onDestroy();
		
		releaseScreen();
		
		if (isCheckForUpdateInProgress){
			// Clearing it keeps a worker thread still running from starting ActiveCareService
			// afterwards.
			isCheckForUpdateInProgress = false;
		}
		
		// The receiver may already have unregistered itself on ACTION_UPDATE_FINISHED;
		// unregistering twice throws IllegalArgumentException.
		if (listener != null) {
			this.unregisterReceiver(listener);
			listener = null;
			
			Log.v(LOG_TAG,"Check for update dialog dismissed, unregistered the listener.");
		}
	}
	private class CheckForUpdateEventListener extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG,"CheckForUpdateEventListener received event");

			if (intent != null
					&& intent
					.getAction()
					.equals(
							"com.zenvolio.activecare.CHECK_FOR_UPDATE_RESULT_EVENT")) {

				// The fields are stored and the flag is set before onCheckForUpdateCancle runs, so
				// it takes the result branch.
				mUpdateResultState = intent.getIntExtra("State", -1);
				mUpdateResultAction = intent.getIntExtra("Action", -1);

				Log.v(LOG_TAG,"mUpdateResultState = " + mUpdateResultState + ", mUpdateResultAction = " + mUpdateResultAction);

				mfUpdateResultAvailable = true;
				Log.i(LOG_TAG, "isCheckForUpdateInProgress : "+ isCheckForUpdateInProgress);
				if (isCheckForUpdateInProgress){
					Log.i(LOG_TAG, "CheckForUpdateEventListener : isCheckForUpdateInProgress ");
					onCheckForUpdateCancle(PLACE_HOLDER); 
				}
				else if (mUpdateResultAction == ActiveSessionInfo.ACTION_UPDATE_FINISHED) {
					Log.i(LOG_TAG, "CheckForUpdateEventListener : mUpdateResultAction == ActiveSessionInfo.ACTION_UPDATE_FINISHED");
					if (listener != null) {
						BackgroundCIFumoService.this.unregisterReceiver(listener);
						listener = null;					
						Log.v(LOG_TAG,"Check for update dialog dismissed, unregistered the listener.");
					}
					stopSelf();
				}
			}
			else  if (intent != null && intent.getAction().equals(INIT_DME_FAIL_EVENT)) {
				if (isCheckForUpdateInProgress){
					Log.i(LOG_TAG, "CheckForUpdateEventListener : intent != null && INIT_DME_FAIL_EVENT");
					// Any non-null value works, because only nullness is read.
					initDMEFail = "";
					onCheckForUpdateCancle(PLACE_HOLDER); 
				}
			} 
		}
	}
	
	/**
	 * Sleeps 10 seconds with SystemClock.sleep, which ignores interrupts. It then marks a check as
	 * in progress again and restarts ActiveCareService with the same action, so the next result
	 * broadcast is handled instead of ignored.
	 */
	private class WaitFumoRetryThread implements Runnable {

		 private Context mContext = null;
		 
		 public WaitFumoRetryThread( Context context) {
			 mContext = context;

		 }
		 public void run() {

			 Log.v(LOG_TAG, "WaitFumoRetryThread retry timer");
			 SystemClock.sleep(10000L);
			 isCheckForUpdateInProgress = true;
			 Intent serviceIntent = new Intent("com.zenvolio.activecare.SPRINT_CI_FUMO_DEV_ACTION", null,
					 ApplicationManager.getContext(), ActiveCareService.class);

			 mContext.startService(serviceIntent);
		 }
	}
}
