/*
 * Runs a user-started check for a device update from a start screen and turns its outcome into an
 * alert before the activity closes. onCreate first rejects airplane mode, then isActiveSession
 * sorts any stored session into sessionState. Only UNKNOWN keeps the screen open: it starts
 * launchCheckForUpdate and checkNew on background threads, while onResume registers a receiver for
 * result and DME-failure broadcasts. Broadcast results, network failures found by the background
 * task, the cancel button and the back key all go through the synchronized
 * onCheckForUpdateDlgDismissed, guarded by isCheckForUpdateInProgress and the pending-result
 * fields shared across threads. Dismissing one of the resulting alerts finishes the activity, and
 * onDestroy then uses sessionState to decide what the app manager or service shows next.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ActiveSessionInfo;
import com.zenvolio.activecare.app.AppUncaughtExceptionHandler;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.cic.ClientInitiatedCheckIn;
import com.zenvolio.activecare.mu2.MU2;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.update.UpdateScreenLauncher;
import com.zenvolio.activecare.util.ConfigResourceUtil;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.ScreenOn;
import com.zenvolio.innodme.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainScreen extends Activity implements DialogInterface.OnDismissListener {

	private static final String LOG_TAG = "MainScreen";


	/**
	 * Values of sessionState set by isActiveSession. UNKNOWN means there is no usable session, so
	 * the start screen is shown and a new check begins. The other two make onCreate finish at once
	 * and make onDestroy launch the matching follow-up screen.
	 */
	private static final int	UNKNOWN					= -1;
	private static final int	PREVIOUS_SESSION_RUNNING		= 1;
	private static final int	WAITING_FOR_UPDATE_CONFRM	= 2;
	/**
	 * Static, so it outlives instances. setConfirmScreenFlag sets it, onCreate clears it when an
	 * earlier session is found, and onDestroy releases the app manager's UI flow semaphore only
	 * while it is true.
	 */
	private static boolean	fConfirmDownloadScreen	= false;


	private UserAlert mErrorAlert 						= null;
	private ErrorToast mErrorToast 						= null;
	private DeviceUpToDate mDeviceUpToDateAlert 					= null;
	private NetworkNotAvailable mNoDataConnectionAlert 			= null;
	private UserAlert mDeviceUpdateAvailableAlert 				= null;

	/**
	 * Fully qualified dialog class names that onDismiss compares with dialog.getClass().getName()
	 * to tell which dialog closed. A renamed or moved dialog class would match no branch there.
	 */
	private final String CLASS_NAME_DLG_CHECK_FOR_UPDATE 		= "com.zenvolio.activecare.ui.DlgCheckForUpdate";
	private final String CLASS_NAME_DLG_DEVICE_UP_TO_DATE 		= "com.zenvolio.activecare.ui.DeviceUpToDate";
	private final String CLASS_NAME_NO_DATA_CONNECTION 			= "com.zenvolio.activecare.ui.NetworkNotAvailable";
	private final String CLASS_NAME_ERROR_TOAST 					= "com.zenvolio.activecare.ui.ErrorToast";
	private final String CLASS_NAME_DLG_ABOUT					= "com.zenvolio.activecare.ui.DlgAbout";
	private final String CLASS_NAME_USER_ALERT					= "com.zenvolio.activecare.ui.UserAlert";
	private final String CLASS_NAME_DLG_WIFI_SWITCH				= "com.zenvolio.activecare.ui.DlgWifiSwitch";
	/**
	 * Passed as dismissReason by the back key and the cancel button to mark a user cancellation.
	 * All other callers pass -1, meaning a result or error is ready.
	 */
	private final short ON_BACK_KEY_CHECK_FOR_UPDATE_CANCELLED 	= 101;
	private final short PLACE_HOLDER							= -1;
	public static final String INIT_DME_FAIL_EVENT= "com.zenvolio.activecare.INIT_DME_FAIL_EVENT";

	/**
	 * Set by the result receiver on the main thread and read inside onCheckForUpdateDlgDismissed,
	 * which the background task may also enter, so it is volatile. checkNew clears it before each
	 * new check.
	 */
	private volatile boolean mfUpdateResultAvailable	= false;
	private ApplicationManager mAppMgr					= null;
	/**
	 * Both durations are read from configuration resources through the static application context
	 * while the instance is constructed, before onCreate runs, and are narrowed to short.
	 */
	private short mAlertDuration						= ((short) ConfigResourceUtil.getInt(ApplicationManager.getContext(), R.string.STR_ALERT_DURATION_IN_SECONDS));
	private short	mAlertShortDuration						= ((short) ConfigResourceUtil.getInt(ApplicationManager.getContext(), R.string.STR_ALERT_SHORT_DURATION_IN_SECONDS));
	private CheckForUpdateEventListener listener 			= null;
	private Button btnCheckForUpdateCancel = null;
	/**
	 * Pending error messages. The background task fills networkNotAvailableOrInRoaming and the
	 * receiver fills initDMEFail; onCheckForUpdateDlgDismissed shows and clears whichever is set,
	 * and launchCheckForUpdate resets both.
	 */
	private String networkNotAvailableOrInRoaming = null;
	private String initDMEFail =null;
	/**
	 * Action and state extras from the latest result broadcast, -1 until one arrives.
	 * onUpdateResultAvailable picks its alert from the pair.
	 */
	private int mUpdateResultState 			= -1;
	private int mUpdateResultAction 			= -1;
	/**
	 * Stays -1 (UNKNOWN) unless isActiveSession changes it. It is read by onCreate and again by
	 * onDestroy.
	 */
	private int sessionState = -1;

	public static final String CHECK_WIFI_REQUIRED_FLAG= "CheckWifiRequired";
	/**
	 * Gate for a running check. It is set by checkNew and WaitFumoRetryThread and cleared at the
	 * end of onCheckForUpdateDlgDismissed, so each check result is handled once; later result
	 * broadcasts only trigger the action 4 unregistration.
	 */
	private boolean isCheckForUpdateInProgress = false;
	private ScreenOn mScreenOn= null;

	/**
	 * Held so onDestroy can re-enable the keyguard that disableKeyguard turned off.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	private void disableKeyguard() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
		lock.disableKeyguard();
		mKeyguardLock = lock;
	}


	/**
	 * Returns true when the folder already exists or a single mkdir creates it. mkdir does not
	 * create missing parents, so a path whose parent is absent returns false.
	 */
	private boolean isFolderExists(String strFolder)
	{
		boolean isOK=true;
		File temp = new File(strFolder);

		if(!temp.exists())
		{
			Log.v(LOG_TAG, "Folder:" + strFolder + "\t does not exist,will create it now...");
			if(temp.mkdir())
			{
				Log.v(LOG_TAG, "Folder:" + strFolder + " created OK");
				isOK= true;
			}
			else
			{
				Log.v(LOG_TAG, "Folder:" + strFolder + " created Failed");
				isOK= false;
			}
		}
		else
		{
			Log.v(LOG_TAG, "Folder:" + strFolder + " is exist");
		}
		return isOK;
	}

	/**
	 * Reads the system airplane-mode setting, defaulting to 0 when it is unset. Only the value 1
	 * counts as on.
	 */
	private boolean isAirModeOn(Context context) {
		int airMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		return (airMode == 1) ? true : false;
	}

	private Handler handler= null;
	/**
	 * Session type from the IPTH_SESSION_TYPE extra, 6 when absent. The value 15 selects the CI
	 * FUMO service action and lets the cancel button finish the screen.
	 */
	private short ipthSessionTypeFumo = 0;
	/**
	 * Decides on launch whether to start a new check. It finishes early for a missing app manager,
	 * airplane mode or an existing session; otherwise it shows the start layout and starts the
	 * check on a new thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreate() invoked.");
		super.onCreate(savedInstanceState);
		handler = new Handler();
		mAppMgr = ((ApplicationManager) getApplicationContext());
		
		
		if(mAppMgr == null){
			Log.v(LOG_TAG, "mAppMgr is NULL...so no use of showing main screen.");
			finish();
		}
		else if(isAirModeOn(this))
		{
			Log.i(LOG_TAG, "Device is in air plane mode ,can not start session");
			// The information dialog is shown through the app manager, so it is not tied to this
			// activity, which finishes straight away.
			mAppMgr.lunchInformationDialog(getResources().getString(R.string.STR_AIR_PLANE_MODE));
			finish();
		}
		else {

			// The keyguard stays disabled until onDestroy re-enables it through mKeyguardLock.
			disableKeyguard();
			ipthSessionTypeFumo = getIntent().getShortExtra( "IPTH_SESSION_TYPE", (short)6);
			Log.v(LOG_TAG, "IPTH_SESSION_TYPE : "+ipthSessionTypeFumo);

			 // Called for its effect on sessionState. It may also abort or finish the stored
			 // session or stop the phone-service timer.
			 isActiveSession();
			 Log.i(LOG_TAG, "sessionState="+sessionState);
			 // An earlier session that is still valid ends this activity at once, and onDestroy
			 // then starts the confirmation, update or in-progress screen for that state. Clearing
			 // the static flag first keeps onDestroy from releasing the semaphore.
			 if (sessionState != UNKNOWN) {
				 Log.i(LOG_TAG, "Application has an active session.");
				 fConfirmDownloadScreen = false;
				 finish();
			 } else
			 {
				 Log.i(LOG_TAG, "sessionState is UNKNOWN");
	            setContentView(R.layout.hfa_cifumo_start);
	            // The cancel button is wired here and disabled again by onDismiss or by its own
	            // click, so it can cancel only until the first dialog closes.
	            btnCheckForUpdateCancel = (Button) findViewById(R.id.BTN_MS_DM_CANCEL);
	            btnCheckForUpdateCancel.setEnabled(true);
	            btnCheckForUpdateCancel.setOnClickListener(buttonClickListener);

	            	Log.i(LOG_TAG, "invoking checkForUpdate()");
	            	// launchCheckForUpdate runs on its own thread, not the main thread, and later
	            	// starts a second thread through checkNew.
	            	Runnable mTask = new checkForUpdate();
	    			Thread mThread = new Thread(mTask);
	    			mThread.start();

				// Registers this screen with the app manager. onDestroy clears it again only when
				// sessionState is UNKNOWN.
				mAppMgr.setCurrentActivity(MainScreen.this);
				Log.v(LOG_TAG, "onCreate--PhoneOMAService.isNISession:"+PhoneOMAService.isNISession);
				if(PhoneOMAService.isNISession )
				{
					Log.i(LOG_TAG, "PhoneOMAService.isNISession is ture,begin set PhoneOMAService.isNIStartMainScreen=true");
					PhoneOMAService.isNIStartMainScreen = true;
				}
			 }
		}

	}

    	/**
    	 * Thread body that just runs launchCheckForUpdate off the main thread.
    	 */
    	private class checkForUpdate implements Runnable {

		public void run() {
			launchCheckForUpdate();


		}
	}


    /**
     * Scans every running service and returns true if any matches both the package and the class
     * name. The loop never stops early; duplicates simply leave the result true.
     */
    private boolean isServiceRunning(String pkg, String svc) {
    	Log.i(LOG_TAG, "isServiceRunning() is invoked.");
		boolean isServiceRunning = false;
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningservices = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < runningservices.size(); i++) {

			if (pkg.equals(runningservices.get(i).service.getPackageName()) && svc.equals(runningservices.get(i).service.getClassName())) {
				isServiceRunning = true;
			}
		}
		Log.i(LOG_TAG, "Service is" + (isServiceRunning?"":" not") + " running");
		return isServiceRunning;
	}

    /**
     * Collects the top activity of every running task as a ComponentName string and returns true
     * only if one equals this activity's exact component string. The alert launchers use it to
     * skip showing a dialog when this screen is not on top of any task.
     */
    private boolean isMainScreenActivityRunning()
    {
    	Log.i(LOG_TAG, "isMainScreenActivityRunning() is invoked.");
    	boolean retVal = false;
		List<String> runningactivities = new ArrayList<String>();

		ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService (ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for (int i = 0; i < services.size(); i++) {
			runningactivities.add(0,services.get(i).topActivity.toString());
		}

		retVal = runningactivities.contains("ComponentInfo{com.zenvolio.activecare/com.zenvolio.activecare.ui.MainScreen}");
		return retVal;
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Sorts the stored session, if any, into sessionState. A session with no matching case, or no
	 * session at all, leaves sessionState as UNKNOWN, so a new check starts. Example: action 1
	 * with state 3 and no download progress service running gives UNKNOWN, while the same session
	 * with that service running gives PREVIOUS_SESSION_RUNNING.
	 */
	private void isActiveSession() {
		Log.v(LOG_TAG, "isActiveSession called.");

		ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();
		if (activeSessionInfo != null) {
			Log.v(LOG_TAG, "Application manager has an activesession.");
			int DMState= activeSessionInfo.getDMSessionState();
			int sessionInitiator = activeSessionInfo.getSessionInitiator();
			int sTmpAction = activeSessionInfo.getAction();
			
			
			// A session from initiator 3 with action 1, DM state other than 1 and the
			// phone-service timer active is dropped. The timer is stopped and FOTA restart is
			// turned off, leaving sessionState UNKNOWN so the screen is shown.
			if (DMState != 1 && (sessionInitiator == 3)  && mAppMgr.isTimerActiveOfYAPhoneServiceReceiver() && sTmpAction == 1) {
				Log.v(LOG_TAG, "Application waiting for for 1 minute after phone call is over.");
				Log.v(LOG_TAG, "Application invoked by user, stop timer and terminate current session.");
				mAppMgr.setFlagRestartFOTA(false);
				mAppMgr.stopTimerOFYAPhoneServiceReceiver();
				Log.v(LOG_TAG, "Now show main screen.");
			} else {
			activeSessionInfo.activeSessionDescription();
			if (activeSessionInfo.getAction() == 1
					|| activeSessionInfo.getAction() == 2) {
				Log.i(LOG_TAG, "ActiveSessionInf.getState="+activeSessionInfo.getState());
				// State 3 without the download progress service, or state 2 without the confirm
				// download screen, is treated as left over from a stopped app and replaced by a
				// new check.
				if (activeSessionInfo.getState() == 3
						&& (!isServiceRunning("com.zenvolio.activecare", "com.zenvolio.activecare.ui.NotifyingDownloadProgressBarService"))) {
					// there is no download progress update ongoing service,
					// that makes it probably that current session is in bad state
					Log.v(LOG_TAG, "Application was probably force-stopped by the user previously when it was in download progress state.");
					sessionState = UNKNOWN;
				} else if (activeSessionInfo.getState() == 2
						&& !ConfirmDownloadScreen.isActive()) {

					// confirm download screen is not displayed at the moment,
					// probably that current session is in bad state
					Log.v(LOG_TAG, "Application was probably force-stopped by the user previously when it was in download descriptior received state.");
					sessionState = UNKNOWN;
				} else {
					Log.v(LOG_TAG, "Application manager has an active session with PREVIOUS_SESSION_RUNNING.");
					sessionState = PREVIOUS_SESSION_RUNNING;
				}
			} else if (activeSessionInfo.getAction() == 3) {
				if(activeSessionInfo.getAction() == 3)
				{
					Log.v(LOG_TAG, "Application manager has an active session with WAITING_FOR_UPDATE_CONFRM.");
					sessionState = WAITING_FOR_UPDATE_CONFRM;
					// For action 3, when the DME is not waiting for confirmation and the service
					// instance is absent, the session data are aborted and a new check starts
					// instead.
					if (!mAppMgr.isDMEWaitingForUpdateConfirmation() && ActiveCareService.get() == null)
					{
						Log.e(LOG_TAG, "probably the application was forced stopped... clean up session data...");
						mAppMgr.actionSessionAborted();
						sessionState = UNKNOWN;
					}
				}
			} else if (activeSessionInfo.getAction() == -1)
			{
				Log.w(LOG_TAG, "Application manager has an active session with UNKNOWN STATE.");
				// Action -1 finishes the stored session. sessionState is not changed, so it stays
				// UNKNOWN.
				mAppMgr.actionSessionFinished();
			}
			else
			{
				Log.v(LOG_TAG, "MUST NOT HAVE THIS LOG.");
			}
			
			}

		}
	}

	/**
	 * Creates a new ScreenOn that holds a bright screen with CPU for the check. releaseScreen
	 * drops it when the check dialog closes or the activity is destroyed.
	 */
	private void accuireScreen()
	{
		Log.v(LOG_TAG, "accuireScreen() invoked.");
		mScreenOn= new ScreenOn();
		mScreenOn.accuireWithCPU(ScreenOn.BRIGHT);
	}

	private void releaseScreen()
	{
		Log.v(LOG_TAG, "releaseScreen() invoked.");
		if( null!=mScreenOn )
		{
			mScreenOn.release();
			mScreenOn = null;
		}
	}

	@Override
	protected void onResume() {
		Log.v(LOG_TAG, "onResume() invoked.");
		super.onResume();
		// Re-acquires on resume only while the instance from accuireScreen is still held.
		if( null!= mScreenOn )
		{
			mScreenOn.accuireWithCPU(ScreenOn.BRIGHT);
		}
		Log.v(LOG_TAG, "Registering CheckForUpdateEventListener");
		// The single receiver is registered once for both the result action and the DME-failure
		// action. The null check stops a second registration on later resumes, and each unregister
		// site sets listener back to null so it is not unregistered twice.
		if (listener == null) {
			listener = new CheckForUpdateEventListener();

			registerAppReceiver(listener, new IntentFilter("com.zenvolio.activecare.CHECK_FOR_UPDATE_RESULT_EVENT"));
			registerAppReceiver(listener, new IntentFilter(MainScreen.INIT_DME_FAIL_EVENT));
		}

	}

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so it does not receive
	 * broadcasts sent by other apps. Older levels use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Consumes the menu, back, home and search key-down events by returning true. Other keys
	 * return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;

		return false;

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	protected void onPause() {
		Log.v(LOG_TAG, "onPause() invoked.");
		Log.v(LOG_TAG, "AAAAA--------------HOME key pressed for check new screen, cancel the session if any..");
		super.onPause();
	}

	/**
	 * Tears down the screen. It releases the wake lock and keyguard, dismisses at most one alert
	 * and unregisters the receiver. It then uses sessionState either to start the follow-up for an
	 * earlier session or to let the app manager decide whether to terminate.
	 */
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestroy() invoked.");
		super.onDestroy();

		if (isFinishing()) {
			Log.v(LOG_TAG, "Main Screen finishing in destroy.");
		}
		releaseScreen();
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
		// Only the first non-null alert in this order is dismissed, and the in-progress flag is
		// cleared only when no alert field is set.
		if (mDeviceUpdateAvailableAlert != null) {
			mDeviceUpdateAvailableAlert.dismiss();
		}else if (mErrorAlert != null) {
				mErrorAlert.dismiss();
		} else if (mDeviceUpToDateAlert != null) {
			mDeviceUpToDateAlert.dismiss();
		} else if (mNoDataConnectionAlert != null) {
			mNoDataConnectionAlert.dismiss();
		}else if(this.isCheckForUpdateInProgress){
			this.isCheckForUpdateInProgress = false;
		}

		if (listener != null) {
			unregisterReceiver(listener);
			listener = null;
			Log.v(LOG_TAG, "Check for update dialog dismissed, unregistered the listener.");
		}

		try {

			// UNKNOWN covers both a finished new check and the early exits from onCreate.
			if (sessionState == UNKNOWN) {

				mAppMgr.setCurrentActivity(null);
				ApplicationManager mApplicationManager = (ApplicationManager) ApplicationManager.getContext();
				if (mApplicationManager != null) {
					Log.v(LOG_TAG, "call checkAndTerminateApplication() from MainScreen..");
					mApplicationManager.checkAndTerminateApplication();
				}
			} else if (sessionState == PREVIOUS_SESSION_RUNNING) {

				ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();
				if (activeSessionInfo != null) {
					// State 2 needs the download confirmation screen. When the DME is not
					// initialised and the service is not running, the service is started with the
					// initialise action instead of opening the screen directly.
					if (activeSessionInfo.getState() == 2) {
						Log.v(LOG_TAG, "Need to show download confirmation screen.");
						if (!mAppMgr.isDMEInitialzed() && ActiveCareService.get() == null) {

							Log.v(LOG_TAG, "Start service for showing download confirmation screen.");
							Intent in = new Intent("com.zenvolio.activecare.INITIALIZE_DME_WHEN_ACTIVECARE_SERVICE_NOT_RUNNING", null, ApplicationManager.getContext(), ActiveCareService.class);
							ComponentName name = ApplicationManager.getContext().startService(in);
							Log.v(LOG_TAG, "ActiveCareService start result : " + name.toString());

						} else {
							Log.v(LOG_TAG, "Show download confirmation screen.");
							Intent confirmDownloadIntent = new Intent(ApplicationManager.getContext(), ConfirmDownloadScreen.class);
							// The activity is started from the application context rather than
							// from an activity, so FLAG_ACTIVITY_NEW_TASK is required.
							confirmDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							confirmDownloadIntent.putExtra("com.zenvolio.activecare.ResultReceiver", mAppMgr.getConfirmDownloadResult());
							ApplicationManager.getContext().startActivity(confirmDownloadIntent);
						}
					} else {
						Log.v(LOG_TAG, "Show session already in progress dialog.");
						Intent launchSessionRuningToast = new Intent(ApplicationManager.getContext(), BackgroundActivity.class);
						launchSessionRuningToast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Dialog id 104 is the same id passed to showBlurActivity in the
						// in-progress branches below.
						launchSessionRuningToast.putExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", 104);
						ApplicationManager.getContext().startActivity(launchSessionRuningToast);
					}
				} else {
					Log.v(LOG_TAG, "activeSessionInfo is null.");
				}
			} else if (sessionState == WAITING_FOR_UPDATE_CONFRM) {

				// While an update confirmation is waiting and the DME is not initialised, the
				// service is started if absent, and setBootProcessed is called only when
				// startService returned a component. If the service already exists, blur id 104 is
				// shown instead.
				if (!mAppMgr.isDMEInitialzed()) {
					if (ActiveCareService.get() == null) {

						Log.v(LOG_TAG, "Start service for showing update screen.");
						Intent in = new Intent("com.zenvolio.activecare.INITIALIZE_DME_WHEN_ACTIVECARE_SERVICE_NOT_RUNNING", null, ApplicationManager.getContext(), ActiveCareService.class);
						ComponentName name = ApplicationManager.getContext().startService(in);
						if (name != null) {
							Log.v(LOG_TAG, "ActiveCareService start result : " + name.toString());
							mAppMgr.setBootProcessed(true);
						}
					} else {
						Log.v(LOG_TAG, "Activecare service already started.DME is not yet initialized.Show session in progress.");
						mAppMgr.showBlurActivity(104);
					}
				} else {
					Log.v(LOG_TAG, "Application Invoked. Active session has a update action going on.");
					ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();
					if (activeSessionInfo != null) {
						int state = activeSessionInfo.getState();
						Log.v(LOG_TAG, "Action update, Update State :" + state);

						// States 7 and 8 show blur ids 103 and 102, but only while the background
						// activity is current. States 3 and 4 either show id 104 or reopen the
						// update screen, and any other state shows 104.
						if (state == 7 || state == 8) {
							Activity currentActivity = mAppMgr.getCurrentActivity();
							if (currentActivity != null && currentActivity instanceof BackgroundActivity) {
								Log.v(LOG_TAG, "Show blur activity.");
								if (state == 7) {
									mAppMgr.showBlurActivity(103);
								} else {
									mAppMgr.showBlurActivity(102);
								}
							}
						} else if (state == 4 || state == 3) {
							if (!mAppMgr.isDMEWaitingForUpdateConfirmation() && ActiveCareService.get() == null) {
								Log.v(LOG_TAG, "Launch session already in progress.");
								mAppMgr.showBlurActivity(104);
							} else {
								Log.v(LOG_TAG, "Launch update screen from Main Screen.");
								ApplicationManager.removeBackgroudDialog();
								// Waits one second on the calling thread after removing the
								// background dialog, before the update screen is launched.
								SystemClock.sleep(1000);
								UpdateScreenLauncher.showUpdateScreen(ApplicationManager.getContext(), "INPUT_UPDATE_SCREEN_PKG_SUB_ACTION", "VALUE_INPUT_UPDATE_SCREEN_CALLED_FROM_APP_ICON");
							}
						} else {
							Log.v(LOG_TAG, "Session in progress.... Action is update.");
							mAppMgr.showBlurActivity(104);
						}
					} else {
						Log.v(LOG_TAG, "Why this log ?.");
					}
				}
			}

			Log.v(LOG_TAG, "Destroyed.");

			Log.v(LOG_TAG, "Notify that mainscreen is removed...");
		} catch (Exception e) {
			Log.i(LOG_TAG, "exception during MainScreen onDestroy...");
		} finally {
			// The flag is static and set through setConfirmScreenFlag, so the semaphore is
			// released only when that was called. This runs even if an exception occurred above.
			if( fConfirmDownloadScreen )
				ApplicationManager.getInstance().releaseUIFlowSemaphore();
		}
		Log.v(LOG_TAG, "Notify that mainscreen is removed...done");
	}

	/**
	 * Public entry that dismisses the first open alert, in the same order as onDestroy, and
	 * finishes the activity.
	 */
	public void remove() {
		Log.i(LOG_TAG, "remove() invoked.");
		if (mDeviceUpdateAvailableAlert != null) {
			mDeviceUpdateAvailableAlert.dismiss();
		}else if (mErrorAlert != null) {
				mErrorAlert.dismiss();
		} else if (mDeviceUpToDateAlert != null) {
			mDeviceUpToDateAlert.dismiss();
		} else if (mNoDataConnectionAlert != null) {
			mNoDataConnectionAlert.dismiss();
		} else if(this.isCheckForUpdateInProgress){
			Log.v(LOG_TAG, "Set flag isCheckForUpdateInProgress to false.");
			this.isCheckForUpdateInProgress = false;
		}
		finish();
	}

	private void setVersionInfo()
	{
	}

	/**
	 * Runs on the checkForUpdate thread. It acquires the screen lock, clears pending errors, stops
	 * any client-initiated check-in, and hands the session start to CheckWifi when Wi-Fi is
	 * required. It calls checkNew here only when no such dialog was launched.
	 */
	private void launchCheckForUpdate() {
    	accuireScreen();
		networkNotAvailableOrInRoaming = null;
		initDMEFail = null;
		boolean checkForUpdateDlgLaunched = false;
		Log.i(LOG_TAG,"launchCheckForUpdate Invoked");
		ClientInitiatedCheckIn.stopCheckInIfUnderway();

			boolean isCheckWifiRequiredFlag = CheckWifi.isCheckWifiRequired(MainScreen.this);
			Log.i(LOG_TAG,"launchCheckForUpdate, isCheckWifiRequiredFlag :"+isCheckWifiRequiredFlag);
			if(isCheckWifiRequiredFlag){
				checkForUpdateDlgLaunched = CheckWifi.OnBeginOfSession(this,ipthSessionTypeFumo,null);
				Log.i(LOG_TAG,"launchCheckForUpdate, checkForUpdateDlgLaunched :"+checkForUpdateDlgLaunched);
			}

		if(!checkForUpdateDlgLaunched){
			Log.i(LOG_TAG,"launchCheckForUpdate, checkForUpdateDlgLaunched == false.");
			checkNew();
		}
	}

	/**
	 * Starts a new check on its own thread after clearing the previous result flag.
	 */
	public void checkNew() {
		Log.v(LOG_TAG, "checkNew() invoked.");
		mfUpdateResultAvailable = false;
		// Set before the task starts, here and after the Wi-Fi dialog alike: the background task
		// starts a session only while it is set, and the dismissal handler ignores calls while it
		// is false.
		isCheckForUpdateInProgress = true;
		
		// check to update
		CheckForUpdateInBackGround checkForUpdateInBackGround = new CheckForUpdateInBackGround();
		Thread thread = new Thread(checkForUpdateInBackGround);
		thread.start();
	}

	/**
	 * Dismissal handler for the dialogs that register this activity as listener. It first disables
	 * the cancel button, then matches the dialog by class name. The check dialog reports to
	 * onCheckForUpdateDlgDismissed; the result alerts clear their field, unregister the receiver
	 * and finish; the Wi-Fi switch dialog finishes only for reasons 2 or 3.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.w(LOG_TAG, "dialog dismissed:" + dialog.getClass().getName());
		btnCheckForUpdateCancel.setEnabled(false);
		if (dialog.getClass().getName().equals(CLASS_NAME_DLG_CHECK_FOR_UPDATE)) 
		{
			Log.v(LOG_TAG, "Dialog check for update dismissed.");
			releaseScreen();
			onCheckForUpdateDlgDismissed(-1);

		} else if (dialog.getClass().getName().equals(CLASS_NAME_DLG_DEVICE_UP_TO_DATE)) 
		{
			Log.v(LOG_TAG, "DeviceUpToDateAlert dismissed.");
			if (mDeviceUpToDateAlert != null) 
			{
				mDeviceUpToDateAlert=null;
			}
			if (listener != null) {
				unregisterReceiver(listener);
				listener = null;
				Log.v(LOG_TAG, "Check for update dialog dismissed, unregistered the listener.");
			}
			finish();
		}
		else if(dialog.getClass().getName().equals(CLASS_NAME_NO_DATA_CONNECTION)){
			Log.v(LOG_TAG, "No data connection alert dismissed.");
			if(mNoDataConnectionAlert != null){
				mNoDataConnectionAlert=null;
			}
			if (listener != null) {
				unregisterReceiver(listener);
				listener = null;
				Log.v(LOG_TAG, "Check for update dialog dismissed, unregistered the listener.");
			}
			finish();
		} else if (dialog.getClass().getName().equals(CLASS_NAME_USER_ALERT)) 
		{
			// either the error alert or the update available alert
			if(mErrorAlert != null){
				Log.v(LOG_TAG, "ErrorAlert dismissed.");
				mErrorAlert=null;
			}else if(mDeviceUpdateAvailableAlert != null){
				Log.v(LOG_TAG, "DeviceUpdateAvailableAlert dismissed.");
				mDeviceUpdateAvailableAlert=null;
			}
			Log.v(LOG_TAG, "Finished main screen activity.");

			if (listener != null) {
				unregisterReceiver(listener);
				listener = null;
				Log.v(LOG_TAG, "Check for update dialog dismissed, unregistered the listener.");
			}
			finish();
		} else if (dialog.getClass().getName().equals(CLASS_NAME_DLG_WIFI_SWITCH)) {
			// Dismiss reasons other than 2 and 3 leave the screen and the session as they are.
			if (DlgWifiSwitch.dismissReason() == 2 || DlgWifiSwitch.dismissReason() == 3){
				Log.i(LOG_TAG, "Finish main screen activity since NO selected for wifi switch screen");
				mAppMgr.actionSessionFinished();
				finish();
			}
		} 
		else if (dialog.getClass().getName().equals(CLASS_NAME_ERROR_TOAST)) 
		{
			// The receiver is not unregistered here; onDestroy unregisters it after finish.
			Log.v(LOG_TAG, "Finished main screen activity.");
			finish();
		}

	}

	/**
	 * Treats back the same as the cancel button, then finishes. Unlike the button, it does not
	 * reset the FUMO retry counter or session type.
	 */
	@Override
	public void onBackPressed() {
		onCheckForUpdateDlgDismissed(ON_BACK_KEY_CHECK_FOR_UPDATE_CANCELLED);
		finish();
		return;
	}

	/**
	 * The single place where a check ends. It is synchronized because the background task, the
	 * receiver and the click handler may call it from different threads. It acts only while a
	 * check is in progress and clears the flag afterwards, so a second call for the same check
	 * does nothing. Reason 101 means user cancellation; -1 means a result, a network error or a
	 * DME failure is ready.
	 */
	private synchronized void onCheckForUpdateDlgDismissed(int dismissReason) {
		Log.v(LOG_TAG, "onCheckForUpdateDlgDismissed() Invoked.");
		if (isCheckForUpdateInProgress) {

			if (dismissReason == ON_BACK_KEY_CHECK_FOR_UPDATE_CANCELLED) {
				// back key or cancel button pressed, check for update has been
				// dismissed.
				Log.v(LOG_TAG, "Check for update dismissed by user.");
				// With an active session, the cancellation is stored on it (action 1 goes to state
				// 3, action 2 to state 6) and the receiver stays registered. Without a session,
				// the receiver is removed.
				if (mAppMgr.isActiveSession()) { // Cancel ongoing session.
					Log.e(LOG_TAG, "Cancel ongoing session.");
					// update active session cancelled by user.
					ActiveSessionInfo activeSessionInfo = mAppMgr.getActiveSession();
					try {
						if (activeSessionInfo.getAction() == 1) {
							activeSessionInfo.setState(3);
						} else if (activeSessionInfo.getAction() == 2) {
							activeSessionInfo.setState(6);
						}
						mAppMgr.updateActiveSession(activeSessionInfo);
					} catch (ApplicationException appException) {
						Log.w(LOG_TAG, "Set active session state to ACTION_CHECK_FOR_UPDATE_STATE_USER_CANCELLED." + appException.toString());
					}
				} else if (listener != null) {
					unregisterReceiver(listener);
					listener = null;
					Log.v(LOG_TAG, "Check for update dialog dismissed, unregistered the listener.");
				}
			} else {

				// A broadcast result takes priority over any pending error string.
				if (mfUpdateResultAvailable) {
					// Check for update is dismissed by broadcast event from
					// application manager, so it is not been dismissed by user.
					Log.v(LOG_TAG, "Check for update dialog dismissed with broadcast event from Application manager.");
					onUpdateResultAvailable();
				} else {

					if (networkNotAvailableOrInRoaming != null) {
						// The pending message is compared with the two resource strings the
						// background task stores. The alert is posted to the UI thread because
						// this path is reached from the background task.
						if (networkNotAvailableOrInRoaming.equals(getString(R.string.STR_NETWORK_NOT_AVAILABLE))) {
							try {
								runOnUiThread(new NetworkNotAvailableOnUITHread());
							} catch (Exception e) {
								e.printStackTrace();
								Log.w(LOG_TAG, e.getMessage().toString());
							}
						} else if (networkNotAvailableOrInRoaming.equals(getString(R.string.STR_DEVICE_IN_ROAMING))) {
							try {
								runOnUiThread(new NetworkInRoamingOnUIThread());
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(LOG_TAG, e.toString());
							}
						}
						networkNotAvailableOrInRoaming = null;
					}
					else if( initDMEFail != null)
					{
						// initDMEFail is set only by the receiver, which runs on the main thread,
						// so the toast is shown directly.
						launchErrorAlertAsToast(initDMEFail);
						initDMEFail =null;
					}
					else {
						Log.e(LOG_TAG, "onCheckForUpdateDlgDismissed UNKNOW CASE.");
					}
				}
			}
			isCheckForUpdateInProgress = false;
		}
	}

	/**
	 * Shows a short-duration ErrorToast only if this screen is on top of a task. Its dismissal
	 * reaches onDismiss, which finishes the activity.
	 */
	private void launchErrorAlertAsToast(String errorString) {
		Log.i(LOG_TAG, "launchErrorAlertAsToast() invoked.");
		try {
			if (this != null && isMainScreenActivityRunning()) {
			Log.i(LOG_TAG, "Show error alert as toast.");
			mErrorToast= new ErrorToast(this, errorString, mAlertShortDuration);
			mErrorToast.setOnDismissListener(this);
			mErrorToast.show();
			} else
				Log.d(LOG_TAG, "null activity, returning...");
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(LOG_TAG, e.getMessage().toString());
		}

	}
	/**
	 * Chooses the outcome from the broadcast action and state pair. Action 2 with state 5 shows an
	 * error alert, and action 1 with state 4 shows the up-to-date alert. Action 2 with state 2
	 * only logs and leaves the screen open. Action 1 with state 2 either schedules a retry or
	 * shows a session interruption alert.
	 */
	private void onUpdateResultAvailable(){
		Log.i(LOG_TAG, "onUpdateResultAvailable() invoked.");
		ActiveSessionInfo activeSessionInfo = null;
		String errorString = null;
		if (mUpdateResultAction == 2
				&& mUpdateResultState == 5)
		{
			Log.i(LOG_TAG,	"mUpdateResultAction == ActiveSessionInfo.ACTION_DWNLD && mUpdateResultState == ActiveSessionInfo.ACTION_DWNLD_STATE_ERROR");
			activeSessionInfo = mAppMgr.getActiveSession();
			
			// While the NI criteria have cancelled the session, MU2's NI error text replaces the
			// message for the session's error code, falling back to that message when MU2 has
			// none. Without a session, code 504 is used.
			if (activeSessionInfo != null && !MU2.getNICriteriaCancelSession())
				errorString = mAppMgr.getStringForErrorCode(activeSessionInfo .getErrorCode());
			else if(activeSessionInfo != null && MU2.getNICriteriaCancelSession())
			{
				Log.i(LOG_TAG, "onUpdateResultAvailable() invoked,network intelligence criteria mismatch error. ");
				errorString = MU2.getNIErrorString();
				if (errorString == null)
					errorString = mAppMgr.getStringForErrorCode(activeSessionInfo.getErrorCode());
			}
			else 
			{
				Log.i(LOG_TAG, "onUpdateResultAvailable() invoked,ActiveSessionInfo object is null from ApplicationManager. ");
				errorString = mAppMgr.getStringForErrorCode(504);
			}			
			launchErrorAlert(errorString);
		}
		else if (mUpdateResultAction == 1
				&& mUpdateResultState == 4)

		{
			Log.i(LOG_TAG,	"mUpdateResultAction == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE && mUpdateResultState == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE_STATE_DEVICE_UP_TO_DATE");
			launchDeviceUpToDateAlert();
		}
		else if (mUpdateResultAction == 2
				&& mUpdateResultState == 2)
		{
			Log.i(LOG_TAG,	"mUpdateResultAction == ActiveSessionInfo.ACTION_DWNLD && mUpdateResultState == ACTION_DWNLD_STATE_DWNLD_DESCRIPTOR_RECEIVED");
		}
		else if(mUpdateResultAction == 1 && mUpdateResultState == 2)
		{
			Log.i(LOG_TAG,	"mUpdateResultAction == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE && mUpdateResultState == ActiveSessionInfo.ACTION_CHECK_FOR_UPDATE_STATE_ERROR");
			// Retry applies only to session types 6 and 15. Example: with the counter at 3, the
			// stored session info is removed and WaitFumoRetryThread restarts the session after 10
			// seconds, returning with no alert. At 4, the counter and type are reset to 0 and the
			// interruption alert is shown. The counter is not incremented here.
			if (ApplicationManager.retryFUMOSessionType == 6
					|| ApplicationManager.retryFUMOSessionType == 15) {
				int retryTimes = PhoneOMAService.getFUMONetworkRetryCounter();
				Log.i(LOG_TAG, "FUMO retryTimes:" + retryTimes +"\tmAppMgr.retryFUMOSessionType:" + ApplicationManager.retryFUMOSessionType);
				if (retryTimes <= 3) {
					try {
						PersistentStore.remove(ActiveSessionInfo.serialVersionUID);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i(LOG_TAG, "isCheckForUpdateInProgress:" +isCheckForUpdateInProgress);
					Runnable mTask = new WaitFumoRetryThread(MainScreen.this);
					Thread mThread = new Thread(mTask);
					mThread.start();
					
					// The caller clears isCheckForUpdateInProgress after this return, and
					// WaitFumoRetryThread sets it again before restarting the service.
					return;
				}

				// resets network retry counter.
				PhoneOMAService.setFUMONetworkRetryCounter(0);
				ApplicationManager.retryFUMOSessionType = 0;
			}

			activeSessionInfo = mAppMgr.getActiveSession();

			if (activeSessionInfo != null) {
				errorString = mAppMgr.getStringForErrorCode(activeSessionInfo.getErrorCode());
			} else {
				Log.v(LOG_TAG,	"onUpdateResultAvailable() invoked,ActiveSessionInfo object is null from ApplicationManager. ");
				// Without a session, the message for error code 409 is shown.
				errorString = mAppMgr.getStringForErrorCode(409);
			}
			launchSessionInterruptionAlert(getString(R.string.STR_SESSION_INTERRUPTION_TITLE), errorString);

		}
		else 
		{
			Log.e(LOG_TAG,	"Unknown state onUpdateResultAvailablemUpdateResultState = "+ mUpdateResultState);
		}
	}

	/**
	 * Shows an OK-only UserAlert with the download-failure title, only while this screen is on top
	 * of a task. An ApplicationException from the alert is logged.
	 */
	private void launchErrorAlert(String errorString) {

		Log.i(LOG_TAG, "launchErrorAlert() invoked.");
		try {
			if (this != null && isMainScreenActivityRunning()) {
				Log.i(LOG_TAG, "Show error alert.");
				mErrorAlert = new UserAlert(this);
				mErrorAlert.setInfo(UserAlert.ALERT_OPTION_OK, getString(R.string.STR_DOWNLOAD_FAIL_TITLE), errorString, mAlertDuration);
				mErrorAlert.setOnDismissListener(this);
				mErrorAlert.show();
			} else
				Log.d(LOG_TAG, "null activity, returning...");
		} catch (ApplicationException e) {
			Log.e(LOG_TAG, e.toString());
		}
	}

	/**
	 * Works like launchErrorAlert but takes a caller-supplied title. It is used for check errors
	 * and for a missing data network.
	 */
	private void launchSessionInterruptionAlert(String alertTitle, String alertMessage) {

		Log.i(LOG_TAG, "launchSessionInterruptionAlert() invoked.");
		try {
			if (this != null && isMainScreenActivityRunning()) {
				Log.i(LOG_TAG, "Show session interruption alert.");
				mErrorAlert = new UserAlert(this);
				mErrorAlert.setInfo(UserAlert.ALERT_OPTION_OK, alertTitle, alertMessage, mAlertDuration);
				mErrorAlert.setOnDismissListener(this);
				mErrorAlert.show();
			} else
				Log.d(LOG_TAG, "null activity, returning...");
		} catch (ApplicationException e) {
			Log.e(LOG_TAG, e.toString());
		}
	}

	/**
	 * Shows the up-to-date alert for mAlertDuration. Dismissing it finishes the activity through
	 * onDismiss.
	 */
	private void launchDeviceUpToDateAlert() {
		Log.i(LOG_TAG, "launchDeviceUpToDateAlert() invoked.");
		try {
			if (this != null  && isMainScreenActivityRunning()){
				Log.i(LOG_TAG, "Show device up-to-date alert.");
				mDeviceUpToDateAlert = new DeviceUpToDate(this);
				mDeviceUpToDateAlert.setDuration(mAlertDuration);
				mDeviceUpToDateAlert.setOnDismissListener(this);
				mDeviceUpToDateAlert.show();
			} else
				Log.d(LOG_TAG, "null activity, returning...");
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(LOG_TAG, e.getMessage().toString());
		}
	}

	/**
	 * Shows the NetworkNotAvailable dialog. Its branch in onDismiss unregisters the receiver and
	 * finishes.
	 */
	private void launchNetworkNotAvailableAlert(){
		Log.i(LOG_TAG, "launchNetworkNotAvailableAlert invoked.");
		try {
			if(this!= null  && isMainScreenActivityRunning()){
				Log.i(LOG_TAG, "Show network not available alert.");
				mNoDataConnectionAlert = new NetworkNotAvailable(this);
				mNoDataConnectionAlert.setDuration(mAlertDuration);
				mNoDataConnectionAlert.setOnDismissListener(this);
				mNoDataConnectionAlert.show();
			}else
				Log.d(LOG_TAG, "null activity, returning...");
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(LOG_TAG, e.getMessage().toString());
		}
	}
	/**
	 * Shows the update-available UserAlert without the top-of-task check, and an
	 * ApplicationException is ignored. onDismiss clears mDeviceUpdateAvailableAlert only when
	 * mErrorAlert is null.
	 */
	private void launchDownloadInProgressAlert() {
		try {

			String rString = this.getString(R.string.STR_UPDATE_IS_AVAILABLE);

			mDeviceUpdateAvailableAlert = new UserAlert(this);
			mDeviceUpdateAvailableAlert.setInfo(UserAlert.ALERT_OPTION_OK, getString(R.string.STR_SOFTWARE_DOWNLOAD), "\n" + rString + "\n", mAlertDuration);
			mDeviceUpdateAvailableAlert.setOnDismissListener(MainScreen.this);
			mDeviceUpdateAvailableAlert.show();
		} catch (ApplicationException e) {

		}
	}
	/**
	 * Static accessors for fConfirmDownloadScreen, which all instances share.
	 */
	public static void setConfirmScreenFlag()
	{
		fConfirmDownloadScreen = true;
	}
	public static void resetConfirmScreenFlag()
	{
		fConfirmDownloadScreen = false;
	}
	public static boolean getConfirmScreenFlag()
	{
		return fConfirmDownloadScreen ;
	}

	/*
	 * Broadcast receiver to receive the broadcast event from application
	 * manager thru which it is been notified that results of check for update
	 * session is been available.
	 */
	private class CheckForUpdateEventListener extends BroadcastReceiver {

		/**
		 * A result broadcast stores its State and Action extras, defaulting to -1, and marks a
		 * result as available. It is acted on only while a check is in progress; otherwise only
		 * action 4 unregisters the receiver. A DME failure becomes a pending toast message, again
		 * only during a check.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "CheckForUpdateEventListener received event");
			if (intent != null
					&& intent.getAction().equals("com.zenvolio.activecare.CHECK_FOR_UPDATE_RESULT_EVENT")) {
				mUpdateResultState = intent.getIntExtra("State", -1);
				mUpdateResultAction = intent.getIntExtra("Action", -1);
				Log.v(LOG_TAG, "mUpdateResultState = " + mUpdateResultState
						+ ", mUpdateResultAction = " + mUpdateResultAction);
				mfUpdateResultAvailable = true;
				Log.i(LOG_TAG, "isCheckForUpdateInProgress : "
						+ isCheckForUpdateInProgress);
				if (isCheckForUpdateInProgress) {
					Log.i(LOG_TAG,
							"CheckForUpdateEventListener : isCheckForUpdateInProgress ");
					onCheckForUpdateDlgDismissed(-1);
				} else {
					if (mUpdateResultAction == 4)
					{
						Log.i(LOG_TAG, "CheckForUpdateEventListener : mUpdateResultAction == ActiveSessionInfo.ACTION_UPDATE_FINISHED");
						if (listener != null) {
							unregisterReceiver(listener);
							listener = null;
							Log.v(LOG_TAG, "Check for update dialog dismissed, unregistered the listener.");
						}
					} 
					
				}
			} 
			else if(intent != null && intent.getAction().equals(MainScreen.INIT_DME_FAIL_EVENT))
			{
				if(isCheckForUpdateInProgress)
				{
					Log.i(LOG_TAG, "CheckForUpdateEventListener : intent != null && MainScreen.INIT_DME_FAIL_EVENT");
					initDMEFail = getString(R.string.STR_DME_INITIALIZATION_ERROR);
					onCheckForUpdateDlgDismissed(-1);	
				}
			}

		}


	}

	/**
	 * Background body of checkNew. It checks roaming and data availability, storing a pending
	 * message and ending the check on failure; otherwise it starts the service session whose
	 * result later comes back as a broadcast.
	 */
	private class CheckForUpdateInBackGround implements Runnable {

		@Override
		public void run() {
			Log.v(LOG_TAG, "CheckForUpdateInBackGround: run()...");

			// set UncaughtExceptionHandler to this background thread
			Thread currentThread = Thread.currentThread();
			// Uncaught exceptions on this thread go to the app's handler.
			currentThread.setUncaughtExceptionHandler(new AppUncaughtExceptionHandler());

			// Roaming counts as an error only when Wi-Fi is unavailable; roaming with Wi-Fi goes
			// on to the data check.
			if (NetworkStat.isRoaming() && !NetworkStat.isWifiNetworkAvail(ApplicationManager.getContext()))
			{
				networkNotAvailableOrInRoaming = MainScreen.this.getString(R.string.STR_DEVICE_IN_ROAMING);
				onCheckForUpdateDlgDismissed(-1);
			} else if (!NetworkStat.isDataNetworkAvail(ApplicationManager.getContext(), true, 60L))
			{
				networkNotAvailableOrInRoaming = MainScreen.this.getString(R.string.STR_NETWORK_NOT_AVAILABLE);
				onCheckForUpdateDlgDismissed(-1);
			} else if (isCheckForUpdateInProgress) 
			{
				// Type 15 persists recovery info with 2 and starts the CI FUMO action. Every other
				// type persists 3 and starts the user-initiated FOTA action.
				if (ipthSessionTypeFumo == 15) {
					Log.i(LOG_TAG, "starting HFA CI FUMO");
					mAppMgr.persistSessionInfoForDMSessionRecovery(2, null);
					Intent intent = new Intent("com.zenvolio.activecare.SPRINT_CI_FUMO_DEV_ACTION", null, ApplicationManager.getContext(), ActiveCareService.class);
					MainScreen.this.startService(intent);
					
				} else {

					mAppMgr.persistSessionInfoForDMSessionRecovery(3, null);
					Intent intent = new Intent("com.zenvolio.activecare.USER_INITATED_FOTA", null, ApplicationManager.getContext(), ActiveCareService.class);
					MainScreen.this.startService(intent);
				
				}
			}
		}
	}

	/**
	 * Posted to the UI thread to show the roaming message as a toast.
	 */
	private class NetworkInRoamingOnUIThread implements Runnable {
		
		@Override
		public void run() {
			launchErrorAlertAsToast(MainScreen.this.getString(R.string.STR_DEVICE_IN_ROAMING));
		}
	}

	/**
	 * Posted to the UI thread to show the message for error code 412 under the session
	 * interruption title.
	 */
	private class NetworkNotAvailableOnUITHread implements Runnable {
		
		@Override
		public void run() {
			Log.i(LOG_TAG, "NetworkNotAvailableOnUITHread invoked,no network is avaliable");
			String errorString = mAppMgr.getStringForErrorCode(412);
			launchSessionInterruptionAlert(getString(R.string.STR_SESSION_INTERRUPTION_TITLE), errorString);
		}
	}
	/**
	 * Handles the cancel button only; any other view id is ignored.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			// Handle FOTA CI FUMO button
			switch (viewID) {

			case (R.id.BTN_MS_DM_CANCEL): {
				// button CANCEL selected
				// and currently the session is in check for update state then
				// cancel dm session.
				btnCheckForUpdateCancel.setEnabled(false);
				Log.v(LOG_TAG, "Click to user cancel.");
				// After cancelling, the retry counter and session type are reset, so a
				// WaitFumoRetryThread that is already sleeping restarts nothing. Only type 15
				// finishes here; other types leave the screen open.
				onCheckForUpdateDlgDismissed(ON_BACK_KEY_CHECK_FOR_UPDATE_CANCELLED);
				PhoneOMAService.setFUMONetworkRetryCounter(0);
				ApplicationManager.retryFUMOSessionType = 0;
				if(ipthSessionTypeFumo == 15){
					finish();
				}

			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Waits 10 seconds on its own thread, then restarts the session. Type 6 restarts the
	 * user-initiated FOTA action; type 15 starts the CI FUMO action; any other value restarts
	 * nothing. The flag is set first so the next result broadcast is processed.
	 */
	private class WaitFumoRetryThread implements Runnable {
		/**
		 * The MainScreen passed from onUpdateResultAvailable, used only to start the service.
		 */
		private Context mContext;

		public WaitFumoRetryThread(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			Log.v(LOG_TAG, "WaitFumoRetryThread retry timer");

			// wait for 10 seconds before retry.
			SystemClock.sleep(10000);
			// The retry type is read after the sleep, so a cancel during the wait, which resets it
			// to 0, stops the restart.
			if (ApplicationManager.retryFUMOSessionType == 6) {

				isCheckForUpdateInProgress = true;
				Intent in = new Intent("com.zenvolio.activecare.USER_INITATED_FOTA", null, ApplicationManager.getContext(), ActiveCareService.class);
				mContext.startService(in);
			}
			else if (ApplicationManager.retryFUMOSessionType == 15) {
				isCheckForUpdateInProgress = true;
				Intent in = new Intent("com.zenvolio.activecare.SPRINT_CI_FUMO_DEV_ACTION", null, ApplicationManager.getContext(), ActiveCareService.class);
				mContext.startService(in);
				}
	
		}
	}
}
