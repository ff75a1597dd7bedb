/*
 * Keeps the one process-wide record of a firmware update session and turns each change of that
 * session into screens, notifications, alerts or service messages. Engine threads report progress
 * through updateActiveSession, which checks the action/state numbers, stores a copy and dispatches
 * to actionCheckForUpdate, actionDownload, actionUpdate or actionUpdateFinished. Some of those
 * calls block the engine thread until the user answers: through the update-screen broadcast, a
 * ResultReceiver read over a SynchronousQueue, or the end of a phone call. Sessions that arrive
 * while one is active wait in a persisted queue; actionSessionFinished pops the head and starts it
 * through ActiveCareService, or schedules process exit when nothing is left. The static context,
 * handler and current activity are set in onCreate and shared with every other path, so onCreate
 * must run before any other member is used.
 */
package com.zenvolio.activecare.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.cic.ClientInitiatedCheckIn;
import com.zenvolio.activecare.defer.ACDeferException;
import com.zenvolio.activecare.defer.Deferrer;
import com.zenvolio.activecare.defer.PersistentDeferPolicy60;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.download.DownloadManager;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.ui.BackgroundActivity;
import com.zenvolio.activecare.ui.ConfirmDownloadScreen;
import com.zenvolio.activecare.ui.CustomizedNotification;
import com.zenvolio.activecare.ui.DownloadProgressInfo;
import com.zenvolio.activecare.ui.MainScreen;
import com.zenvolio.activecare.ui.NotifyingDownloadProgressBarService;
import com.zenvolio.activecare.ui.UpdateScreen;
import com.zenvolio.activecare.ui.alert.DMAlertActivity;
import com.zenvolio.activecare.update.PersistableUpdateInfo;
import com.zenvolio.activecare.update.UpdateManager;
import com.zenvolio.activecare.update.UpdateScreenLauncher;
import com.zenvolio.activecare.util.AlarmForUpdateDefer;
import com.zenvolio.activecare.util.ConfigResourceUtil;
import com.zenvolio.activecare.util.ForegroundScreen;
import com.zenvolio.activecare.util.HiddenMenu;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.ScreenOn;
import com.zenvolio.innodme.util.ISystemInfo;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.SystemInfoImpl;
import com.zenvolio.innodme.util.WAPPushParser;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Entry point of the FOTA client application. It initializes the DME and
 * keeps the states of the current active FOTA session. It is accessible in
 * the entire application.
 */
public class ApplicationManager extends Application {
	private static final String LOG_TAG = "ApplicationManager";
	private static final short UNKNOWN = -1;
	/**
	 * Values for restartFOTA's whenToRestart: with ON_BOOT_ACTION the queued session is started
	 * right away through actionSessionFinished; with AFTER_PHONE_CALL_INTTERUPT only
	 * terminateSession runs, and the queued head waits for the next actionSessionFinished.
	 */
	public static final short ON_BOOT_ACTION = 501;
	public static final short AFTER_PHONE_CALL_INTTERUPT = 502;
	/**
	 * Broadcast action that carries "State" and "Action" int extras; actionCheckForUpdate and
	 * actionDownload send it so that a visible screen can show the check or download result
	 * itself.
	 */
	public static final String CHECK_FOR_UPDATE_RESULT_EVENT = "com.zenvolio.activecare.CHECK_FOR_UPDATE_RESULT_EVENT";
	/**
	 * Intent action the update-screen receiver uses to start ActiveCareService when an answer
	 * arrives while fDMEInitialized is false.
	 */
	public static final String INITIALIZE_DME_WHEN_ACTIVECARE_SERVICE_NOT_RUNNING = "com.zenvolio.activecare.INITIALIZE_DME_WHEN_ACTIVECARE_SERVICE_NOT_RUNNING";

	/**
	 * Persistent store keys are the hashCode of fixed strings; String.hashCode is fixed by the
	 * language, so the same key is found again on every start, and editing a string moves the data
	 * to a different key.
	 */
	public static final long serialVersionUIDForSessionsQueue = "*$0com.zenvolio.activecare.app.ApplicationManager0$*"
			.hashCode();
	public static final long serialVersionUIDForSessionInfoForDMSessionRecovery = "*$0com.zenvolio.activecare.app.SessionInfoForDMSessionRecovery0$*"
			.hashCode();

	/**
	 * Static flag written only through setPhoneCallActive and read by phoneCallCheck, the phone
	 * state listener and the DM session handlers; it is the only phone call signal these paths
	 * consult.
	 */
	private static boolean fPhoneCall = false;
	/**
	 * Created in onCreate on the thread that runs Application.onCreate, so every Runnable posted
	 * to it (notifications, ConfirmDownloadHandler) runs on that thread; it is null before
	 * onCreate.
	 */
	private static Handler appHandler = null;
	private static Context mApplicationContext = null;
	/**
	 * Volatile because activities set it from the UI thread while engine threads read it to decide
	 * which screen to remove or replace; null means no tracked activity.
	 */
	private static volatile Activity currentActivity = null;
	/*
	 * HFA retry count.
	 */
	public static int nHFACIDCRetryCnt = 0;
	/**
	 * Read by actionSessionFinished when the queue is empty: 10, 11 and 12 start the matching
	 * service action and add one to nHFACIDCRetryCnt; any other value starts nothing.
	 */
	public static int retryHFASessionType = 0; //For HFA CI-DC retry
	/**
	 * Read by actionSessionFinished after the HFA check: 10 to 14 start a service action after a 5
	 * s sleep, other values start nothing.
	 */
	public static int retryNetworkSessionType = 0; //For retry Network
	public static int retryFUMOSessionType = 0; //For HFA CI-FUMO retry 


	/**
	 * Fair semaphore with one permit that orders the download-confirm UI flow: actionDownload
	 * takes it before removing MainScreen, and a second taker blocks until releaseUIFlowSemaphore
	 * is called.
	 */
	private static Semaphore semaphore = new Semaphore(1, true); 
	
	/**
	 * Indexed directly by the action number 1..4, which validateUpdatedSession enforces; index 0
	 * is empty so that the numbers need no offset.
	 */
	private static final String[] ACTIVE_SESSION_ACTION = { "",
			"ACTION_CHECK_FOR_UPDATE", "ACTION_DWNLD", "ACTION_UPDATE",
			"ACTION_UPDATE_FINISHED" };

	/**
	 * Indexed by state number; updateActiveSession turns an unknown previous state of -1 into 0,
	 * which prints as "STATE_RUNNABLE".
	 */
	private static final String[] ACTION_CHECK_FOR_UPDATE_STATES = {
			"STATE_RUNNABLE", "ACTION_CHECK_FOR_UPDATE_STATE_CHECKING",
			"ACTION_CHECK_FOR_UPDATE_STATE_ERROR",
			"ACTION_CHECK_FOR_UPDATE_STATE_USER_CANCELLED",
			"ACTION_CHECK_FOR_UPDATE_STATE_DEVICE_UP_TO_DATE",
			"ACTION_CHECK_FOR_UPDATE_STATE_AVAILABLE" };

	/**
	 * Download states 1..7 in table order: 1 started, 2 descriptor received, 3 progress, 4 paused,
	 * 5 error, 6 cancelled, 7 done; actionDownload compares these numbers directly.
	 */
	private static final String[] ACTION_DWNLD_STATES = { "STATE_RUNNABLE",
			"ACTION_DWNLD_STATE_STATRTED",
			"ACTION_DWNLD_STATE_DWNLD_DESCRIPTOR_RECEIVED",
			"ACTION_DWNLD_STATE_PRGRS", "ACTION_DWNLD_STATE_PAUSED",
			"ACTION_DWNLD_STATE_ERROR", "ACTION_DWNLD_STATE_CANCELLED",
			"ACTION_DWNLD_STATE_DONE", };

	/**
	 * Update states 1..9: 1 verify failed, 4 deferred, 5 cancelled, 6 started, 7 failed, 8
	 * success, 9 finished; the update-screen receiver and actionUpdate set and test these values.
	 */
	private static final String[] ACTION_UPDATE_STATES = { "STATE_RUNNABLE",
			"ACTION_UPDATE_STATE_PKG_VERIFY_FAILED",
			"ACTION_UPDATE_STATE_PKG_VERIFY_SUCCESS",
			"ACTION_UPDATE_STATE_WAITING_FOR_CNFRM",
			"ACTION_UPDATE_STATE_DEFFERED",
			"ACTION_UPDATE_STATE_CANCELLED",
			"ACTION_UPDATE_STATE_STARTED",
			"ACTION_UPDATE_STATE_FAILED",
			"ACTION_UPDATE_STATE_SUCCESS",
			"ACTION_UPDATE_STATE_FINISHED"};
	
	/**
	 * Created once in onCreate and released in onTerminate; the defer, start-time and update-type
	 * methods below only forward to mDeferrer.
	 */
	private Deferrer mDeferrer;
	private UpdateManager mUpdateMgr;
	private DownloadManager mDownloadMgr;

	/**
	 * Sessions waiting behind the active one, head first; it is persisted under
	 * serialVersionUIDForSessionsQueue after every change, and null means nothing was stored or
	 * the queue was dropped.
	 */
	private Vector<SessionInfo> sessionsQueue = null;

	/**
	 * Volatile because the update-screen receiver on the main thread reads it while
	 * setDMEInitialzedFlag may be called from other threads.
	 */
	private volatile boolean fDMEInitialized = false;
	/**
	 * Null means no session; when set it is mirrored under ActiveSessionInfo.serialVersionUID so
	 * that retrieveApplicationData can restore it after a restart.
	 */
	private ActiveSessionInfo activeSessionInfo = null;
	/**
	 * The engine thread in actionUpdate locks this, creates mUpdateScreenEvent and waits on it;
	 * the update-screen receiver locks it to signal. onTerminate nulls it so that both finally
	 * blocks skip unlocking.
	 */
	private ReentrantLock mUpdateScreenLock = null;
	private Condition mUpdateScreenEvent = null;
	/**
	 * User's answer from the update screen: -1 means no answer, 0 defer, 1 start, 2 or 3 cancel, 4
	 * reject-finish; stateChangeActionForFOTA resets it to -1 after a 1, 2 or 3 has been consumed.
	 */
	private int mUpdateScreenEventValue = -1;
	private ListenForUpdateScreenEvents listener = null;
	private ErrorNotification errorNotification = null;
	private InstallUpdateUserConfirmNotification installUpdateUserConfirmNotification = null;
	private ScreenOn mScreenOn = null;
	private PkgInfo mPkgInfo = null;
	/**
	 * Created fresh in every phoneCallCheck call and set back to null when it returns;
	 * AppMgrPhoneStateListener uses them to wake the waiting thread.
	 */
	private ReentrantLock mPhoneCall = null;
	private Condition mPhoneCallEvent = null;
	private ISystemInfo systemInfo = null;
	/**
	 * Atomic because the receiver and the service may set and read it from different threads.
	 */
	private AtomicBoolean fBootProcessed = new AtomicBoolean(false);
	/**
	 * When false, a user session interrupted by a call is terminated instead of re-queued;
	 * doDMSessionCaseForUser sets it back to true after using it.
	 */
	private volatile boolean fRestartFOTA = true;
	private boolean isFeeNoticeDisplayed = false;
	/*
	 * Set when an update succeeded; a device initiated FOTA session follows
	 * when no session is queued.
	 */
	private boolean bCheck_UPDATE_SUCCESSED = false;
	
	/**
	 * Holds a single InterruptHandlingInfo token and works as a mutex: acquirePhoneCallMutex takes
	 * it (blocking while it is gone), releasePhoneCallMutex puts it back; YAPhoneServiceReceiver
	 * gets the same queue in onCreate.
	 */
	private BlockingQueue<InterruptHandlingInfo> mBlockingQueue = null;
	private YAPhoneServiceReceiver mYAPhoneServiceReceiver = null;
	private InterruptHandlingInfo mInterruptHandlingInfo = null;
	/**
	 * Counts acquire and release calls for logging only; the token in mBlockingQueue, not this
	 * count, decides who waits.
	 */
	private int phoneCallMutexCount = 0;
	/**
	 * Non-null only while a confirm-download prompt is pending; ConfirmDownloadHandler creates it
	 * and its stop() clears it.
	 */
	private ResultReceiver mConfirmDownloadResult = null;

	/**
	 * Receives the update screen's choice and either starts ActiveCareService (engine not
	 * initialized) or sets the session state and wakes the engine thread blocked in actionUpdate.
	 */
	private class ListenForUpdateScreenEvents extends BroadcastReceiver {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			try {
				if (intent != null
						&& intent.getAction().equals(
								"com.zenvolio.activecare.UPDATE_SCREEN_EVENT")) {
					Log.v(LOG_TAG, " **** Update SCREEN RESPONDED **** ");
					// A missing extra gives -1, the "no answer" value, so the engine's wait loop
					// keeps waiting even if it is signalled.
					mUpdateScreenEventValue = intent.getIntExtra(
							"UpdateScreenUserSelectedOption",
							-1);
					Log.v(LOG_TAG, "mUpdateScreenEventValue = "
							+ mUpdateScreenEventValue);
					Log.v(LOG_TAG, "Boolean value : fDMEInitialized = "
							+ fDMEInitialized);

					// Start the service so that the DME gets initialized.
					if (false == fDMEInitialized) {
						Log.v(LOG_TAG,
								"DME is not initialized, start the service .");
						Intent in = new Intent(
								INITIALIZE_DME_WHEN_ACTIVECARE_SERVICE_NOT_RUNNING,
								null, mApplicationContext,
								ActiveCareService.class);
						ComponentName name = mApplicationContext
								.startService(in);

						Log.v(LOG_TAG, "ActiveCareService start result : "
								+ name);
						if (null != name) {
							setBootProcessed(true);
						}
						return;
					}
					// These lock checks only log; they change nothing.
					if (mUpdateScreenLock.isHeldByCurrentThread())
						Log.v(LOG_TAG, "isHeldByCurrentThread == true");
					else
						Log.v(LOG_TAG, "isHeldByCurrentThread == false");

					if (mUpdateScreenLock.isLocked())
						Log.v(LOG_TAG, "isLocked == true");
					else
						Log.v(LOG_TAG, "isLocked == false");

					if (mUpdateScreenLock.isFair())
						Log.v(LOG_TAG, "isFair == true");
					else
						Log.v(LOG_TAG, "isFair == false");

					Log.v(LOG_TAG,
							"ListenForUpdateScreenEvents::onReceive::mUpdateScreenLock is: "
									+ mUpdateScreenLock);

					// signalAll needs the lock held, so the lock is taken before any condition
					// call below.
					mUpdateScreenLock.lock();
					Log.v(LOG_TAG, "mUpdateScreenLock.lock was OK");
					Log.v(LOG_TAG, "mUpdateScreenEventValue ="
							+ mUpdateScreenEventValue);
					Log.v(LOG_TAG, "activeSessionInfo=" + activeSessionInfo);

					// Null means actionUpdate has not yet started to wait; the stored answer is
					// kept, and actionUpdate sees a value other than -1 and skips its wait.
					if (mUpdateScreenEvent == null) {
						Log.v(LOG_TAG, "mUpdateScreenEvent is null");
						return;
					}

					// A defer answer (0) sets state 4 but sends no signal, so a thread already in
					// await stays parked until a later answer signals it.
					if (mUpdateScreenEventValue == 0) {
						Log.v(LOG_TAG,
								"Update SCreen responded with = ACTION_UPDATE_STATE_DEFFERED");
						activeSessionInfo
								.setState(4);
					} else if (mUpdateScreenEventValue == 2
							|| mUpdateScreenEventValue == 3) {
						// Answers 2 and 3 set state 5 and wake the waiter;
						// stateChangeActionForFOTA then turns them into a return value of 3.
						Log.v(LOG_TAG,
								"Update SCreen responded with = ACTION_UPDATE_STATE_CANCELLED");
						activeSessionInfo
								.setState(5);
						mUpdateScreenEvent.signalAll();
					} else if (mUpdateScreenEventValue == 1) {
						// Answer 1 sets state 6 and wakes the waiter; actionUpdate then persists
						// state 6 and removes the confirm notification.
						Log.v(LOG_TAG,
								"Update SCreen responded with = ACTION_UPDATE_STATE_STARTED");
						activeSessionInfo
								.setState(6);
						mUpdateScreenEvent.signalAll();

					} else if (mUpdateScreenEventValue == 4) {
						// Answer 4 sets state 8 and wakes the waiter; stateChangeActionForFOTA
						// leaves this value in mUpdateScreenEventValue.
						Log.v(LOG_TAG,
								"Update SCreen responded with = UPDATE_SCREEN_REJECT_FINISH");

						activeSessionInfo
								.setState(8);
						mUpdateScreenEvent.signalAll();
					} 
					else {
						Log.v(LOG_TAG,
								"ListenForUpdateScreenEvents::onReceive: Did Not Expect To Reach Here...");
					}
				} else {
					Log.v(LOG_TAG,
							"ListenForUpdateScreenEvents::onReceive: Else Block: Do nothing...");
				}
			} catch (Exception e) {
				Log.v(LOG_TAG,
						"---> An EXCPETION happened. Below is the call stack trace:");
				e.printStackTrace();
			} finally {
				Log.v(LOG_TAG, "Before mUpdateScreenLock.unlock()");
				/*
				 * The lock may not be held here, unlocking it then throws
				 * IllegalMonitorStateException.
				 */
				try {
					if (mUpdateScreenLock != null) {
						mUpdateScreenLock.unlock();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v(LOG_TAG, "After mUpdateScreenLock.unlock()");
			}
		} // End of onReceive()
	}; // End of listener

	/**
	 * Runnable posted on appHandler that shows a status notification for a check or download
	 * error, refreshes it on every timer tick and removes it when the timer ends or when
	 * setCurrentActivity calls stop(). Tapping it opens BackgroundActivity with mDialogAlert as
	 * the dialog key.
	 */
	private class ErrorNotification implements Runnable {
		CustomizedNotification mCustomizedNotification = null;
		private short mDuration;
		private short mDurationTimerTick;
		NotificationDuration mNotificationDuration = null;
		private int mDialogAlert;
		private int mStrErrorCode;

		ErrorNotification(int dialogAlert, int strErrorCode) {
			// Both durations are read as whole seconds from configuration and cast to short;
			// NotificationDuration turns them into milliseconds.
			mDuration = (short) ConfigResourceUtil.getInt(
					ApplicationManager.getContext(),
					R.string.STR_ALERT_DURATION_IN_SECONDS);
			mDurationTimerTick = (short) ConfigResourceUtil
					.getInt(ApplicationManager.getContext(),
							R.string.STR_ERROR_NOTIFICATION_TIMER_TICK_DURATION_IN_SECONDS);

			mDialogAlert = dialogAlert;
			mStrErrorCode = strErrorCode;
		}

		private void setFUMOFlagSuccess() {
			PhoneOMAService phoneInstance = PhoneOMAService.getInstance();
			Log.e(LOG_TAG, "Begin setFUMO Flag 1");
			phoneInstance.setFUMOCompleteFlag(1);
		}

		/**
		 * Takes seconds and multiplies by 1000 for CountDownTimer: a duration of 30 with a tick of
		 * 5 gives a 30000 ms timer with a tick every 5000 ms, about six refreshes.
		 */
		private class NotificationDuration extends CountDownTimer {
			public NotificationDuration(long millisInFuture,
					long countDownInterval) {
				super(millisInFuture * 1000, countDownInterval * 1000);
			}

			@Override
			public void onFinish() {
				stop();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick wakes the screen dim with the CPU held, refreshes the notification and
				// releases the wake state again.
				accuireScreen();
				mCustomizedNotification.update(null, null);
				releaseScreen();
			}
		}

		@Override
		public void run() {
			try {
				Log.v(LOG_TAG, "run() invoked. ErrorNotification Invoked, String : " + mStrErrorCode);
				mCustomizedNotification = new CustomizedNotification();
				Intent downloadErrorIntent = new Intent(mApplicationContext,
						BackgroundActivity.class);
				downloadErrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				downloadErrorIntent.putExtra(
						"BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY",
						mDialogAlert);

				accuireScreen();

				Resources resources = mApplicationContext.getResources();
                int flashLightcolor = resources.getColor(R.color.Red1);
                			
                String notificationMessage;
                
                // Dialog 109 (up to date) and 108 (check error) have fixed messages; every other
                // dialog takes its text from the active session's error code, so an active session
                // is required there.
                if(mDialogAlert == 109){
                	notificationMessage = getString(R.string.STR_ZENVOLIO_DEVICE_UPTO_DATE_WITHOUT_NEWLINE);
                }else if(mDialogAlert == 108){
                	notificationMessage = getString(R.string.STR_ERROR_DURING_CHECK_FOR_UPDATE);
                }else{
                	notificationMessage = getStringForErrorCode(activeSessionInfo.getErrorCode());
                }

				// The ticker uses mStrErrorCode, the message above fills the body, and the intent
				// opens BackgroundActivity when the notification is tapped.
				mCustomizedNotification.create(flashLightcolor,R.drawable.icon,
						getString(mStrErrorCode), getString(R.string.STR_MAIN_SCREEN_TITLE),
						notificationMessage, 1,downloadErrorIntent,
						1);

				releaseScreen();

				// The timer starts only after create() so that onTick always has a notification to
				// update; onFinish calls stop(), which removes it.
				mNotificationDuration = new NotificationDuration(mDuration,
						mDurationTimerTick);
				mNotificationDuration.start();
			} catch (ApplicationException e) {
				Log.e(LOG_TAG, e.toString());
			}
		}

		/**
		 * Safe to call more than once: each member is cancelled or removed and then nulled, so a
		 * second call does nothing.
		 */
		private void stop() {
			Log.i(LOG_TAG, "stop() invoked.");
			if (null != mNotificationDuration) {
				Log.i(LOG_TAG, "Cancel mNotificationDuration.");
				mNotificationDuration.cancel();
				mNotificationDuration = null;
			}

			if (null != mCustomizedNotification) {
				Log.i(LOG_TAG, "Remove mCustomizedNotification.");
				mCustomizedNotification.remove();
				mCustomizedNotification = null;
			}

		}

	}

	/**
	 * Runnable posted when an update waits for confirmation but the user is in another app: it
	 * shows a notification that opens UpdateScreen, updates its text as time runs down, and opens
	 * UpdateScreen itself when the time ends.
	 */
	private class InstallUpdateUserConfirmNotification implements Runnable {
		CustomizedNotification mCustomizedNotification = null;
		private short mDuration;
		private short mDurationTimerTick;
		NotificationDuration mNotificationDuration = null;

		InstallUpdateUserConfirmNotification() {
			// Whole seconds from configuration; the same values drive the ticker text in run() and
			// the timer length.
			mDuration = (short) ConfigResourceUtil
					.getInt(ApplicationManager.getContext(),
							R.string.STR_INSTALL_UPDATE_NOTIFICATION_DURATION_IN_SECONDS);
			mDurationTimerTick = (short) ConfigResourceUtil
					.getInt(ApplicationManager.getContext(),
							R.string.STR_ERROR_UPDATE_NOTIFICATION_TIMER_TICK_DURATION_IN_SECONDS);
		}

		/**
		 * Countdown of the confirm notification; mAppMgr is the application instance passed in
		 * from run().
		 */
		private class NotificationDuration extends CountDownTimer {
			long mSeconds = -1;
			long mMinutes = -1;

			private ApplicationManager mAppMgr;

			public NotificationDuration(long millisInFuture,
					long countDownInterval, ApplicationManager aAppMgr) {
				super(millisInFuture * 1000, countDownInterval * 1000);
				mAppMgr = aAppMgr;
			}

			Thread mThread = new Thread(new Runnable() {
				public void run() {
					Log.v(LOG_TAG, "Waiting for home screen thread started...");
					ForegroundScreen.checkForHomeScreenOnly(mAppMgr);
					UpdateScreenLauncher.showUpdateScreen(mAppMgr);
				}
			});

			/**
			 * The notification is removed first and UpdateScreen is then shown without user
			 * action, so a confirmation prompt appears even if the notification is never tapped.
			 */
			@Override
			public void onFinish() {
				stop();
				Log.v(LOG_TAG, "ApplicationManager::onFinish++");
				UpdateScreenLauncher.showUpdateScreen(mApplicationContext);
				Log.d(LOG_TAG, "ApplicationManager::onFinish--");
				Log.v(LOG_TAG, " InstallUpdateUserConfirmNotification elapsed.");
			}

			/**
			 * Builds a minutes-and-seconds text for mandatory packages from the time left.
			 */
			private void doOnTickForMandatoryPackage(long millisUntilFinished) {
				String notificationText = null;
				// Example: 125000 ms is 125 s, giving mSeconds 5 and mMinutes 2, so the
				// MINUTES_SEC format is used; 60000 ms gives 1 and 0 and the MINUTE format; 45000
				// ms gives 0 and 45 and the SEC format.
				mSeconds = (millisUntilFinished / 1000) % 60;
				mMinutes = (millisUntilFinished / 1000) / 60;

				if (mMinutes == 1 && mSeconds > 0) {
					notificationText = String
							.format(getString(R.string.STR_NEW_UPDATE_NOTIFICATION_ONE_MIN_SEC),
									mMinutes, mSeconds);
				} else if (mMinutes > 1 && mSeconds > 0) {
					notificationText = String
							.format(getString(R.string.STR_NEW_UPDATE_NOTIFICATION_MINUTES_SEC),
									mMinutes, mSeconds);
				} else if (mMinutes == 1 && mSeconds == 0) {
					notificationText = String
							.format(getString(R.string.STR_NEW_UPDATE_NOTIFICATION_MINUTE),
									mMinutes);
				} else if (mMinutes == 0 && mSeconds > 0) {
					notificationText = String
							.format(getString(R.string.STR_NEW_UPDATE_NOTIFICATION_SEC),
									mSeconds);
					mCustomizedNotification.update(notificationText, null);
				} else {
					Log.v(LOG_TAG,
							" *** WRONG *** InstallUpdateUserConfirmNotification mMinutes : "
									+ mMinutes + "mSeconds : " + mSeconds);
				}
				accuireScreen();
				mCustomizedNotification.update(notificationText, null);
				releaseScreen();
				Log.v(LOG_TAG,
						" InstallUpdateUserConfirmNotification mMinutes : "
								+ mMinutes + "mSeconds : " + mSeconds);

			}

			/**
			 * Optional and unknown packages keep one fixed text on every tick; the literal is used
			 * only if the resource lookup gives null, and nothing is updated once the notification
			 * is gone.
			 */
			private void doOnTickForOptionalPackage(long millisUntilFinished) {
				// Informational or Optional
				String notificationText = mApplicationContext
						.getString(R.string.STR_NEW_UPDATE_NOTIFICATION_TEXT);
                
				if (null != mCustomizedNotification) {
				    if(null == notificationText)
				    {
				        notificationText = new String("Software Update is available");
				    }
					mCustomizedNotification.update(notificationText, null);
				}
			}

			/**
			 * Type 20 (mandatory) shows the countdown; 10, 30 and the no-session default of 10
			 * take the fixed-text path.
			 */
			private void doOnTick(long millisUntilFinished) {

				int updType = getUpdateType();
				switch (updType) {
				case 20:
					doOnTickForMandatoryPackage(millisUntilFinished);
					break;

				default:
					doOnTickForOptionalPackage(millisUntilFinished);
					break;

				}

			}

			@Override
			public void onTick(long millisUntilFinished) {
				doOnTick(millisUntilFinished);
			}
		}

		/**
		 * Cancels the countdown before removing the notification so that no later tick updates a
		 * removed notification; repeated calls do nothing.
		 */
		private void stop() {
			if (null != mNotificationDuration) {
				mNotificationDuration.cancel();
				mNotificationDuration = null;
			}

			if (null != mCustomizedNotification) {
				mCustomizedNotification.remove();
				mCustomizedNotification = null;
			}

		}

		/**
		 * Runs on appHandler's thread; it creates the notification first and then starts the
		 * countdown that refers to it.
		 */
		@Override
		public void run() {
			try {
				mCustomizedNotification = new CustomizedNotification();
				Intent updateConfirmIntent = new Intent(mApplicationContext,
						UpdateScreen.class);
				// SINGLE_TOP with the sub-action extra asks UpdateScreen to open in its
				// waiting-for-confirmation mode.
				updateConfirmIntent
						.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				updateConfirmIntent
						.putExtra(
								"INPUT_UPDATE_SCREEN_PKG_SUB_ACTION",
								"VALUE_INPUT_UPDATE_SCREEN_WAITING_FOR_CNFRM");
				computeStartTimeIfZero();

				// The ticker shows the full duration less one second: a duration of 300 gives 299,
				// that is 4 minutes and 59 seconds.
				int nMinutes = (mDuration - 1) / 60;
				int nSeconds = (mDuration - 1) % 60;
				String tickerText = String
						.format(getString(R.string.STR_NEW_UPDATE_NOTIFICATION_MINUTES_SEC),
								nMinutes, nSeconds);

				accuireScreen();
				Resources resources = mApplicationContext.getResources();
                int flashLightcolor = resources.getColor(R.color.Red1);
                
				mCustomizedNotification.create(flashLightcolor,R.drawable.icon, 
				        tickerText, getString(R.string.STR_MAIN_SCREEN_TITLE) ,
				        getString(R.string.STR_NEW_UPDATE_NOTIFICATION_TEXT),
						1,updateConfirmIntent,
				        1);
				
				releaseScreen();
				// The application context is this ApplicationManager, so the cast hands the
				// running instance to the timer.
				ApplicationManager theAppMgr = (ApplicationManager) mApplicationContext
						.getApplicationContext();
				mNotificationDuration = new NotificationDuration(mDuration,
						mDurationTimerTick, theAppMgr);
				mNotificationDuration.start();
			} catch (ApplicationException e) {
				Log.e(LOG_TAG, e.toString());
			}
		}
	}

	private void dontReportUpdateResultDuringRoaming() {
		try {
			if (NetworkStat.isRoaming()) {
				if (!NetworkStat.isWifiNetworkAvail(mApplicationContext)) {
					ActiveSessionInfo activeSessionInfoLocal = (ActiveSessionInfo) PersistentStore
							.get(ActiveSessionInfo.serialVersionUID);
					if (null != activeSessionInfoLocal) {
						if (activeSessionInfoLocal.getAction() == 3
								&& activeSessionInfoLocal.getState() == 6) {
							Log.w(LOG_TAG,
									"dontReportUpdateResultDuringRoaming.");
							System.runFinalization();
							System.exit(0);
						}
					}
				}
			}
		} catch (ApplicationException e) {
		}
	}

	/**
	 * Sets up shared state in a fixed order: the static context first (getContext and the managers
	 * need it), then logging, the update-screen receiver, engine init, managers, restored session
	 * data and the phone-call token.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mApplicationContext = getApplicationContext();
		// Log level 3 is used unless the debug resource is exactly "true", which gives 4; a null
		// resource keeps 3.
		int lLogLevel = 3;
		String debugLoggingFlag = getContext().getString(
				R.string.STR_TURN_ON_DEBUGGING_LOG);
		if (null != debugLoggingFlag && debugLoggingFlag.equals("true")) {
			Log.i(LOG_TAG, "\n\n\n Examplecorp Log Level VERBOSE.");
			lLogLevel = 4;
		} else {
			Log.i(LOG_TAG, "\n\n\n Examplecorp Log Level INFO.");
		}

		Log.initLog(mApplicationContext, lLogLevel);
		// The lock and handler must exist before the receiver is registered, because an answer can
		// arrive as soon as it is registered.
		mUpdateScreenLock = new ReentrantLock();
		appHandler = new Handler();
		listener = new ListenForUpdateScreenEvents();
		registerReceiver(listener, new IntentFilter(
				"com.zenvolio.activecare.UPDATE_SCREEN_EVENT"));

		Log.i(LOG_TAG,
				"\n\n\n********** FOTA Application Started ***********");
		// The result is kept in fDMEInitialized; when false, update-screen answers start
		// ActiveCareService instead of signalling a waiter.
		fDMEInitialized = DMENativeInterface.initDME(mApplicationContext);
		Log.i(LOG_TAG, "DME initialization: " + fDMEInitialized);

		mDeferrer = new Deferrer(mApplicationContext);		
		mUpdateMgr = new UpdateManager(mApplicationContext);
		mDownloadMgr = new DownloadManager();

		// Restores the active session and the queue before anything can call addSession, so new
		// sessions queue behind a restored one.
		retrieveApplicationData();
		// The queue is created empty and gets its single token below; without that token the first
		// acquirePhoneCallMutex would block forever.
		mBlockingQueue = new LinkedBlockingQueue<InterruptHandlingInfo>();
		mYAPhoneServiceReceiver = new YAPhoneServiceReceiver(mBlockingQueue);
		mYAPhoneServiceReceiver.registerCallStateListener();

		// LinkedBlockingQueue is unbounded, so put returns at once here; the catch only logs.
		try {
			mBlockingQueue.put(new InterruptHandlingInfo());
		} catch (InterruptedException e) {
			Log.d(LOG_TAG, e.toString());
		}
		ClientInitiatedCheckIn.callMeOnCreateOfApplication();
		
		// Retry counters and the success flag start clean on every process start; they are statics
		// and instance fields that only live in memory.
		bCheck_UPDATE_SUCCESSED = false;
		nHFACIDCRetryCnt = 0;
		retryHFASessionType = 0;
		retryNetworkSessionType = 0;
		retryFUMOSessionType = 0;
	}


	/*
	 * Starts a user initiated FOTA session.
	 */
	public void startUserFota() {
		Intent intent = new Intent(mApplicationContext, ActiveCareService.class);
		intent.setAction("com.zenvolio.activecare.USER_INITATED_FOTA");
		mApplicationContext.startService(intent);
		// Clearing the success flag stops a later actionSessionFinished from starting a device
		// initiated session after this user session.
		bCheck_UPDATE_SUCCESSED = false;
	}
	
	public boolean isTimerActiveOfYAPhoneServiceReceiver() {
		boolean isTimerActive = false;
		if (null != mYAPhoneServiceReceiver) {
			isTimerActive = mYAPhoneServiceReceiver.isTimerActive();
		}
		if (true == isTimerActive) {
			return true;
		} else {
			return false;
		}
	}

	public void stopTimerOFYAPhoneServiceReceiver() {
		if (null != mYAPhoneServiceReceiver) {
			mYAPhoneServiceReceiver.stopTimer();
		}
	}

	/**
	 * Called with true by the update-screen receiver once ActiveCareService was started from it.
	 */
	public void setBootProcessed(boolean afBootProcessed) {
		Log.v(LOG_TAG, "setBootProcessed called with parameter : "
				+ afBootProcessed);
		fBootProcessed.set(afBootProcessed);
	}

	public boolean getBootProcessed() {
		return fBootProcessed.get();
	}

	/**
	 * Loads the persisted active session and queue. A session stored in update action 3 by an
	 * older app version, in any state but 6, is moved to state 6 and saved again, so that it
	 * resumes as already started.
	 */
	private void retrieveApplicationData() {
		Log.i(LOG_TAG, "********** On Start of application "
				+ "retrieveApplicationData from Persistent Store"
				+ " ***********");

		try {
			activeSessionInfo = (ActiveSessionInfo) PersistentStore
					.get(ActiveSessionInfo.serialVersionUID);

			// The version check runs before recovery detection so that isItDMSessionRecovery below
			// sees the corrected state.
			if (true == DMENativeInterface.getAppVersionchanged()) {
				if (null != activeSessionInfo) {
					if (activeSessionInfo.getAction() == 3) {
						int lActionUpdateState = activeSessionInfo.getState();
						if (lActionUpdateState != 6) {
							Log.i(LOG_TAG,
									"ACTION_UPDATE state table changed from previous version");
							if (lActionUpdateState != 4) {
								Log.w(LOG_TAG, "Unexpected 6.2 ACTION_UPDATE state "
										+ lActionUpdateState);
							}
							Log.i(LOG_TAG,
									"Setting ACTION_UPDATE state to ACTION_UPDATE_STATE_STARTED");
							activeSessionInfo
									.setState(6);

							PersistentStore.replace(
									ActiveSessionInfo.serialVersionUID,
									activeSessionInfo);
						}
					}
				}
			}

			// A restored session that isItDMSessionRecovery does not treat as an interrupted DM
			// session becomes session type 5 (recovery); with no stored session,
			// isItDMSessionRecovery may build one from the saved recovery record.
			if (activeSessionInfo != null) {
				Log.v(LOG_TAG, "Application retrieved activeSessionInfo"
						+ " from Persistent Store, Set session for recovery.");
				if (false == isItDMSessionRecovery()) {
					activeSessionInfo
							.setSessionType(5);
				}
				activeSessionInfo.activeSessionDescription();
			} else {
				isItDMSessionRecovery();
			}
			// Unchecked cast of whatever is stored under the queue key; null is kept and means no
			// queue.
			sessionsQueue = (Vector<SessionInfo>) PersistentStore
					.get(serialVersionUIDForSessionsQueue);
			if (sessionsQueue != null) {
				Log.i(LOG_TAG,
						"Application retrieved sessionsQueue from Persistent Store, "
								+ "Session queue size is "
								+ sessionsQueue.size());
			} else {
				Log.i(LOG_TAG,
						"Application retrieved sessionsQueue from Persistent Store, "
								+ "Session queue is null");
			}
		} catch (ApplicationException appException) {
			Log.v(LOG_TAG, appException.toString());
		}
	}

	/**
	 * Returns null when nothing is stored or the store throws; callers must handle null.
	 */
	public PersistentDeferPolicy60 getPersistentDeferPolicy60() {
		PersistentDeferPolicy60 thePersistentDeferPolicy60 = null;
		try {
			thePersistentDeferPolicy60 = (PersistentDeferPolicy60) PersistentStore
					.get(PersistentDeferPolicy60.serialVersionUID);
		} catch (ApplicationException appException) {
			thePersistentDeferPolicy60 = null;
			Log.v(LOG_TAG, appException.toString());
		}
		return thePersistentDeferPolicy60;
	}

	/**
	 * Stores the policy under its own key; store errors are only logged.
	 */
	public void setPersistentDeferPolicy60(PersistentDeferPolicy60 aObj) {
		try {
			PersistentStore.add(PersistentDeferPolicy60.serialVersionUID, aObj);
		} catch (ApplicationException e) {
			Log.v(LOG_TAG, e.toString());
		}
	}

	/**
	 * Removes whatever is stored under the policy key; the argument is not used.
	 */
	public void removePersistentDeferPolicy60(PersistentDeferPolicy60 aObj) {
		try {
			PersistentStore.remove(PersistentDeferPolicy60.serialVersionUID);
			Log.v(LOG_TAG, "removePersistentDeferPolicy60 invoked");
		} catch (ApplicationException e) {
			Log.v(LOG_TAG, e.toString());
		}
	}

	/**
	 * The update type is passed to the deferrer before every defer so that it matches the current
	 * session's package severity; an ACDeferException is only printed.
	 */
	public void defer() {
		try {
			int mType = getUpdateType();
			mDeferrer.setUpdateType(mType);
			mDeferrer.defer();
		} catch (ACDeferException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Maps the package severity of the active session to the update type:
	 * 10 optional, 20 mandatory, 30 unknown. Without an active session the
	 * update type is optional.
	 */
	public int getUpdateType() {
		int result;
		if (null == activeSessionInfo) {
			Log.v(LOG_TAG,
					"getUpdateType: activeSessionInfo is NULL so cant retrieve UpdateType");
			result = 10;
		} else {
			int pkgSev = activeSessionInfo.getPkgSeverity();
			// Example: severity 201 gives 20 (mandatory); 101 gives 10; any other value such as 0
			// gives 30.
			switch (pkgSev) {
			case 101:
				Log.v(LOG_TAG,
						"getUpdateType: ActiveSessionInfo.PKG_SEVERITY_OPTIONAL");
				result = 10;
				break;
			case 201:
				Log.v(LOG_TAG,
						"getUpdateType: ActiveSessionInfo.PKG_SEVERITY_MANDATORY");
				result = 20;
				break;
			default:
				Log.v(LOG_TAG,
						"getUpdateType: ActiveSessionInfo.PKG_SEVERITY_UNKNOWN");
				result = 30;
				break;
			}
		}
		return result;
	}

	/**
	 * Start time and update type live in mDeferrer; these methods forward to it and keep no copy.
	 */
	public void setStartTime(long aStartTime) {
		mDeferrer.setStartTime(aStartTime);
	}

	public long getStartTime() {
		return mDeferrer.getStartTime();
	}

	/**
	 * Returns the deferrer's start time unchanged; no computation happens here.
	 */
	public long computeStartTimeIfZero() {
		return mDeferrer.getStartTime();
	}

	public void setUpdateType(int aUpdateType) {
		mDeferrer.setUpdateType(aUpdateType);
	}

	public boolean shouldDisableRemindMeLater() {
		return mDeferrer.shouldDisableRemindMeLater();
	}

	/**
	 * Unregisters the receiver inside a try because unregistering one that is not registered
	 * throws; nulling the lock makes the finally blocks of the receiver and actionUpdate skip
	 * unlock.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.v(LOG_TAG, "********** "
				+ "FOTA Application Terminated ***********");
		Log.close();
		try {
			unregisterReceiver(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUpdateScreenLock = null;

		mUpdateMgr.release();
		mDeferrer.release();
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.v(LOG_TAG, "********** "
				+ "FOTA APPLICATION RECEIVED LOW MEMORY MSG FROM SYSTEM ***********");
	}

	/**
	 * Null until onCreate has run.
	 */
	public static Context getContext() {
		return mApplicationContext;
	}

	/**
	 * The application context of this process is the ApplicationManager, so the cast returns the
	 * running instance; valid only after onCreate.
	 */
	public static ApplicationManager getInstance() {
		return (ApplicationManager) mApplicationContext
				.getApplicationContext();
	}

	/**
	 * Created on first use and then reused for every later call.
	 */
	public ISystemInfo getISystemInfo() {
		if (null == systemInfo) {
			systemInfo = new SystemInfoImpl(getContext());
		}
		return systemInfo;
	}

	public static Handler getHandler() {
		return appHandler;
	}

	/**
	 * Records the DM session state (valid 1..6) on the active session, persists it and applies the
	 * phone call rules; an active session must exist. Values outside the range are only logged.
	 */
	public void updateDMSessionInfo(int dmSessionState) {
		Log.v(LOG_TAG, "DM session info update requets with STATE : "
				+ dmSessionState);
		if (dmSessionState < 1
				|| dmSessionState > 6) {
			Log.w(LOG_TAG, "Invalid state change for DM session.");
		} else {
			// Completed (6) stores DM state 1; if the update action had already reached state 9,
			// action and state go back to -1, so that isItDMSessionRecovery treats the session as
			// idle.
			if (6 == dmSessionState) {
				activeSessionInfo
						.setDMSessionState(1);
				if (activeSessionInfo.getAction() == 3) {
					if (activeSessionInfo.getState() == 9) {
						Log.i(LOG_TAG, "Reset activesession states.");
						activeSessionInfo
								.setAction(-1);
						activeSessionInfo
								.setState(-1);
					}
				}
			} else {
				activeSessionInfo.setDMSessionState(dmSessionState);
			}

			// Adds the session under its key the first time and replaces it afterwards.
			try {
				if (PersistentStore.get(ActiveSessionInfo.serialVersionUID) == null) {
					PersistentStore.add(ActiveSessionInfo.serialVersionUID,
							activeSessionInfo);
					Log.v(LOG_TAG,
							"updateDMSessionInfo, adds activesession to store.");
				} else {
					PersistentStore.replace(
							ActiveSessionInfo.serialVersionUID,
							activeSessionInfo);
					Log.v(LOG_TAG,
							"updateDMSessionInfo, replace activesession in store.");
				}
			} catch (ApplicationException appException) {
				Log.v(LOG_TAG, appException.toString());
			}

			// Runs after the state is saved, so a session ended by a call is stored with its
			// latest DM state.
			validateForPhoneCallDuringDMSession(dmSessionState);
		}
	}

	/**
	 * Before storing the new activity, removes the UI it overlaps: notifications that the new
	 * screen replaces, or a MainScreen left under a dialog.
	 */
	public void setCurrentActivity(Activity argCurrentActivity) {
		Log.i(LOG_TAG, "setCurrentActivity invoked.");
		// A BackgroundActivity either stops a running error notification or, when there is none,
		// removes a MainScreen in front; it never does both in one call.
		if (argCurrentActivity instanceof BackgroundActivity) {
			/*
			 * Remove the error notification, then and there so that the alert
			 * displays big and bold
			 */
			if (null != errorNotification) {
				Log.i(LOG_TAG, "BackgroundActivity - stop error notification.");
				errorNotification.stop();
				errorNotification = null;
			} else {
				if (currentActivity != null
						&& currentActivity instanceof MainScreen) {
					MainScreen mainScreen = (MainScreen) currentActivity;
					Log.i(LOG_TAG, "Application manager removes main screen.");
					mainScreen.remove();
				}
			}
		} else if (argCurrentActivity instanceof UpdateScreen) {
			/*
			 * Remove the installUpdateUserConfirm notification, then and there.
			 */
			if (null != installUpdateUserConfirmNotification) {
				installUpdateUserConfirmNotification.stop();
				installUpdateUserConfirmNotification = null;
			}

		} else if (argCurrentActivity instanceof ConfirmDownloadScreen) {
			// The confirm-download screen replaces MainScreen, so MainScreen is closed when it
			// arrives.
			if (currentActivity != null
					&& currentActivity instanceof MainScreen) {
				MainScreen mainScreen = (MainScreen) currentActivity;
				Log.v(LOG_TAG, "Application manager removes main screen.");
				mainScreen.remove();
			}

		} else if (argCurrentActivity instanceof MainScreen) {
			// MainScreen shows errors itself, so a pending error notification is removed.
			if (null != errorNotification) {
				Log.v(LOG_TAG, "MainScreen - stop error notification.");
				errorNotification.stop();
				errorNotification = null;
			}
		}

		// Clearing the activity while a BackgroundActivity shows an update-result alert (ID other
		// than -1) removes that alert and pauses the calling thread 1 s.
		if (null == argCurrentActivity) {
			if (null != currentActivity) {
				if (currentActivity instanceof BackgroundActivity) {
					Log.v(LOG_TAG, "already background activity in front.");
					if (-1 != BackgroundActivity
							.getUserResponseUpdateAlertID()) {
						Log.v(LOG_TAG,
								"Removing BackgroundActivity forcefully for Update result alert.");
						BackgroundActivity.removeUserResponseUpdateAlertID();
						SystemClock.sleep(1000);
					}
				}
			}
		}

		// Stored last, so the cleanup above still sees the previous activity in currentActivity.
		currentActivity = (Activity) argCurrentActivity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Makes the session active at once, queues it, or merges it into a recovery session. Null
	 * input throws ApplicationException with code 201.
	 */
	public void addSession(SessionInfo sessionInfo)
			throws ApplicationException {
		Log.v(LOG_TAG, "********** addSession called ***********");
		if (sessionInfo == null) {
			throw new ApplicationException(
					"Invalid parameter for addSession.", 201);
		}
		// When the engine has no sessions but a recovery session (type 5) is still recorded, a
		// non-recovery session ends it first; actionSessionFinished may start a queued session at
		// that point.
		if (DMENativeInterface.numberOfSessions() == 0
				&& activeSessionInfo != null) {
			if (sessionInfo.getSessionType() != 5
					&& activeSessionInfo.getSessionType() == 5)
			{
				Log.v(LOG_TAG, "DM active recovery session need to be removed : ");
				ApplicationManager appMgr = (ApplicationManager) mApplicationContext.getApplicationContext();
				appMgr.actionSessionFinished();
			}
		}

		// A recovery session that finds an active session adds nothing; only the description is
		// logged.
		if (sessionInfo.getSessionType() == 5
				&& activeSessionInfo != null) {
			Log.v(LOG_TAG, "sessionInfo.getsessionType() == "
					+ "SessionInfo.IPTH_SESSION_TYPE_RECOVERY"
					+ " && this.activeSessionInfo != null");
			activeSessionInfo.activeSessionDescription();
		} else {
			if (sessionsQueue == null) {
				Log.v(LOG_TAG, "sessionsQueue == null");
				sessionsQueue = new Vector<SessionInfo>();
			}
			// Example: empty queue and no active session means the new session becomes active and
			// nothing is persisted here; with type 4 active and type 6 added, the type 6 session
			// goes to the queue end and is saved.
			if ((sessionsQueue.isEmpty()) && (activeSessionInfo == null)) {
				Log.v(LOG_TAG, "(sessionsQueue.isEmpty() && "
						+ "this.activeSessionInfo == null)");
				// If there is no active session and no sessions in queue then
				// this session should be initiated
				initActiveSession(sessionInfo);
			} else {
				if (null != activeSessionInfo) {
					// There is an active session, so this session is queued
					Log.e(LOG_TAG, "addSession, data for new session is="
							+ sessionInfo.getData());
					// The queue is saved after each add so that a restart restores it; add on the
					// first save and replace afterwards.
					sessionsQueue.add(sessionInfo);
					Log.v(LOG_TAG, "Session added to queue.");
					Log.i(LOG_TAG,
							"save session queue to persistent store...");
					if (PersistentStore.get(serialVersionUIDForSessionsQueue) == null) {
						PersistentStore.add(serialVersionUIDForSessionsQueue,
								sessionsQueue);
					} else {
						PersistentStore.replace(
								serialVersionUIDForSessionsQueue, sessionsQueue);
					}
					Log.i(LOG_TAG,
							"save session queue to DONE");
				} else {
					// No active session, so the queue is dropped and this
					// session is started
					try {
						// With no active session, older queued entries are dropped from memory and
						// store, and the new session starts in their place.
						Log.v(LOG_TAG, "Clean session queue forcefully.");
						PersistentStore
								.remove(serialVersionUIDForSessionsQueue);
						sessionsQueue = null;
					} catch (ApplicationException appException) {
						Log.v(LOG_TAG, appException.toString());
					}
					Log.i(LOG_TAG, "no active session, no need to add session to q. ");
					initActiveSession(sessionInfo);
				}
			}
		}
	}

	/**
	 * This helps to get the count of the queued sessions in the Sessions Queue
	 * 
	 * @return count of the sessions queue
	 */
	public int getQueuedSessionsCount() {
		return ((null == sessionsQueue) ? 0 : sessionsQueue.size());
	}

	/**
	 * Builds the in-memory active session from the SessionInfo; it is not persisted until
	 * updateActiveSession or updateDMSessionInfo runs.
	 */
	private void initActiveSession(SessionInfo sessionInfo)
			throws ApplicationException {
		Log.v(LOG_TAG, "initActiveSession called.");
		activeSessionInfo = new ActiveSessionInfo();
		activeSessionInfo.setActiveSessionInfo(
				sessionInfo.getData(), sessionInfo.getSessionType(),
				0,
				sessionInfo.getServiceStartID(),
				sessionInfo.getSessionInitiator());
	}

	/**
	 * 
	 * @param updatedActiveSessionInfo
	 * @return
	 * @throws ApplicationException
	 *             caused by null for updatedActiveSessionInfo or an invalid
	 *             state change.
	 */
	public synchronized int updateActiveSession(
			ActiveSessionInfo updatedActiveSessionInfo)
			throws ApplicationException {

		// Synchronized, so only one engine thread changes the session at a time; an active session
		// must already exist. Example: previous -1/-1 becomes 0/0, next 1/1 passes validation, the
		// copy is stored and actionCheckForUpdate runs.
		if (updatedActiveSessionInfo == null) {
			throw new ApplicationException(
					"Invalid parameters for updateActiveSession.");
		}
		int nextAction = updatedActiveSessionInfo.getAction();
		int nextState = updatedActiveSessionInfo.getState();
		int previousAction = activeSessionInfo.getAction();
		int previousState = activeSessionInfo.getState();
		/*
		 * An unknown (-1) previous action or state is treated as 0, the
		 * runnable entry of the state tables.
		 */
		if (previousAction == -1) {
			previousAction = 0;
		}
		if (previousState == -1) {
			previousState = 0;
		}

		Log.v(LOG_TAG,
				"before validateUpdatedSession method,"
						+ "nextAction,previousAction,nextState,previousState :"
						+ nextAction + "," + previousAction + "," + nextState
						+ "," + previousState);

		validateUpdatedSession(nextAction, nextState, previousAction,
				previousState);

		Log.v(LOG_TAG, "nextAction,previousAction,nextState,previousState :"
				+ nextAction + "," + previousAction + "," + nextState + ","
				+ previousState);

		// A clone is stored so that later changes to the caller's object do not change the
		// recorded session.
		activeSessionInfo = (ActiveSessionInfo) updatedActiveSessionInfo.clone();
		
		try {
			PersistentStore.add(ActiveSessionInfo.serialVersionUID,
					activeSessionInfo);
		} catch (ApplicationException appException) {
			Log.v(LOG_TAG, appException.toString());
		}
		// Returns 1 by default, 3 when the user cancelled the update, or the confirm-download
		// result code.
		return stateChangeAction(nextAction, nextState, previousAction,
				previousState);
	}

	/**
	 * Rejects action numbers outside 1..4 and, for actions 1..3, states outside that action's
	 * table (1..5, 1..7, 1..9); action 4 accepts any state. Example: action 2 with state 8 throws.
	 * This keeps the state-name lookups inside their arrays.
	 */
	private void validateUpdatedSession(int nextAction, int nextState,
			int previousAction, int previousState)
			throws ApplicationException {

		if (nextAction < 1
				|| nextAction > 4) {
			throw new ApplicationException(
					"WRONG State change requtest for updateActiveSession.");
		}
		if (nextAction == 1) {
			if (nextState < 1
					|| nextState > 5) {
				throw new ApplicationException(
						"WRONG State change requtest for updateActiveSession.");
			}
		} else if (nextAction == 2) {
			if (nextState < 1
					|| nextState > 7) {
				throw new ApplicationException(
						"WRONG State change requtest for updateActiveSession.");
			}
		} else if (nextAction == 3) {
			if (nextState < 1
					|| nextState > 9) {
				throw new ApplicationException(
						"WRONG State change requtest for updateActiveSession.");
			}
		}
	}

	/**
	 * Logs the session type and always hands over to stateChangeActionForFOTA; the type does not
	 * change the result.
	 */
	private int stateChangeAction(int nextAction, int nextState,
			int previousAction, int previousState) throws ApplicationException {
		int result = 1;
		if (activeSessionInfo.getSessionType() == 6) {
			Log.v(LOG_TAG, "****  IPTH_SESSION_TYPE_USER_INITATED_FOTA  ****");
		} else if (activeSessionInfo.getSessionType() == 7) {
			Log.v(LOG_TAG, "****  IPTH_SESSION_TYPE_DEVICE_INITATED_FOTA  ****");
		} else if (activeSessionInfo.getSessionType() == 5) {
			Log.v(LOG_TAG, "****  IPTH_SESSION_TYPE_RECOVERY  ****");
		} else if (activeSessionInfo.getSessionType() == 4) {
			Log.v(LOG_TAG, "****  IPTH_SESSION_TYPE_WAPPUSH  ****");
		} else if (activeSessionInfo.getSessionType() == 2) {
			Log.v(LOG_TAG, "****  IPTH_SESSION_TYPE_NOTIFICATION  ****");
		} else {
			Log.v(LOG_TAG, "****  MORE CASES  ****");
		}
		result = stateChangeActionForFOTA(nextAction, nextState,
				previousAction, previousState);
		return result;
	}

	/**
	 * Reads the stored package info and always refreshes the client version from PackageManager;
	 * with nothing stored it returns a new one with status 4 and the current time. The new one is
	 * not persisted here.
	 */
	public PkgInfo getPackageInfo() {
		try {
			mPkgInfo = (PkgInfo) PersistentStore
					.get(PkgInfo.serialVersionUID);
		} catch (ApplicationException appException) {
			mPkgInfo = null;
			Log.v(LOG_TAG, appException.toString());
		}
		String clientVersion = null;
		try {
			// A missing package name leaves a fixed text as the version instead of failing.
			clientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			clientVersion = "Could not load Version!";
		}
		if (null == mPkgInfo) {
			mPkgInfo = new PkgInfo();
			mPkgInfo.setPackageInfo(clientVersion,
									 4, 
									 new Date(System.currentTimeMillis()), 
									 -1, null, -1);
			return mPkgInfo;
		} else {
			mPkgInfo.setClientVersion(clientVersion);
			return mPkgInfo;
		}
	}

	/**
	 * Dispatches on the action number; the result starts at 1 and only the download and update
	 * paths may change it.
	 */
	private int stateChangeActionForFOTA(int nextAction, int nextState,
			int previousAction, int previousState) throws ApplicationException {
		int result = 1;
		// Indexing is safe here because validateUpdatedSession already limited nextAction to 1..4.
		Log.v(LOG_TAG, "ACTION : " + ACTIVE_SESSION_ACTION[nextAction]);
		if (nextAction == 1) {
			actionCheckForUpdate(nextAction, nextState, previousAction,
					previousState);
		} else if (nextAction == 2) {
			result = actionDownload(nextAction, nextState, previousAction,
					previousState);
		} else if (nextAction == 3) {
			actionUpdate(nextAction, nextState, previousAction, previousState);
			Log.v(LOG_TAG, "mUpdateScreenEventValue  : " + mUpdateScreenEventValue);
			// After actionUpdate returns, answer 1 keeps result 1 and answers 2 or 3 give result
			// 3; both reset the answer to -1 so that the next update waits again. Other values,
			// including 0 and 4, stay as they are.
			if (mUpdateScreenEventValue == 1) {
				Log.v(LOG_TAG, "mUpdateScreenEventValue  : " + mUpdateScreenEventValue);
				mUpdateScreenEventValue = -1;
			} else if (mUpdateScreenEventValue == 2
					|| mUpdateScreenEventValue == 3) {
				Log.i(LOG_TAG, "mUpdateScreenEventValue  : " + mUpdateScreenEventValue);
				mUpdateScreenEventValue = -1;
				result = 3;
			} else {
				Log.v(LOG_TAG, "Did not expect to reach here...");
				Log.v(LOG_TAG, "mUpdateScreenEventValue  : " + mUpdateScreenEventValue);
			}
		} else if (nextAction == 4) {
			Log.v(LOG_TAG,
					"stateChangeActionForFOTA,nextAction == ActiveSessionInfo.ACTION_UPDATE_FINISHED");
			actionUpdateFinished(nextAction, nextState, previousAction,
					previousState);
		} else {
			throw new ApplicationException("WRONG ACTION for FOTA.");
		}
		return result;
	}

	/**
	 * Reports only the end of a check: from checking (1) to error (2) or up to date (4). A user
	 * cancel (3) sends message 1 to the service; other transitions do nothing.
	 */
	private void actionCheckForUpdate(int nextAction, int nextState,
										int previousAction, int previousState) throws ApplicationException {
		Log.v(LOG_TAG, "Previous State : "
				+ ACTION_CHECK_FOR_UPDATE_STATES[previousState]);
		Log.v(LOG_TAG, "Next State : "
				+ ACTION_CHECK_FOR_UPDATE_STATES[nextState]);
		if (previousState == 1
				&& (nextState == 2 || nextState == 4)) {

			// Session type 15, or any tracked activity, gets the result on screen; otherwise a
			// notification is posted.
			if (activeSessionInfo.getSessionType() == 15 || currentActivity != null) {
			    if (activeSessionInfo.getSessionType() == 6
					|| activeSessionInfo.getSessionType() == 15) {
					Intent intent = new Intent(
							ApplicationManager.CHECK_FOR_UPDATE_RESULT_EVENT);
					intent.putExtra("State",
							nextState);
					intent.putExtra("Action",
							nextAction);
					sendBroadcast(intent);
				}
				// A check error is recorded as package status 2 with the session's error code,
				// description and size.
				if (nextState == 2) {
					try {
						mPkgInfo = new PkgInfo();
						mPkgInfo.setPackageInfo(null,
								2, new Date(
										System.currentTimeMillis()),
								activeSessionInfo.getErrorCode(),
								activeSessionInfo.getDescription(),
								activeSessionInfo.getPkgSize());
						PersistentStore.add(PkgInfo.serialVersionUID,
								mPkgInfo);
					} catch (ApplicationException appException) {
						Log.v(LOG_TAG, appException.toString());
					}
				}
			} else {
				// No screen is up, so 108 (check error) or 109 (up to date) becomes a status
				// notification posted on the main-thread handler.
				if (nextState == 2) {
					errorNotification = new ErrorNotification(108,
									R.string.STR_ERROR_DURING_CHECK_FOR_UPDATE);
				} else if (nextState == 4) {
					/* A string for the upto date notification */
					errorNotification = new ErrorNotification(109,
									R.string.STR_NO_UPDATE_AVLBL);
				}
				appHandler.post(errorNotification);
			}
		} else if (nextState == 3) {
			// Message 1 goes to the service handler; when the service is not running the handler
			// is null and nothing is sent.
			Log.v(LOG_TAG, "Cancel session from user");
			Message msg = new Message();
			msg.what = 1;
			Handler handler = ActiveCareService.getServiceHandler();
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Handles download states. Moving from the check action into download state 1 resets deferral;
	 * other transitions must move forward, except from done (7), and decide between broadcasts,
	 * alerts, the confirm prompt and cancellation.
	 */
	private int actionDownload(int nextAction, int nextState,
							int previousAction, int previousState) throws ApplicationException {
        int ret = 1;
		// Entering the download clears any stored deferral, so an old defer target no longer
		// delays the next update prompt.
		if (previousAction == 1
				&& nextAction == 2
				&& nextState == 1)
		{
			Log.v(LOG_TAG, "Current State : "
					+ ACTION_DWNLD_STATES[nextState]);
			// Show the fee notice dialog.
			setFeeNoticeFlag(true);
			// Clear the stored update deferment.
			SharedPreferences.Editor editor;
			// Uses the "status" preferences that actionUpdate reads for defer_update and
			// defer_targettime.
			SharedPreferences prefs = mApplicationContext.getSharedPreferences("status", Context.MODE_PRIVATE);
			editor = prefs.edit();
			editor.putInt("defer_update", 0);
			editor.putLong("defer_targettime", 0);
			editor.commit();
		} else {
			Log.v(LOG_TAG, "Previous State : "
					+ ACTION_DWNLD_STATES[previousState]);
			Log.v(LOG_TAG, "Next State : " + ACTION_DWNLD_STATES[nextState]);

			Log.v(LOG_TAG, "[actionDownload]Next State activeSessionInfo.getSessionType(): "
					+ activeSessionInfo.getSessionType());
			// Recovery session: cancel while roaming, pause until the fee notice is acknowledged.
			if(activeSessionInfo.getSessionType() == 5
				&& (previousState != nextState))
			{
				// Recovery sessions (type 5) are checked on every state change: roaming cancels
				// the download, and a paused download without the user's fee acknowledgement stays
				// paused.
				SharedPreferences prefs = mApplicationContext.getSharedPreferences("fee_notice", Context.MODE_PRIVATE);
				int mUserAck = prefs.getInt("userack", 0);				
				// While roaming the engine gets cancel event 3 and the method returns 1 before any
				// state check.
				if(previousAction == 2 && NetworkStat.isRoaming())
				{
					// 1. cancel current downloading
					Log.i(LOG_TAG, "device in roaming, cancel the downloading..");
					DMENativeInterface.postEvent(
							3,
							DMENativeInterface.aCancelFumoCallback);
					return ret;
				}
				else if(previousState == 4 && mUserAck == 0)
				{
					// 2. pause current downloading
					Log.i(LOG_TAG, "post event IPTH_EVENT_PROGRESSBAR_PAUSE recovery mode");
					DMENativeInterface.postEvent(
							4,
							DMENativeInterface.aCancelFumoCallback);
					// On mobile data the fee notice dialog 111 is shown and the method returns;
					// otherwise it carries on to the normal transitions.
					if(NetworkStat.isMobileDataNetworkAvail(mApplicationContext))
					{				
						Log.i(LOG_TAG, "Invoking Fee Notice dialog.");
						showBlurActivity(111);
						return ret;
					}
				}
			}
			// Same or backward moves throw, except from done (7): for example 3 to 2 throws while
			// 7 to 1 passes.
			if ((previousState == nextState || previousState > nextState)
					&& previousState != 7) {
				Log.i(LOG_TAG,"NO action taken for state change request.");
				throw new ApplicationException("WRONG STATE change info ACTION_DWNLD.");
			} 
			else if (nextState == 6) {
				// With a data network the service is asked to cancel (message 1); without one the
				// progress service is stopped, the engine exits and the session is finished before
				// message 2 is sent.
				Log.v(LOG_TAG, "Cancel session from user");
				Message msg = new Message();
				if (NetworkStat.isDataNetworkAvail(mApplicationContext)) {
					msg.what = 1;
				} else {
					msg.what = 2;
					mApplicationContext.stopService(new Intent(mApplicationContext,NotifyingDownloadProgressBarService.class));
					DMENativeInterface.exitEngine();
					actionSessionFinished();
				}
				Handler handler = ActiveCareService.getServiceHandler();
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
			else if ((previousState == 1 || previousState == 7)
					&& nextState == 5) {
				// An error right after start (1) or after done (7): user sessions (6) and type 15
				// with MainScreen showing get the result broadcast, all others get
				// manageDownloadError.
				if (activeSessionInfo.getSessionType() == 6 || 
				    activeSessionInfo.getSessionType() == 15) {
					if (currentActivity != null
					        && currentActivity instanceof MainScreen) {
					    Intent intent = new Intent(
					            ApplicationManager.CHECK_FOR_UPDATE_RESULT_EVENT);
	                    intent.putExtra("State",
	                            nextState);
	                    intent.putExtra("Action",
	                            nextAction);
	                    sendBroadcast(intent);
					}
					else{
						manageDownloadError();
					}
				} else {
					manageDownloadError();
				}

				// The download error is stored as package status 2.
				try {
					mPkgInfo = new PkgInfo();
					mPkgInfo.setPackageInfo(null,
							2, new Date(
									System.currentTimeMillis()),
							activeSessionInfo.getErrorCode(),
							activeSessionInfo.getDescription(),
							activeSessionInfo.getPkgSize());
					PersistentStore.add(PkgInfo.serialVersionUID,
							mPkgInfo);
				} catch (ApplicationException appException) {
					Log.v(LOG_TAG, appException.toString());
				}
			} else if (previousState == 1
					&& nextState == 2) {

				// Descriptor received (1 to 2): the result is broadcast and stored as package
				// status 3 before the confirm step.
				Intent intent = new Intent(
						ApplicationManager.CHECK_FOR_UPDATE_RESULT_EVENT);
				intent.putExtra("State", nextState);
				intent.putExtra("Action", nextAction);
				sendBroadcast(intent);

				try {
					mPkgInfo = new PkgInfo();
					mPkgInfo.setPackageInfo(null,
							3, new Date(
									System.currentTimeMillis()),
							activeSessionInfo.getErrorCode(),
							activeSessionInfo.getDescription(),
							activeSessionInfo.getPkgSize());
					PersistentStore.add(PkgInfo.serialVersionUID,
							mPkgInfo);
				} catch (ApplicationException appException) {
					Log.v(LOG_TAG, appException.toString());
				}

				int nInitiatorType = activeSessionInfo.getSessionInitiator();
				Log.v(LOG_TAG, "sessionInitiator :" + nInitiatorType);
				Log.v(LOG_TAG, "PkgSeverity :"
						+ activeSessionInfo.getPkgSeverity());
				Log.v(LOG_TAG, "sessionType :"
						+ activeSessionInfo.getSessionType());

				// A result dialog from the previous update is removed first, and the thread waits
				// 1 s.
				if (currentActivity != null
						&& currentActivity instanceof BackgroundActivity) {
					Log.v(LOG_TAG,
							"BackgroundActivity(success result) for update session in progress removed by "
									+ "Application Manager.");
					BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
					backgroundActivity.remove();
					SystemClock.sleep(1000);
				}

				// Server (1) and device (2) initiated sessions skip the user prompt: MainScreen is
				// closed after taking the UI semaphore and 1 is returned.
				if (nInitiatorType == 1
						|| nInitiatorType == 2) {
					Log.v(LOG_TAG, "DT skipped - NI/DI session");
					if (currentActivity != null
							&& currentActivity instanceof MainScreen) {
						MainScreen mainScreen = (MainScreen) currentActivity;
						Log.v(LOG_TAG,
								"Application manager removes "
										+ "main screen.For HFA CIFUMO reached download state.");

						// 1. Remove MainScreen
						MainScreen.setConfirmScreenFlag();
						// Blocks until the single permit is free; the permit stays taken after
						// this method returns.
						acquireUIFlowSemaphore();
						mainScreen.remove();
					}

					ret = 1;// confirm download
				} else if (nInitiatorType == 3) {
					// User initiated sessions (3) close MainScreen in the same way and then block
					// for the user's choice.
					Log.v(LOG_TAG, "Confirm download from user for UI session.");
					if (currentActivity != null
							&& currentActivity instanceof MainScreen) {
						MainScreen mainScreen = (MainScreen) currentActivity;
						Log.v(LOG_TAG,
								"Application manager removes "
										+ "main screen.For FOTA reached download state.");

						// 1. Remove MainScreen
						MainScreen.setConfirmScreenFlag();
						acquireUIFlowSemaphore();
						mainScreen.remove();
					}

					ret = confirmDownload();
				} else {
					// Remove the MainScreen and wait for the user to confirm the download.
					if (currentActivity != null
							&& currentActivity instanceof MainScreen) {
						MainScreen mainScreen = (MainScreen) currentActivity;
						Log.v(LOG_TAG,
								"Application manager removes "
										+ "main screen.For FOTA reached download state.");
						// 1. Remove MainScreen
						MainScreen.setConfirmScreenFlag();
						acquireUIFlowSemaphore();
						mainScreen.remove();
					}
					// Any other initiator also waits for the user's confirmation; ret becomes the
					// result code of the confirm screen.
					Log.v(LOG_TAG, "Confirm download from user "
							+ "for fota session.");
                    ret = confirmDownload();
				}
			} else if (previousState == 2) {
				// Any move from descriptor received (2) onward only broadcasts the new state to
				// the screens.
				Intent intent = new Intent(
						ApplicationManager.CHECK_FOR_UPDATE_RESULT_EVENT);
				intent.putExtra("State", nextState);
				intent.putExtra("Action", nextAction);
				sendBroadcast(intent);
			} else if ((previousState == 3 || previousState == 4)
					&& nextState == 5) {
				// An error during progress or pause closes the progress screen, shows the error
				// and stores status 2.
				if (currentActivity != null
						&& currentActivity instanceof DownloadProgressInfo) {
					DownloadProgressInfo downloadProgressInfo = (DownloadProgressInfo) currentActivity;
					downloadProgressInfo.remove();
				}
				manageDownloadError();
				try {
					mPkgInfo = new PkgInfo();
					mPkgInfo.setPackageInfo(null,
							2, new Date(
									System.currentTimeMillis()),
							activeSessionInfo.getErrorCode(),
							activeSessionInfo.getDescription(),
							activeSessionInfo.getPkgSize());
					PersistentStore.add(PkgInfo.serialVersionUID,
							mPkgInfo);
				} catch (ApplicationException appException) {
					Log.v(LOG_TAG, appException.toString());
				}
			} else if ((previousState == 3 || previousState == 4)
					&& nextState == 7 && currentActivity != null
					&& currentActivity instanceof DownloadProgressInfo) {
				// When the download is done, only a progress screen that is still showing is
				// closed.
				DownloadProgressInfo downloadProgressInfo = (DownloadProgressInfo) currentActivity;
				downloadProgressInfo.remove();
			}
		}
		return ret;
	}

	/**
	 * Shows the confirm-download prompt on the main thread and blocks the caller until the
	 * ResultReceiver hands over a result code. It must run off the main thread: the posted handler
	 * could never run while that thread waits in take().
	 */
	private int confirmDownload() {
		int ret = 1;
		phoneCallCheck();
		Activity curAct = currentActivity;
		try {
			// A SynchronousQueue has no capacity, so offer in the ResultReceiver delivers the code
			// only while this thread is blocked in take; an exception leaves ret at 1.
			SynchronousQueue<Integer> que = new SynchronousQueue<Integer>();
			appHandler.post(new ConfirmDownloadHandler(que));
			ret = que.take();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.v(LOG_TAG, "setCurrentActivity called from confirmDownload..");
		// The activity saved before the prompt is set again, which also runs setCurrentActivity's
		// cleanup for it.
		setCurrentActivity(curAct);
		return ret;
	}

	/**
	 * Waits out a phone call, closes MainScreen and tells the user about the download error,
	 * either with an alert dialog or with a notification when another app is in front.
	 */
	private void manageDownloadError() {
		// 1. Remove the MainScreen
		MainScreen mainScreen = null;
		phoneCallCheck();
		if (currentActivity != null
				&& currentActivity instanceof MainScreen) {
			mainScreen = (MainScreen) currentActivity;
		}

		if (mainScreen != null) {
			Log.v(LOG_TAG, "Application manager removes main screen.");
			mainScreen.remove();
		}

		// 2. Launch the error alerts
		if (null != activeSessionInfo
				&& activeSessionInfo.getErrorCode() == 401) {
			// Error code 401 is a user cancel, so no error is shown.
			Log.i(LOG_TAG, "download is canceled by user, not to display the "
					+ "download error message...");
		} else if (false == ForegroundScreen
				.isApplicationScreenInFront(mApplicationContext)) {
			if (false == ForegroundScreen
					.isHomeScreen(mApplicationContext)) {
				// Another app is in front: a notification is posted instead of an activity; on the
				// home screen or our own screen dialog 101 is started.
				errorNotification = new ErrorNotification(
						101,
						R.string.STR_DOWNLOAD_ERROR_504);
				appHandler.post(errorNotification);
			} else {
				showBlurActivity(101);
			}
		} else {
			showBlurActivity(101);
		}
	}

	/**
	 * Closes BackgroundActivity, sends answer 3 (cancel) to the update-screen receiver and shows
	 * verify error 107 as a dialog or a notification.
	 */
	private void manageVerifyError() {
		// 1. Remove the BackgroundActivity
		BackgroundActivity backScreen = null;
		phoneCallCheck();

		if (currentActivity != null
				&& currentActivity instanceof BackgroundActivity) {
			backScreen = (BackgroundActivity) currentActivity;
		}

		if (backScreen != null) {
			Log.v(LOG_TAG, "Application manager removes main screen.");
			backScreen.remove();
		}
		Log.i(LOG_TAG, "manageVerifyError sendBroadcast");
		// The receiver sets state 5 and wakes any engine thread waiting in actionUpdate, so
		// verification failure never leaves it blocked.
		Intent intent = new Intent("com.zenvolio.activecare.UPDATE_SCREEN_EVENT");
		intent.putExtra("UpdateScreenUserSelectedOption",
				3);
		sendBroadcast(intent);
		// 2. Launch the error alerts

		if (false == ForegroundScreen
				.isApplicationScreenInFront(mApplicationContext)) {
			if (false == ForegroundScreen
					.isHomeScreen(mApplicationContext)) {
				Log.v(LOG_TAG, "Application manager verifyErrorNotification.");

				errorNotification = new ErrorNotification(
						107,
						R.string.STR_VERIFY_ERROR_402);
				appHandler.post(errorNotification);
			} else {
				Log.v(LOG_TAG, "Application manager showBlurActivity "
								+ "DIALOG_ERROR_ALERT_DURING_VERIFY.");
				showBlurActivity(107);
			}
		} else {
			Log.v(LOG_TAG, "Application manager showBlurActivity "
							+ "DIALOG_ERROR_ALERT_DURING_VERIFY.");
			showBlurActivity(107);
		}
	}

	/**
	 * Starts BackgroundActivity with the dialog key; NEW_TASK is required because the start comes
	 * from the application context, not an activity.
	 */
	public void showBlurActivity(int dialogID) {
		Intent launchErrorAlert = new Intent(mApplicationContext,
				BackgroundActivity.class);
		launchErrorAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchErrorAlert.putExtra(
				"BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY",
				dialogID);
		Log.v(LOG_TAG, "showBlurActivity BEGIN START " + "BackgroundActivity class ,dialogID:" + dialogID);
		mApplicationContext.startActivity(launchErrorAlert);
	}
	/**
	 *  Starts the HFA activity.
	 */
	public void showHFASstartActivity(int dialogID) {
		// Starts an activity by implicit action with DIALOGID set; which activity answers is
		// decided by the platform's intent resolution.
		Intent intent = new Intent(
				"com.zenvolio.activecare.StartHFA");
		intent.putExtra("DIALOGID", dialogID);
		mApplicationContext.startActivity(intent);
	}
	
	// Blocks until an active phone call has ended.
	public void phoneCallCheck() {
		// Returns at once when no call is flagged; otherwise the calling thread waits until the
		// listener reports an idle call.
		if (isPhoneCallActive()) {
			try {
				// A new lock and condition are made on each wait and shared through fields with
				// AppMgrPhoneStateListener.
				mPhoneCall = new ReentrantLock();
				mPhoneCallEvent = mPhoneCall.newCondition();
				mPhoneCall.lock();
				// 1. Wait For Phone Call to finish.
				AppMgrPhoneStateListener appMgrPhoneStateListener = new AppMgrPhoneStateListener();
				TelephonyManager telephony = (TelephonyManager) mApplicationContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				telephony.listen(appMgrPhoneStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);

				// 2. Wait until Phone call gets over.
				Log.v(LOG_TAG, "Waiting for phone call to finish.");
				// await releases mPhoneCall, which lets the listener take it and signal.
				mPhoneCallEvent.await();
				Log.v(LOG_TAG, "Phone call wait finished.");
				// 3. Release the telephony and listener as we have got a call
				// state idle.
				telephony.listen(appMgrPhoneStateListener,
						PhoneStateListener.LISTEN_NONE);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.toString());
			} finally {
				// The lock is released and both fields are nulled even when waiting threw.
				mPhoneCall.unlock();
				mPhoneCall = null;
				mPhoneCallEvent = null;
			}
		}
	}
	
    /**
     * Handles update states. It shows the verify-failed alert, waits for the user's install
     * decision (respecting a stored deferral), or shows the final success or failure alert.
     */
    private void actionUpdate(int nextAction, int nextState,
			int previousAction, int previousState) throws ApplicationException {
		Log.v(LOG_TAG, "Previous State : "
				+ ACTION_UPDATE_STATES[previousState]);
		Log.v(LOG_TAG, "Next State : " 
						+ ACTION_UPDATE_STATES[nextState]);
		// Verify failed (download to update state 1) goes straight to manageVerifyError, which
		// also sends a cancel answer.
		if (previousAction == 2
				&& nextAction == 3
				&& nextState == 1) {
			if (currentActivity != null
					&& currentActivity instanceof BackgroundActivity) {
				Log.v(LOG_TAG,
						"BackgroundActivity for update session in progress "
								+ "removed by Application Manager.");
				BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
				backgroundActivity.remove();
				SystemClock.sleep(1000);
			}

			Log.v(LOG_TAG, "Invoking Verify failed alert.");
			manageVerifyError();
		} else if (mUpdateScreenEventValue == -1 && (previousAction == 2 ||
				  (activeSessionInfo.getSessionType() == 5 &&
				   previousAction == 3 && nextAction == 3 &&
				   nextState == 3))) {
			// Only while no option has come: one already received (a package dropped at boot)
			// goes back to the engine without a prompt.
			ActiveCareService activeCareService = ActiveCareService.get();
			// Reads the intent action of the running service, if any, to tell a boot start from
			// other starts.
			String action = null;
			if (activeCareService != null
					&& activeCareService instanceof ActiveCareService) {
				action = activeCareService.getIntentAction();
			}
			Log.v(LOG_TAG, "Check.. boot time 1 ");
			// defer_update 1 means the user deferred the prompt, and defer_targettime holds the
			// epoch second when it is due.
			SharedPreferences prefs = getSharedPreferences(
					"status", MODE_PRIVATE);
			int nDeferred = prefs
					.getInt("defer_update",
							0);

			Log.v(LOG_TAG, "Check.. boot time nDeferred: " + nDeferred);
			if (nDeferred == 1) {
				long nTargetSec = prefs.getLong(
						"defer_targettime", 0);
				// getTimeInMillis is epoch time whatever the time zone, so nCurrSec is seconds
				// since 1970 UTC.
				TimeZone t = TimeZone.getDefault();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(t);
				long nCurrSec = calendar.getTimeInMillis() / 1000;
				// Example: target 1000600 and now 1000000 give 600, so a one-shot alarm fires in
				// 600 s; a target of 999900 gives -100, the flag is cleared and the update screen
				// opens now.
				long diffinSec = nTargetSec - nCurrSec;

				Log.v(LOG_TAG, "Check.. boot time nCurrSec:" + nCurrSec
						+ " /diffinSec:" + diffinSec);

				if (diffinSec <= 0) {
					Log.v(LOG_TAG, "Check.. boot time diffinSec <= 0");
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("defer_update",
							0);
					editor.commit();

					launchUpdateScreen();
				} else {
					Log.v(LOG_TAG, "Deferred UT screen will show up "
									+ diffinSec + " seconds later");
					AlarmForUpdateDefer.setOneShotAlarm(mApplicationContext,
							diffinSec);
				}
			}

			// On a boot start with a deferral set, no UI is launched and the service's intent
			// action is reset.
			if (action != null
					&& action
							.equals("com.zenvolio.activecare.DEVICE_BOOTED")
					&& nDeferred == 1) {
				Log.v(LOG_TAG, "Skip launching UI for update confirm for "
						+ action);
				activeCareService.resetIntentAction();
			} else {
				// Otherwise the thread waits out any phone call first, then replaces whatever
				// screen is up with the update prompt.
				phoneCallCheck();
				// With MainScreen tracked: another app in front gets the confirm notification; the
				// home screen or our own screen gets UpdateScreen directly.
				if (currentActivity != null
						&& currentActivity instanceof MainScreen) {
					MainScreen mainScreen = (MainScreen) currentActivity;
					if (false == ForegroundScreen
							.isApplicationScreenInFront(mApplicationContext)) {
						if (false == ForegroundScreen
								.isHomeScreen(mApplicationContext)) {
							mainScreen.remove();
							Log.v(LOG_TAG,
									"Launch update confirm notification.");
							installUpdateUserConfirmNotification = new InstallUpdateUserConfirmNotification();
							appHandler
									.post(installUpdateUserConfirmNotification);
						} else {
							mainScreen.remove();
							launchUpdateScreen();
						}
					} else {
						mainScreen.remove();
						launchUpdateScreen();
					}
				} // End of if (currentActivity instanceof MainScreen)

				// The download progress screen follows the same choice between notification and
				// UpdateScreen.
				if (currentActivity != null
						&& currentActivity instanceof DownloadProgressInfo) {
					DownloadProgressInfo downloadProgressInfo = (DownloadProgressInfo) currentActivity;
					if (false == ForegroundScreen
							.isApplicationScreenInFront(mApplicationContext)) {

				        if (false == ForegroundScreen.isHomeScreen(mApplicationContext)) {
							downloadProgressInfo.remove();
							Log.v(LOG_TAG, "Launch update confirm notification.");
							installUpdateUserConfirmNotification = new InstallUpdateUserConfirmNotification();
							appHandler.post(installUpdateUserConfirmNotification);
						} else {
							downloadProgressInfo.remove();
							launchUpdateScreen();
						}
					} else {
                        downloadProgressInfo.remove();
						launchUpdateScreen();
					}
				} // End of if (currentActivity instanceof DownloadProgressInfo)
				else if (currentActivity != null
						&& currentActivity instanceof BackgroundActivity) {
					Log.v(LOG_TAG,
							"BackgroundActivity removed by Application Manager.");
					// A result dialog is removed and the thread pauses 1 s before the same
					// notification-or-screen choice.
					BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
					if (false == ForegroundScreen
							.isApplicationScreenInFront(mApplicationContext)) {
						if (false == ForegroundScreen
								.isHomeScreen(mApplicationContext)) {
							backgroundActivity.remove();
							SystemClock.sleep(1000);
							Log.v(LOG_TAG,
									"Launch update confirm notification.");
							installUpdateUserConfirmNotification = new InstallUpdateUserConfirmNotification();
							appHandler
									.post(installUpdateUserConfirmNotification);
						} else {
							backgroundActivity.remove();
							SystemClock.sleep(1000);
							launchUpdateScreen();
						}
					} else {
						backgroundActivity.remove();
						SystemClock.sleep(1000);
						launchUpdateScreen();
					}
				} // End of if (currentActivity instanceof
					// BackgroundActivity)
				else {
					// With no tracked activity only the home screen check is made: the home screen
					// gets UpdateScreen, anything else the notification.
					if (currentActivity == null) {
						/*
						 *  Show the UpdateScreen on the home screen, otherwise
						 *  post the update confirm notification.
						 */
						if (false == ForegroundScreen
								.isHomeScreen(mApplicationContext)) {
							Log.v(LOG_TAG,
									"Launch update confirm notification.");
							installUpdateUserConfirmNotification = new InstallUpdateUserConfirmNotification();
							appHandler
									.post(installUpdateUserConfirmNotification);
						} else {
							launchUpdateScreen();
						}
					}
				} // End of if (currentActivity == null)
			}

			try {
				// The wait is skipped when an answer already arrived, for example one stored while
				// the engine was uninitialized.
				if (mUpdateScreenEventValue == -1) {
					// Block this thread until the update screen responds.
					Log.v(LOG_TAG,
							"Block DME thread for Update confirm form user.");
					// The condition is created while holding the lock, and the receiver only
					// signals it after taking the same lock.
					mUpdateScreenLock.lock();
					mUpdateScreenEvent = mUpdateScreenLock.newCondition();
					Log.v(LOG_TAG, "Waiting for update screen response.");
					// The loop ends only when the answer differs from -1; a defer (0) sends no
					// signal, so the thread stays in await until a later signalled answer.
					while (mUpdateScreenEventValue == -1) {
						mUpdateScreenEvent.await();
					}
				}

				// A start answer saves state 6 and removes the countdown notification before
				// returning to the engine.
				if (mUpdateScreenEventValue == 1) {
					activeSessionInfo
							.setState(6);
					PersistentStore.replace(
							ActiveSessionInfo.serialVersionUID,
							activeSessionInfo.clone());

					if (null != installUpdateUserConfirmNotification) {
						installUpdateUserConfirmNotification.stop();
						installUpdateUserConfirmNotification = null;
					}
					Log.v(LOG_TAG, "Return to DME for apply update.");
				} else if (mUpdateScreenEventValue == 2) {
					Log.v(LOG_TAG, "else if block for UPDATE_SCREEN_USER_REJECTED");
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, e.toString());
			} finally {
				try {
					// Null check because onTerminate may have cleared the lock; unlock errors are
					// only printed.
					if (mUpdateScreenLock != null) {
						mUpdateScreenLock.unlock();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else if ((previousState == 6 || previousState == 9) && nextState == 7) {
			// 9: the engine's 802 carried the failure's code ahead of this alert.
			if (currentActivity != null
					&& currentActivity instanceof BackgroundActivity) {
				Log.v(LOG_TAG,
						"BackgroundActivity for update session in progress "
								+ "removed by Application Manager.");
				BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
				backgroundActivity.remove();
				SystemClock.sleep(1000);
			}
			Log.v(LOG_TAG, "Invoking Update failed alert.");
			// The failed alert ID is persisted before the dialog so that setCurrentActivity(null)
			// can find and remove it later; the failure is stored as package status 2.
			BackgroundActivity.persistUserResponseUpdateAlertID(103);
			showBlurActivity(103);
			try {
				mPkgInfo = new PkgInfo();
				mPkgInfo.setPackageInfo(null,
						2, new Date(
								System.currentTimeMillis()),
						activeSessionInfo.getErrorCode(),
						activeSessionInfo.getDescription(),
						activeSessionInfo.getPkgSize());
				PersistentStore.add(PkgInfo.serialVersionUID,
						mPkgInfo);
			} catch (ApplicationException appException) {
				Log.v(LOG_TAG, appException.toString());
			}
		} else if (previousState == 6 && nextState == 8) {
			// Success (6 to 8) shows alert 102, stores package status 1 and sets the success flag.
			if (currentActivity != null
					&& currentActivity instanceof BackgroundActivity) {
				Log.v(LOG_TAG,
						"BackgroundActivity for update session in progress "
								+ "removed by Application Manager.");
				BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
				backgroundActivity.remove();
				SystemClock.sleep(1000);
			}
			Log.v(LOG_TAG, "Invoking Update success alert.");
			BackgroundActivity.persistUserResponseUpdateAlertID(102);
			showBlurActivity(102);
			try {
				mPkgInfo = new PkgInfo();
				mPkgInfo.setPackageInfo(null,
						1, new Date(
								System.currentTimeMillis()),
						activeSessionInfo.getErrorCode(),
						activeSessionInfo.getDescription(),
						activeSessionInfo.getPkgSize());
				PersistentStore.add(PkgInfo.serialVersionUID,
						mPkgInfo);
			} catch (ApplicationException appException) {
				Log.v(LOG_TAG, appException.toString());
			}
			// With this flag set, actionSessionFinished starts a device initiated session once the
			// queue is empty.
			bCheck_UPDATE_SUCCESSED = true;
		}
	}
	
	/**
	 * Shows the same success alert as the update path but stores no package info and leaves the
	 * success flag as it is.
	 */
	public void startUpdateSuccessDlg()
	{
		if (currentActivity != null && currentActivity instanceof BackgroundActivity) {
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		Log.v(LOG_TAG, "Invoking Update success alert.");
		BackgroundActivity.persistUserResponseUpdateAlertID(102);
		showBlurActivity(102);
	}

	/*
	 * launchUpdateScreen
	 */
	private void launchUpdateScreen() {
		Log.v(LOG_TAG, "Launch update screen.");
		// The sub-action extra opens UpdateScreen in its waiting-for-confirmation mode.
		UpdateScreenLauncher.showUpdateScreen(mApplicationContext, 
		                                          "INPUT_UPDATE_SCREEN_PKG_SUB_ACTION",
		                                          "VALUE_INPUT_UPDATE_SCREEN_WAITING_FOR_CNFRM");
		computeStartTimeIfZero();
	}
	
	/* update finished */
	private void actionUpdateFinished(int nextAction, int nextState,
			int previousAction, int previousState) throws ApplicationException {
		// Any state of action 4 ends the session; the state numbers are not checked.
		Log.v(LOG_TAG, "ACTION : " + ACTIVE_SESSION_ACTION[nextAction]);
		actionSessionFinished();
	}

	/**
	 * Must be paired with releaseScreen; both use the single mScreenOn field, so a second acquire
	 * before release replaces the reference.
	 */
	private void accuireScreen() {
		mScreenOn = new ScreenOn();
		mScreenOn.accuireWithCPU(ScreenOn.DIM);
	}

	private void releaseScreen() {
		if (mScreenOn != null) {
			mScreenOn.release();
		}
		mScreenOn = null;
	}

	/**
	 * Maps an error code to a message; 404 and 402 share the verify message and any unlisted code,
	 * such as 0, gives the unknown error text.
	 */
	public String getStringForErrorCode(int code) {
		Log.v(LOG_TAG, "Error code : " + code);
		switch (code) {
		case 503:
			return getString(R.string.STR_DOWNLOAD_ERROR_503_NETWORK_ERR);
		case 406:
			return getString(R.string.STR_DOWNLOAD_ERROR_406_AUTHENTICATION_FAILED);
		case 409:
			return getString(R.string.STR_DOWNLOAD_ERROR_409_UNDEFINED_ERROR);
		case 501:
			return getString(R.string.STR_DOWNLOAD_ERROR_501_OUT_OF_MEMORY);
		case 407:
			return getString(R.string.STR_DOWNLOAD_ERROR_407_DOWNLOAD_TIMEOUT);
		case 500:
			return getString(R.string.STR_DOWNLOAD_ERROR_500_SERVER_ERROR);
		case 504:
			return getString(R.string.STR_DOWNLOAD_ERROR_504);
		case 412:
			return getString(R.string.STR_DOWNLOAD_ERROR_412_SERVER_UNAVAILABLE);
		case 404:
		case 402:
			return getString(R.string.STR_VERIFY_ERROR_402);
		case 502:
			return getString(R.string.STR_INSTALL_ERROR_502_OUT_OF_MEMORY);
		default:
			return getString(R.string.STR_UNKNOWN_ERROR);
		}
	}

	/**
	 * Null unless a confirm-download prompt is open; the confirm screen uses it to send back the
	 * user's choice.
	 */
	public ResultReceiver getConfirmDownloadResult() {
		return mConfirmDownloadResult;
	}

	/**
	 * True once actionUpdate has created the condition; it stays non-null after the wait ends.
	 */
	public boolean isDMEWaitingForUpdateConfirmation() {
        return (null != mUpdateScreenEvent);
	}

	/**
	 * Static so that call-state code can set it without the instance; phoneCallCheck and the DM
	 * session handlers read it.
	 */
	public static void setPhoneCallActive(boolean afPhoneCall) {
		fPhoneCall = afPhoneCall;
	}

	public static boolean isPhoneCallActive() {
		Log.d(LOG_TAG, "----->isPhoneCallActive::fPhoneCall value is : " + fPhoneCall);
		return fPhoneCall;
	}

	public void setDMEInitialzedFlag(boolean fDMEInitialized) {
		this.fDMEInitialized = fDMEInitialized;
	}

	public boolean isDMEInitialzed() {
		return fDMEInitialized;
	}

	/**
	 * Returns a copy, so changing it does not change the recorded session; pass the copy to
	 * updateActiveSession to apply changes.
	 */
	public ActiveSessionInfo getActiveSession() {
		return (null != activeSessionInfo) ? (ActiveSessionInfo) activeSessionInfo.clone() : null;
	}
	
	public void setFeeNoticeFlag(boolean flag)
	{
		Log.v(LOG_TAG, "set fee notice flag ");
		isFeeNoticeDisplayed = flag;
	}
	
	public boolean getFeeNoticeFlag()
	{
		return isFeeNoticeDisplayed;
	}
	
	/**
	 * Requires an active session; the value is set in memory only and saved with the next
	 * persisted update.
	 */
	public void saveNetworkInfo(int networkInfo)
	{
		activeSessionInfo.setDownloadNetwork(networkInfo);
	}
	
	public boolean isActiveSession() {
		return (activeSessionInfo != null);
	}

	/**
	 * Returns null when nothing is stored or the store throws; the remove method ignores its
	 * argument and clears the key.
	 */
	public PersistableUpdateInfo getPersistableUpdateInfo() {
		PersistableUpdateInfo thePersistableUpdateInfo = null;
		try {
			thePersistableUpdateInfo = (PersistableUpdateInfo) PersistentStore
					.get(PersistableUpdateInfo.serialVersionUID);
		} catch (ApplicationException appException) {
			thePersistableUpdateInfo = null;
			Log.v(LOG_TAG, appException.toString());
		}
		return thePersistableUpdateInfo;
	}

	public void setPersistableUpdateInfo(PersistableUpdateInfo aObj) {
		try {
			PersistentStore.add(PersistableUpdateInfo.serialVersionUID, aObj);
		} catch (ApplicationException e) {
			Log.v(LOG_TAG, e.toString());
		}
	}

	public void removePersistableUpdateInfo(PersistableUpdateInfo aObj) {
		try {
			PersistentStore.remove(PersistableUpdateInfo.serialVersionUID);
		} catch (ApplicationException e) {
			Log.v(LOG_TAG, e.toString());
		}
	}

	public UpdateManager updateManager() {
		return mUpdateMgr;
	}
	
	public DownloadManager downloadManager() {
		return mDownloadMgr;
	}

	public Deferrer deferrer() {
		return mDeferrer;
	}
	
	/*
	 * Starts a thread that stops the application after a delay when no
	 * session is active or queued and no activity is shown.
	 */
	public void checkAndTerminateApplication()
	{
		Log.v(LOG_TAG, "starting checkAndTerminateApplication");
		try 
		{
			// Each call starts its own thread that sleeps two minutes before checking, so several
			// calls give several independent checks.
			TerminateApplication mTerminateApp = new TerminateApplication();
			Thread mTerminateApplicationThread = new Thread(mTerminateApp);
			mTerminateApplicationThread.start();
		} catch (java.lang.Exception ex) 
		{
			ex.printStackTrace();
		} 
		Log.v(LOG_TAG, "exiting checkAndTerminateApplication");
	}
	
	/**
	 * Drops the active session from memory and store without starting any queued session, unlike
	 * actionSessionFinished.
	 */
	public void actionSessionAborted() {
		Log.i(LOG_TAG, "actionSessionAborted()...");
		try {
			PersistentStore.remove(ActiveSessionInfo.serialVersionUID);
			this.activeSessionInfo = null;
		} catch (java.lang.Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Ends the active session and decides what runs next: the queue head if there is one,
	 * otherwise a follow-up device session after a successful update, HFA retries, network
	 * retries, and a delayed exit check.
	 */
	public void actionSessionFinished() {
		Log.i(LOG_TAG, "actionSessionFinished()...");
        Intent intent = new Intent(mApplicationContext, ActiveCareService.class);
		try {
			PersistentStore.remove(ActiveSessionInfo.serialVersionUID);
			this.activeSessionInfo = null;
		} catch (java.lang.Exception ex) {
			ex.printStackTrace();
		}

		// With an empty queue the service gets message 1007, and the exit check starts only when
		// no BackgroundActivity is active.
		if ((sessionsQueue == null) || (sessionsQueue.size() == 0)) {
			Log.i(LOG_TAG, "(sessionsQueue is null OR " + "sessionsQueue.size() == 0)");
			Message msg = new Message();

			msg.what = 1007;
			Handler handler = ActiveCareService.getServiceHandler();
			if (handler != null) {
				handler.sendMessage(msg);
			}
			
			if(BackgroundActivity.isActive == false){
				Log.v(LOG_TAG, "call checkAndTerminateApplication() from actionSessionFinished..");
				checkAndTerminateApplication();
			}
		} 
		
		// The head is removed and the shorter queue is saved before the session starts, so a
		// restart does not repeat it.
		if (sessionsQueue != null && sessionsQueue.size() > 0) {
			Log.i(LOG_TAG, "(sessionsQueue is NOT null && "	+ "sessionsQueue.size() > 0)");
			SessionInfo nextSessionFromQueue = (SessionInfo) sessionsQueue
					.remove(0);

			try {
				Log.i(LOG_TAG, "save session queue to persistent store " +
						 "after session[0] removed from q ");
				if (PersistentStore.get(serialVersionUIDForSessionsQueue) == null) {
					PersistentStore.add(serialVersionUIDForSessionsQueue,
							sessionsQueue);
				} else {
					PersistentStore.replace(
							serialVersionUIDForSessionsQueue, sessionsQueue);
				}
				Log.i(LOG_TAG,
						"save session queue to persistent store DONE ");
			} catch (java.lang.Exception ex) {
				ex.printStackTrace();
			}

			// Types 4, 2 and 3 restart with their stored data in the "data" extra.
			if (nextSessionFromQueue.getSessionType() == 4) {
				intent.setAction("com.zenvolio.activecare.WAP_PUSH_RECEIVED");
			} else if (nextSessionFromQueue.getSessionType() == 2) {
				intent.setAction("com.zenvolio.activecare.NOTIFICATION_RECEIVED");
			} else if (nextSessionFromQueue.getSessionType() == 3) {
				intent.setAction("com.zenvolio.activecare.BOOTSTRAP_RECEIVED");
			} 
			else if (nextSessionFromQueue.getSessionType() == 6) {
				// User (6) and device (7) sessions start without data and return early; the
				// success flag is cleared inside these branches.
				Log.i(LOG_TAG, "Special case for starting UI FOTA from queue." +
						         " For DM seesion restart and network intelligence.");
				intent.setAction("com.zenvolio.activecare.USER_INITATED_FOTA");
				mApplicationContext.startService(intent);
				bCheck_UPDATE_SUCCESSED = false;
				return;
			} 
			else if (nextSessionFromQueue.getSessionType() == 7) {
				Log.i(LOG_TAG, "Special case for starting CI FOTA from queue."+ " For DM seesion restart.");
				intent.setAction("com.zenvolio.activecare.DEVICE_INITIATED_FOTA");
				mApplicationContext.startService(intent);
				bCheck_UPDATE_SUCCESSED = false;
				return;
			} 
			else {
				// Any other type starts the service with data but without an action.
				Log.i(LOG_TAG, " nextSessionFromQueue.getsessionType() : "
						+ nextSessionFromQueue.getSessionType());
			}

			Log.i(LOG_TAG, "actionSessionFinished, data for next session is="
					+ nextSessionFromQueue.getData());

			intent.putExtra("data", nextSessionFromQueue.getData());
			intent.putExtra("data_ext", true);
			mApplicationContext.startService(intent);
		} 
		else 
		{
			// There is no more sessions in the queue
			PkgInfo pkgInfo = getPackageInfo();
			// Package status 1 together with the success flag set by actionUpdate starts a device
			// initiated session.
			Log.v(LOG_TAG, "update state = "+pkgInfo.getUpdateStatus());
			if(pkgInfo.getUpdateStatus() == 1&&bCheck_UPDATE_SUCCESSED){    /* SUCCESS~! */
				Log.v(LOG_TAG, "DM-FUMO-05 start");
				intent.setAction("com.zenvolio.activecare.DEVICE_INITIATED_FOTA");
				mApplicationContext.startService(intent);
			}
			Log.v(LOG_TAG, "retryHFASessionType = "+retryHFASessionType);
			// Each HFA retry start adds one to nHFACIDCRetryCnt, which lunchHFACIDC_RetryDialog
			// logs.
			if(retryHFASessionType == 10) {
				// HFA CI-DC action
				nHFACIDCRetryCnt++;
				intent.setAction("com.zenvolio.activecare.SPRINT_CI_DC_HFA_ACTION");
				mApplicationContext.startService(intent);
			}
			else if(retryHFASessionType == 11) {
				// HFA CI-DC user action
				nHFACIDCRetryCnt++;
				intent.setAction("com.zenvolio.activecare.SPRINT_CI_DC_USER_ACTION");
				mApplicationContext.startService(intent);
			}else if(retryHFASessionType == 12) {
				// HFA CI-DC device action
				nHFACIDCRetryCnt++;
				intent.setAction("com.zenvolio.activecare.SPRINT_CI_DC_DEV_ACTION");
				mApplicationContext.startService(intent);
			}
			//End of HFA CI-DC Retry.
			
			Log.v(LOG_TAG, "retryNetworkSessionType = "+retryNetworkSessionType);
			// Network retries sleep 5 s on the calling thread before starting; case 13 picks its
			// action from ActiveCareService.isUICCUnlockSession.
			switch(retryNetworkSessionType)
			{
				case 10:
				{
					SystemClock.sleep(5000);
					intent.setAction("com.zenvolio.activecare.SPRINT_CI_DC_HFA_ACTION");
					mApplicationContext.startService(intent);
				}
				break;
				
				case 11:
				{
					SystemClock.sleep(5000);
					intent.setAction("com.zenvolio.activecare.SPRINT_CI_DC_USER_ACTION");
					mApplicationContext.startService(intent);
				}
				break;
				
				case 12:
				{
					SystemClock.sleep(5000);
					intent.setAction("com.zenvolio.activecare.SPRINT_CI_DC_DEV_ACTION");
					mApplicationContext.startService(intent);
				}
				break;
				
				case 13:
				{
					SystemClock.sleep(5000);
					if(ActiveCareService.isUICCUnlockSession)
					{
						intent.setAction("com.zenvolio.activecare.SPRINT_UICC_UNLOCK_ACTION");
						mApplicationContext.startService(intent);
					}
					else
					{
						intent.setAction("com.zenvolio.activecare.SPRINT_CI_PRL_USER_ACTION");
						mApplicationContext.startService(intent);
					}
				}
				break;
				
				case 14:
				{
					SystemClock.sleep(5000);
					intent.setAction("com.zenvolio.activecare.SPRINT_CI_PRL_DEV_ACTION");
					mApplicationContext.startService(intent);
				}
				break;
				
				default:
					break;
			}
		}
		
		// Cleared on every path that reaches the end, so a success triggers at most one follow-up
		// session.
		bCheck_UPDATE_SUCCESSED = false;
	}
	
	/**
	 * Forwards to the deferrer; aIsReboot is passed unchanged.
	 */
	public boolean isPackageExpired(boolean aIsReboot) {
	    return mDeferrer.isPackageExpired(aIsReboot);
	}
	
	/**
	 * Skipped when the deferrer was never created; defer errors are only printed.
	 */
	public void deferCleanUp() {
		if (mDeferrer != null) {
			try {
				mDeferrer.deferCleanUp();
			} catch (ACDeferException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Terminate the session on Interrupt from
	// phone call
	public void processPhoneCallInterrupt() {
		// Acts only with an active session and a DMAlertActivity in front: it ends the session and
		// broadcasts the alert removal; the final log line is printed in every case.
		Log.i(LOG_TAG, "processPhoneCallInterrupt invoked.");
		if (activeSessionInfo != null) {
			if (currentActivity != null
					&& (currentActivity instanceof DMAlertActivity)) {
				Log.i(LOG_TAG,
						"processPhoneCallInterrupt " +
						 "need to be processed.");
				// 1. Terminate the current SDM session.
				terminateSession();

				// 2. Remove alert dialog once session ended.
				removeSDMAlertActivity();
			}
		}
		Log.i(LOG_TAG,
				"processPhoneCallInterrupt NOT needed to be " +
							"processed.");
	}

	/**
	 * Applies call handling only for DM states 1..6 and only before the download starts (action
	 * below 2, including -1); the initiator chooses server, device or user handling.
	 */
	private void validateForPhoneCallDuringDMSession( int dmSessionState) {
		if (activeSessionInfo != null) {
			if ((dmSessionState < 1)
					|| (dmSessionState > 6)) {
				Log.w(LOG_TAG,"No action needed for this DM session state," +
						" given to validateForPhoneCallDuringDMSession.");
			} else {
				// Proceed further.
				int activeSessionAction = activeSessionInfo.getAction();
				int activeSessionInitiator = activeSessionInfo.getSessionInitiator();

				Log.i(LOG_TAG, "validateForPhoneCallDuringDMSession, ActiveSessionInfo \n[activeSessionAction : "
						+ activeSessionAction
						+ "]\n[activeSessionInitiator : "
						+ activeSessionInitiator + "]");
				if (activeSessionAction < 2) {
					switch (activeSessionInitiator) {
					case 1:
						Log.i(LOG_TAG,
								"When validateForPhoneCallDuringDMSession " +
								"is called,switch for DM_SESSION_INITIATOR_SERVER");
						doDMSessionCaseForServer(dmSessionState);
						break;

					case 2:
						Log.i(LOG_TAG,
								"When validateForPhoneCallDuringDMSession " +
								"is called,switch for DM_SESSION_INITIATOR_DEVICE");
						doDMSessionCaseForDevice(dmSessionState);
						break;

					case 3:
						Log.i(LOG_TAG,
								"When validateForPhoneCallDuringDMSession " +
								"is called,switch for DM_SESSION_INITIATOR_USER");
						doDMSessionCaseForUser(dmSessionState);
						break;
					default:
						Log.w(LOG_TAG,
								"When validateForPhoneCallDuringDMSession " +
								"is called, activeSessionInitiator is not " +
								"correct.");
					}
				}
			}
		}
	}

	// For locking the phonecall mutex..
	private void acquirePhoneCallMutex() {
		// Takes the only token and blocks while someone else holds it; the assertion expects this
		// instance to hold no token yet.
		Log.v(LOG_TAG, "acquirePhoneCallMutex() invoked.");
		try {
			phoneCallMutexCount++;
			Log.i(LOG_TAG,
					"acquirePhoneCallMutex, phoneCallMutexCount : "
							+ phoneCallMutexCount);
			Log.i(LOG_TAG,
					"possessPhoneCallMutex,Size of BlockingQueue: "
							+ mBlockingQueue.size() + "gonna acquire");

			assert (null == mInterruptHandlingInfo);
			// take() is the blocking point; an interrupt leaves mInterruptHandlingInfo null and
			// only logs.
			mInterruptHandlingInfo = mBlockingQueue.take();
			Log.i(LOG_TAG,
					"mBlockingQueue.take(): mInterruptHandlingInfo is : "
							+ mInterruptHandlingInfo);
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, e.toString());
			e.printStackTrace();
		}
	}

	// For releasing the phonecall mutex..
	private void releasePhoneCallMutex() {
		// Puts the token back only when the queue is empty and this instance holds it, so extra
		// release calls do nothing.
		Log.v(LOG_TAG, "releasePhoneCallMutex() invoked.");
		phoneCallMutexCount--;
		Log.i(LOG_TAG,
				"releasePhoneCallMutex, phoneCallMutexCount : "
						+ phoneCallMutexCount);
		assert (null != mBlockingQueue);
		// Example: server session state 2 takes the token, state 3 puts it back and clears the
		// field, and state 6 then finds no token held and puts nothing.
		if ((0 == mBlockingQueue.size())
				&& (null != mInterruptHandlingInfo)) {
			Log.i(LOG_TAG,
					"releasePhoneCallMutex,Put "
							+ "back the mInterruptHandlingInfo into queue.");
			try {
				mBlockingQueue.put(mInterruptHandlingInfo);
				mInterruptHandlingInfo = null;
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, e.toString());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends a broadcast that DMAlertActivity is expected to receive and close itself on.
	 */
	private void removeSDMAlertActivity() {
		Log.d(LOG_TAG, "Sending intent to SDM alertacitivity. "
				+ "It should get removed for phone call interrupt.");
		Intent intent = new Intent(
				"com.zenvolio.activecare.REMOVE_DMALERT_ACTIVITY");
		sendBroadcast(intent);
	}

	/**
	 * Server sessions hold the call token from start (2) until the first message is sent (3) and
	 * check for a call at each later message step.
	 */
	private void doDMSessionCaseForServer(int dmSessionState) {
		switch (dmSessionState) {
		case 2:
			Log.v(LOG_TAG,
					"doDMSessionCaseForServer invoked with dmSessionState : STARTED.");
			acquirePhoneCallMutex();
			break;
		// After the first message the token goes back, and a call in progress ends the session and
		// closes the alert.
		case 3:
			Log.v(LOG_TAG,
					"doDMSessionCaseForServer invoked with dmSessionState : IO_SENT1.");
			releasePhoneCallMutex();
			if (fPhoneCall) {
				terminateSession();
				removeSDMAlertActivity();
			}
			break;
		case 4:

		case 5:
			Log.v(LOG_TAG,
					"doDMSessionCaseForServer invoked with dmSessionState : IO_SENTn or IO_RECEIVED.");
			if (fPhoneCall) {
				terminateSession();
				removeSDMAlertActivity();
			}
			break;
		// Completion releases the token in case state 3 was never reported.
		case 6:
			Log.v(LOG_TAG,
					"doDMSessionCaseForServer invoked with dmSessionState : COMPLETED.");
			releasePhoneCallMutex();
			break;
		}
	}

	/**
	 * During DM states 2..5 a phone call closes MainScreen, waits for the token to be free, then
	 * either ends the session or queues a restart of the user session.
	 */
	private void doDMSessionCaseForUser(int dmSessionState) {
		Log.v(LOG_TAG, "doDMSessionCaseForUser() invoked.");
		switch (dmSessionState) {
		case 2:
		case 3:
		case 4:
		case 5:

			// A phone call interrupts the session: remove the MainScreen
			// and terminate or restart the session.
			if (fPhoneCall) {
				if (currentActivity != null
						&& currentActivity instanceof MainScreen) {
					MainScreen mainScreen = (MainScreen) currentActivity;
					Log.v(LOG_TAG,
							"Application manager removes "
									+ "main screen for DM session interrupt.");
					mainScreen.remove();
				}

				// Taking and returning the token right away makes this thread wait until any other
				// holder is done.
				acquirePhoneCallMutex();
				releasePhoneCallMutex();

				// A false flag means the user opened the app during the wait; the session is ended
				// and the flag goes back to true.
				if (fRestartFOTA == false) {
					Log.v(LOG_TAG,
							"User invoked the application "
									+ "when waiting for 1 minute timer."
									+ "Terminate session.");
					fRestartFOTA = true;
					terminateSession();
				} else {
					// Queues a user initiated session (type 6, initiator 3) at the front and ends
					// the current one.
					restartFOTA(AFTER_PHONE_CALL_INTTERUPT,
							6,
							3);
				}
			}
			break;

		case 6:
			releasePhoneCallMutex();
			break;

		default:
		}
	}

	/*
	 * Sets the flag that decides whether the FOTA session is restarted after
	 * a phone call interrupt.
	 */
	public void setFlagRestartFOTA(boolean flag) {
		Log.i(LOG_TAG, "setFlagRestartFOTA invoked with :" + flag);
		fRestartFOTA = flag;

	}

	/*
	 * Returns the flag that decides whether the FOTA session is restarted
	 * after a phone call interrupt.
	 */
	public boolean getFlagRestartFOTA() {
		return fRestartFOTA;
	}

	/**
	 * Puts a new session at the queue head and starts it on boot or ends the current session after
	 * a call. An active session is required; store errors and other exceptions are only logged.
	 */
	public void restartFOTA(int whenToRestart, int sessionType,
			int sessionInitiator) {
		Log.i(LOG_TAG,
				"Restart FOTA because of DM session interrupt.");
		Log.i(LOG_TAG,
				"Restart FOTA SessionInfo, SessionType :"
								+ sessionType + "SessionInitiator :"
								+ sessionInitiator);

		Log.v(LOG_TAG, "restartFOTA,SessionInitiator :" + sessionInitiator
				+ "SessionType : " + sessionType);

		SessionInfo sessionInfo = new SessionInfo();
		try {
			// Server initiated sessions keep the active session's data and type; others get the
			// given type without data.
			if (activeSessionInfo.getSessionInitiator() == 1) {
				Log.v(LOG_TAG, "restartFOTA,SessionData :" + activeSessionInfo.getData());
				sessionInfo.setSessionInfo(activeSessionInfo.getData(), activeSessionInfo.getSessionType(),
						-1,
						sessionInitiator);
			} else {
				sessionInfo.setSessionInfo(null, sessionType,
						-1, sessionInitiator);
			}

			if (sessionsQueue == null) {
				Log.v(LOG_TAG, "restartFOTA,sessionsQueue == null");
				sessionsQueue = new Vector<SessionInfo>();
			}
			// Inserting at index 0 lets the restart run before sessions that were already queued.
			sessionsQueue.insertElementAt(sessionInfo, 0);

			Log.i(LOG_TAG, "save session queue to persistent store...");
			if (PersistentStore.get(serialVersionUIDForSessionsQueue) == null) {
				PersistentStore.add(serialVersionUIDForSessionsQueue,
						sessionsQueue);
			} else {
				PersistentStore
						.replace(serialVersionUIDForSessionsQueue, sessionsQueue);
			}
			Log.i(LOG_TAG, "restartUIFOTA,save session queue DONE");
		} catch (Exception e) {
			Log.e(LOG_TAG,
					"Exception from addSession." + e.toString());
		}

		// On boot it checks for a data network (with Wi-Fi flag and a 180 value) and then finishes
		// the session, which pops and starts the head.
		if (ON_BOOT_ACTION == whenToRestart) {
			NetworkStat.isDataNetworkAvail(getContext(), // context
					true, // wifiFlag
					180L); // connectCheckingTimer
			actionSessionFinished();
		} else if (AFTER_PHONE_CALL_INTTERUPT == whenToRestart) {
			// After a call only the end of the session is requested; the queued head starts at the
			// next actionSessionFinished.
			terminateSession();
		}
	}

	/**
	 * Device sessions interrupted by a call in DM states 2..5 wait for the token and are always
	 * re-queued as type 7, initiator 2; there is no flag check as in the user case.
	 */
	private void doDMSessionCaseForDevice(int dmSessionState) {
		switch (dmSessionState) {
		case 2:
		case 3:
		case 4:
		case 5:
			if (fPhoneCall) {
				acquirePhoneCallMutex();
				releasePhoneCallMutex();
				restartFOTA(AFTER_PHONE_CALL_INTTERUPT,
						7,
						2);
			}
			break;

		case 6:
			releasePhoneCallMutex();
			break;
		}
	}

	/**
	 * Asks the service to end the session with message 2; does nothing when the service handler is
	 * null.
	 */
	private void terminateSession() {
		Log.v(LOG_TAG,	"Terminate ongoing session, for interrupt during DM session.");

		Message msg = new Message();
		msg.what = 2;
		Handler handler = ActiveCareService.getServiceHandler();
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * Checks whether an interrupted DM session has to be recovered. Without
	 * an active session, the active session is set up from the persisted
	 * recovery information.
	 */
	public boolean isItDMSessionRecovery() {
		// Example: a user session (initiator 3) at action 1 with DM state 3 returns true; the same
		// session at action 2 returns false. Without an active session a saved record becomes the
		// active session and true is returned.
		Log.i(LOG_TAG,	"isItDMSessionRecovery, Invoked.?");
		boolean isRecovery = false;
		if (activeSessionInfo == null) {
			Log.v(LOG_TAG, "activeSessionInfo == null");

			// 1. DM recovery check.
			SessionInfo persistSessionInfoForDMSessionRecovery = (SessionInfo) getSessionInfoForDMSessionRecovery();
			if (persistSessionInfoForDMSessionRecovery != null) {
				// 2. Map the intent string to session type
				// being used in Active Care UI.
				int sessionType = 0;
				boolean bDEVFumo = false;
				// An action matching none of the strings leaves sessionType 0; type 15 also marks
				// the record to be kept.
				if (persistSessionInfoForDMSessionRecovery.getIntentActionForStartingSession()
						.equals("com.zenvolio.activecare.WAP_PUSH_RECEIVED")) {
					sessionType = 4;
				} else if (persistSessionInfoForDMSessionRecovery.getIntentActionForStartingSession()
						.equals("com.zenvolio.activecare.USER_INITATED_FOTA")) {
					sessionType = 6;
				} else if (persistSessionInfoForDMSessionRecovery.getIntentActionForStartingSession()
						.equals("com.zenvolio.activecare.DEVICE_INITIATED_FOTA")) {
					sessionType = 7;
				} else if (persistSessionInfoForDMSessionRecovery.getIntentActionForStartingSession()
						.equals("com.zenvolio.activecare.NOTIFICATION_RECEIVED")) {
					sessionType = 2;
				} else if (persistSessionInfoForDMSessionRecovery.getIntentActionForStartingSession()
						.equals("com.zenvolio.activecare.BOOTSTRAP_RECEIVED")) {
					sessionType = 3;
				} else if (persistSessionInfoForDMSessionRecovery.getIntentActionForStartingSession()
						.equals("com.zenvolio.activecare.SPRINT_CI_FUMO_DEV_ACTION")) {
					sessionType = 15;
					bDEVFumo = true;
				}

				// 3. Setup the session data.
				activeSessionInfo = new ActiveSessionInfo();
				// Setup errors are only logged, and true is still returned with the new object in
				// place.
				try {
					activeSessionInfo.setActiveSessionInfo(
							persistSessionInfoForDMSessionRecovery.getData(),
							sessionType,
							0,
							-1,
							persistSessionInfoForDMSessionRecovery
									.getSessionInitiator()
					);
				
				} catch (Exception e) {
					Log.w(LOG_TAG,	"isItDMSessionRecovery, " + e.toString());
				}

				// 4. Clean up the session data.
				if (!bDEVFumo) {
					// Records are removed once used, except device FUMO records (type 15), which
					// stay stored.
					removeSessionInfoForDMSessionRecovery();
				}

				return true;
			}
		} else if (activeSessionInfo != null) {
			int dmSessionState = activeSessionInfo.getDMSessionState();
			int activeSessionInitiator = activeSessionInfo.getSessionInitiator();
			int activeSessionAction = activeSessionInfo.getAction();
			
			Log.i(LOG_TAG, "activeSessionInitiator = " + activeSessionInitiator);
			
			// With an active session the record is also removed, except device FUMO records.
			SessionInfo persistSessionInfoForDMSessionRecovery = (SessionInfo) getSessionInfoForDMSessionRecovery();
			if (persistSessionInfoForDMSessionRecovery != null) {
				// The recovery data of a device FUMO session is kept.
				if(false == persistSessionInfoForDMSessionRecovery.getIntentActionForStartingSession().equals(
						"com.zenvolio.activecare.SPRINT_CI_FUMO_DEV_ACTION")) 
				{
					removeSessionInfoForDMSessionRecovery();
				}
			}
			
			// Server initiated (SDM or NI) session.
			if (activeSessionAction == -1
					&& (dmSessionState >= 1)
					&& (dmSessionState <= 5)
					&& (activeSessionInitiator == 1)) {
				// Server and device sessions count as interrupted only before any action (-1) and
				// in DM states 1..5.
				Log.i(LOG_TAG, "isItDMSessionRecovery, true for SDM or NI request.");
				return true;
			}
			// User initiated session.
			else if (((activeSessionAction == 1) || (activeSessionAction == -1))
					&& (dmSessionState >= 1)
					&& (dmSessionState <= 5)
					&& (activeSessionInitiator == 3)) {
				Log.i(LOG_TAG, "isItDMSessionRecovery, true for UI FOTA.");
				return true;
			} else if (activeSessionAction == -1
					&& (dmSessionState >= 1)
					&& (dmSessionState <= 5)
					&& (activeSessionInitiator == 2)) {
				Log.i(LOG_TAG, "isItDMSessionRecovery, true for CI FOTA.");
				return true;
			} else if (activeSessionInfo == null
					&& getSessionInfoForDMSessionRecovery() == null) {
				Log.w(LOG_TAG, "isItDMSessionRecovery, NO.");
				return isRecovery;
			} else {
				Log.w(LOG_TAG, "isItDMSessionRecovery, Which case?");
				return isRecovery;
			}
		} else {
			Log.i(LOG_TAG, "isItDMSessionRecovery, activeSessionInfo is NULL.");
		}

		Log.i(LOG_TAG, "isItDMSessionRecovery, return false.");
		return isRecovery;
	}

	/** Saves the information of a received session, so that the session
	 * can be recovered later. 
	 */
	public void persistSessionInfoForDMSessionRecovery(int sessionInitiator, Intent wapPushReceiverIntent) {
		// Saves enough of an incoming session to restart it after the process dies: WAP push
		// payload for server sessions, or just the start action for device and user sessions.
		// Anything else, or an unusable push, stores nothing.
		Log.v(LOG_TAG,
					"persistSessionInfoForDMSessionRecovery invoked.");
		SessionInfo persistSessionInfoForDMSessionRecovery;
		// Server sessions need a WAP push intent with data and the standard push action; otherwise
		// the method returns without saving.
		if (sessionInitiator == 1) { // This case of DM_SESSION_INITIATOR_SERVER comes for
				// both SDM and NI
			Log.v(LOG_TAG,
					"persistSessionInfoForDMSessionRecovery, DM_SESSION_INITIATOR_SERVER.");
			if (wapPushReceiverIntent == null) {
				Log.w(LOG_TAG,
						"persistSessionInfoForDMSessionRecovery, wapPushReceiverIntent is NULL.");
				return;
			}

			String wapPushMessageAction = null;
			
			// Fetch the received push data.
			byte[] wapPushMessageData = wapPushReceiverIntent.getByteArrayExtra("data");
			// Data and header are raw byte arrays from the intent extras; the MIME type selects
			// the replay action below.
			wapPushMessageAction = wapPushReceiverIntent.getAction();
			String wapPushMessageMimeType = wapPushReceiverIntent.getType();
			byte[] wapPushMessageHeader = wapPushReceiverIntent.getByteArrayExtra("header");

			if (wapPushMessageData == null || wapPushMessageAction == null) {
				Log.w(LOG_TAG,
						"persistSessionInfoForDMSessionRecovery, wapPushMessageData == null "
								+ "|| wapPushMessageAction == null.");
				return;
			}

			if (!wapPushMessageAction.equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
				Log.w(LOG_TAG,
						"persistSessionInfoForDMSessionRecovery, "
								+ "wapPushMessageAction is WRONG action :."
								+ wapPushMessageAction);
				return;
			}

			// Notification MIME types replay as notifications; the connectivity and DM wbxml types
			// replay as bootstrap.
			if ("application/vnd.syncml.notification".equals(wapPushMessageMimeType)
					|| "x-application/vnd.zenvolio.notification".equals(wapPushMessageMimeType)) {
				wapPushMessageAction = "com.zenvolio.activecare.NOTIFICATION_RECEIVED";
			} else if ("application/vnd.wap.connectivity-wbxml".equals(wapPushMessageMimeType)
					|| "application/vnd.syncml.dm+wbxml".equals(wapPushMessageMimeType)
					|| "x-application/vnd.zenvolio.dm+wbxml".equals(wapPushMessageMimeType)) {
				wapPushMessageAction = "com.zenvolio.activecare.BOOTSTRAP_RECEIVED";

				// Bootstrap messages failing WAPPushParser's integrity check are dropped and
				// nothing is saved.
				WAPPushParser wapMsg = new WAPPushParser(mApplicationContext,
						wapPushMessageHeader, wapPushMessageData);
				if (!wapMsg.isIntegrity()) {
					Log.w(LOG_TAG,
							"persistSessionInfoForDMSessionRecovery, "
									+ "Bad bootstrap message, ignore.");
					return;
				}
			} else {
				Log.e(LOG_TAG,
						"persistSessionInfoForDMSessionRecovery,"
								+ "WAP push of unknown MIME type");
				// Unknown MIME types are kept and replayed as a general WAP push.
				wapPushMessageAction = "com.zenvolio.activecare.WAP_PUSH_RECEIVED";
			}
			
			//Add the data to SessionInfo.
			persistSessionInfoForDMSessionRecovery = new SessionInfo();
			persistSessionInfoForDMSessionRecovery.setSessionInfo(
					wapPushMessageData,
					1,
					wapPushMessageAction,	//This action is further set according to mime type.
					wapPushMessageHeader,
					wapPushMessageMimeType);
		} else if (sessionInitiator == 2) {
			// Device and user sessions store no data, only the action that starts them again.
			Log.v(LOG_TAG,
						"persistSessionInfoForDMSessionRecovery, DM_SESSION_INITIATOR_DEVICE.");
			
			//Add the data to SessionInfo.
			persistSessionInfoForDMSessionRecovery = new SessionInfo();
			persistSessionInfoForDMSessionRecovery.setSessionInfo(
					null,
					2,
					"com.zenvolio.activecare.DEVICE_INITIATED_FOTA",
					null,
					null);
		} else if (sessionInitiator == 3) {
			Log.v(LOG_TAG,
						"persistSessionInfoForDMSessionRecovery, DM_SESSION_INITIATOR_USER.");
			
			//Add the data to SessionInfo.
			persistSessionInfoForDMSessionRecovery = new SessionInfo();
			persistSessionInfoForDMSessionRecovery.setSessionInfo(
					null, 
					3,
					"com.zenvolio.activecare.USER_INITATED_FOTA",
					null,
					null);
		} else {
			// Any other initiator value stores nothing.
			Log.w(LOG_TAG,
					"persistSessionInfoForDMSessionRecovery, which session initiator ?.");
			return;
		}

		// Save the session information for later recovery.
		try {
			// Add on first save, replace afterwards, so only the latest session's record is kept.
			if (PersistentStore
					.get(serialVersionUIDForSessionInfoForDMSessionRecovery) == null) {
				PersistentStore.add(
						serialVersionUIDForSessionInfoForDMSessionRecovery,
						persistSessionInfoForDMSessionRecovery);
			} else {
				PersistentStore
						.replace(
								serialVersionUIDForSessionInfoForDMSessionRecovery,
								persistSessionInfoForDMSessionRecovery);
			}
			Log.v(LOG_TAG, "persistSessionInfoForDMSessionRecovery, session data saved.");
		} catch (Exception e) {
			Log.w(LOG_TAG,
					"persistSessionInfoForDMSessionRecovery, " +
					"persist failed."	+ e.toString());
		}
	}

	/** This will help to remove the session information from the
	 *  persistent storage once recovery is done or when the session is 
	 *  already completed. 
	 */
	public void removeSessionInfoForDMSessionRecovery() {
		// Remove errors are only logged, so callers go on even if the record remains.
		Log.v(LOG_TAG,
				"removeSessionInfoForDMSessionRecovery, Invoked.");
		try {
			PersistentStore
					.remove(serialVersionUIDForSessionInfoForDMSessionRecovery);
		} catch (Exception e) {
			Log.w(LOG_TAG, "removeSessionInfoForDMSessionRecovery, remove failed."
									+ e.toString());
		}
	}

	/**
	 * Returns null when nothing is stored or the read fails.
	 */
	public Object getSessionInfoForDMSessionRecovery() {
		Log.v(LOG_TAG,
				"getSessionInfoForDMSessionRecovery, Invoked.");
		Object persistSessionInfoForDMSessionRecovery = null;
		try {
			persistSessionInfoForDMSessionRecovery = PersistentStore
					.get(serialVersionUIDForSessionInfoForDMSessionRecovery);
		} catch (Exception e) {
			Log.w(LOG_TAG, "getSessionInfoForDMSessionRecovery, remove failed."
									+ e.toString());
		}
		return persistSessionInfoForDMSessionRecovery;
	}

	/**
	 * Exit check run on its own thread by checkAndTerminateApplication.
	 */
	private class TerminateApplication implements Runnable 
	{
		@Override
		public void run()
		{
			Thread currentThread = Thread.currentThread();
			AppUncaughtExceptionHandler appUncaughtExceptionHandler = new AppUncaughtExceptionHandler();
			// The handler is set on this thread only and covers exceptions thrown after the sleep.
			currentThread.setUncaughtExceptionHandler(appUncaughtExceptionHandler);
			
			try
			{
				// An interrupted sleep is printed and the checks run at once.
				Thread.sleep( 2 * 60 * 1000 );//2 minutes
			}catch(java.lang.Exception ex)
			{
				ex.printStackTrace();
			}
			// Exit is skipped while a check-in task runs or the hidden menu is active.
			if( ClientInitiatedCheckIn.isCICTaskInProgress() )
			{
				Log.v(LOG_TAG, "CIC in progress, not to terminate app..");
			} 
			else if( HiddenMenu.isHiddenMenuActive() ) {
				Log.v(LOG_TAG, "HiddenMenu is active, not to terminate app...");
			} 
			else if(	activeSessionInfo == null && 
						(sessionsQueue == null || sessionsQueue.size() <= 0 ) && 
						getCurrentActivity() == null 
					)
			{
				// With no active session, no queued session and no tracked activity, the engine
				// gets event 2 and exits, the service stops and the process ends.
				DMENativeInterface.postEvent(2, null);
				DMENativeInterface.exitEngine();
				mApplicationContext.stopService(new Intent(mApplicationContext,ActiveCareService.class));
				Log.v(LOG_TAG, "no more active session and session queue is empty, stop application...");
				System.runFinalization();
				System.exit(0);
			}
		}
	} // end of class Terminate Application

	/**
	 * Runnable posted on the main thread by confirmDownload: it opens ConfirmDownloadScreen, or a
	 * notification leading to it, and sends the user's result code back to the waiting engine
	 * thread.
	 */
	private class ConfirmDownloadHandler implements Runnable {
		private NotificationDuration mNotificationDuration = null;
		private CustomizedNotification mCustomizedNotification = null;
		private final SynchronousQueue<Integer> que;

		ConfirmDownloadHandler(SynchronousQueue<Integer> syncQue) {
			que = syncQue;
		}

		/**
		 * Seconds are converted to milliseconds; a tick removes the notification once the confirm
		 * screen is tracked, otherwise it refreshes it.
		 */
		private class NotificationDuration extends CountDownTimer {
			public NotificationDuration(long millisInFuture,
					long countDownInterval) {
				super(millisInFuture * 1000, countDownInterval * 1000);
			}
			@Override
			public void onFinish() {
				stop();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (null != mCustomizedNotification) {
					Activity act = getCurrentActivity();
					if (act instanceof ConfirmDownloadScreen) {
						mCustomizedNotification.remove();
						mCustomizedNotification = null;
					} else {
						accuireScreen();
						mCustomizedNotification.update(null, null);
						releaseScreen();
					}
				}
			}
		}

		public void run() {
			Intent confirmDownloadIntent = new Intent(
					mApplicationContext, ConfirmDownloadScreen.class);
			confirmDownloadIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The receiver is bound to appHandler, so onReceiveResult runs on the main thread; it
			// offers the code to the queue and then tears down the prompt.
			mConfirmDownloadResult = new ResultReceiver(appHandler) {
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					super.onReceiveResult(resultCode, resultData);
					try {
						// offer does not block; it delivers only while confirmDownload waits in
						// take.
						que.offer(resultCode);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stop();
				}
			};
			confirmDownloadIntent
					.putExtra("com.zenvolio.activecare.ResultReceiver",
							mConfirmDownloadResult);

			try {
				// 1. Check if confirm download for update session is in
				// progress.
				Activity currentActivity = getCurrentActivity();
				// A result dialog from an earlier update is closed first and the thread pauses 1
				// s.
				if (currentActivity != null
						&& (currentActivity instanceof BackgroundActivity)) {
					Log.v(LOG_TAG,
							"Removing background activity active update result dialog.");
					BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
					// BackgroundActivity in progress need to be removed.
					backgroundActivity.removeUpdateResultDialog();
					SystemClock.sleep(1000);
				}
				// The bitwise or evaluates both checks; on the home screen or our own screen the
				// prompt opens directly, otherwise a notification carries the same intent.
				if (ForegroundScreen
						.isHomeScreen(mApplicationContext)
						| ForegroundScreen
								.isApplicationScreenInFront(mApplicationContext)) {
					mApplicationContext.startActivity(confirmDownloadIntent);
				} else {
					mCustomizedNotification = new CustomizedNotification();
					accuireScreen();
					int flashLightcolor = mApplicationContext.getResources().getColor(R.color.Red1);
					// A null or empty description becomes a single space before it is passed to
					// create.
					String desc = activeSessionInfo.getDescription();
					if (null == desc || 0 == desc.length())
						desc = " ";
					mCustomizedNotification.create(flashLightcolor,
							R.drawable.icon,getString(R.string.STR_NEW_SOFTWARE_AVAILABLE), 
							getString(R.string.STR_MAIN_SCREEN_TITLE), 
							desc,1,
							confirmDownloadIntent, 1);
					releaseScreen();
				}
			} catch (ApplicationException e) {
				Log.e(LOG_TAG, e.toString());
			}

		}

		/**
		 * Removes the timer, notification and result receiver, then finishes the confirm screen if
		 * it is still open; repeated calls do nothing.
		 */
		private void stop() {
			if (null != mNotificationDuration) {
				mNotificationDuration.cancel();
				mNotificationDuration = null;
			}
			if (null != mCustomizedNotification) {
				mCustomizedNotification.remove();
				mCustomizedNotification = null;
			}
			if (null != mConfirmDownloadResult) {
				mConfirmDownloadResult = null;
			}
			Activity act = getCurrentActivity();
			if (act instanceof ConfirmDownloadScreen) {
				if (false == act.isFinishing()) {
					act.finish();
				}
			}

		}
	}//end of class ConfirmDownloadHandler

	/**
	 * Wakes the thread waiting in phoneCallCheck when the call state becomes idle, but only while
	 * the phone call flag is still set.
	 */
	private class AppMgrPhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			// Uses mPhoneCall and mPhoneCallEvent from phoneCallCheck; they are non-null only
			// while that method waits.
			if ((state == TelephonyManager.CALL_STATE_IDLE) && (isPhoneCallActive())) {
				try {
					mPhoneCall.lock();
					mPhoneCallEvent.signalAll();
				} finally {
					mPhoneCall.unlock();
				}
			}
		}
	}//end of class AppMgrPhoneStateListener

	/**
	 * Puts a one-byte token into ConfirmDownloadScreen's flow queue; errors are only logged.
	 */
	public void addTokenToSyncQue() {
		byte[] token = {0};
		try {
			ConfirmDownloadScreen.getUIFlowQue().put(token);
		} catch (Exception e) {
			Log.v(LOG_TAG, "put to flow sync que exception:" + e.toString());
		}
	}
	
	/**
	 * Blocks until the single permit is free; an interrupt is logged and the method returns
	 * without the permit.
	 */
	public void acquireUIFlowSemaphore() {
		try {
			semaphore.acquire();
		} catch (Exception ex) {
			Log.w(LOG_TAG, "Exception happened when acquring semaphore...");
		}
	}
	
	/**
	 * Gives back a permit; pair it with acquireUIFlowSemaphore.
	 */
	public void releaseUIFlowSemaphore() {
		semaphore.release();		
	}

	/**
	 *  Starts the HFA blur activity.
	 */
	public void lunchHFAStartDialog(int type) {
	    
		// Any BackgroundActivity is removed first so that the new dialog replaces it; this method
		// pauses 2 s after removal, the similar methods below 1 s.
		Log.i(LOG_TAG, "lunchHFAStartDialog type = " + type);
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(2000);
		}
		
		// Types 10 and 12 show 113, 11 shows 128, 14 shows 114, and 13 shows 133 or 129 depending
		// on isUICCUnlockSession; other types show nothing.
		if(type == 10
			|| type == 12)
		{
			showBlurActivity(113);
		}
		else if(type == 11)
		{
			showBlurActivity(128);
		}
		else if(type == 14)
		{
			showBlurActivity(114);
		}
		else if(type == 13)
		{
			if(ActiveCareService.isUICCUnlockSession)
			{
				showBlurActivity(133);
			}
			else
			{
				showBlurActivity(129);
			}
			
		}		
	}
	
	public void lunchHFASuccessDialog(int type) {
		Log.i(LOG_TAG, "lunchHFASuccessDialog type = " + type);
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		
		// Types 10 and 12 show 115, 11 shows 118, 14 shows 116, 13 shows 119; other types show
		// nothing.
		if(type == 10
			|| type == 12)
		{
			showBlurActivity(115);
		}
		else if(type == 11)
		{
			showBlurActivity(118);
		}
		else if(type == 14)
		{
			showBlurActivity(116);
		}
		else if(type == 13)
		{
			showBlurActivity(119);
		}		
	}
	
	public void lunchUICCLockStateDialog(int uiccLocktype) {
		
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		
		// Lock types 0, 1 and 2 show dialogs 134, 135 and 136; other values show nothing.
		if(uiccLocktype == 0)
		{
			showBlurActivity(134);
		}
		else if(uiccLocktype == 1)
		{
			showBlurActivity(135);
		}
		else if(uiccLocktype == 2)
		{
			showBlurActivity(136);
		}
	}
		
	public void lunchHFACIDCFailDialog(int errorCode) {
		Log.i(LOG_TAG, "lunchHFACIDCFailDialog");
		if (currentActivity != null
				&& (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		// Builds the intent here instead of using showBlurActivity because the dialog also needs
		// the ERROR_CODE extra.
		Intent launchErrorAlert = new Intent(mApplicationContext,BackgroundActivity.class);
		launchErrorAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchErrorAlert.putExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY",
				122);
		launchErrorAlert.putExtra("ERROR_CODE", errorCode);
		Log.v(LOG_TAG,
				"showBlurActivity BEGIN START "	+ "BackgroundActivity class ,dialogID:" + 122);
		mApplicationContext.startActivity(launchErrorAlert);		
	}
	
	public void lunchHFAPrlFailDialog(int type, int errorCode) {
		Log.i(LOG_TAG, "lunchHFAPrlFailDialog");
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		// Dialog 0 means no match: type 13 picks 137 or 120 by isUICCUnlockSession, type 14 picks
		// 117, and other types start nothing.
		int dialogID = 0;
		if(type == 13) {
    		if(ActiveCareService.isUICCUnlockSession)
    		{
    			dialogID = 137;
    		}
    		else
    		{
        		dialogID = 120;
    		}
			
		} else if (type == 14) {
			dialogID = 117;
		}
		if(dialogID != 0)
		{
			Intent launchErrorAlert = new Intent(mApplicationContext,BackgroundActivity.class);
			launchErrorAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
			launchErrorAlert.putExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", dialogID);
			launchErrorAlert.putExtra(
					"ERROR_CODE", errorCode);
			mApplicationContext.startActivity(launchErrorAlert);		
		}
	}
	
	public void lunchHFACIDC_RetryDialog() {
		
		Log.i(LOG_TAG, "lunchHFACIDC_RetryDialog , nHFACIDCRetryCnt="
				+ nHFACIDCRetryCnt);
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		// Always shows dialog 121 whatever the retry count.
		showBlurActivity(121);
	}
	

	//For NI-NoProfile Blur Activity
	public void lunchNIStartDialog() 
	{
		Log.i(LOG_TAG, "lunchNIStartDialog");
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		// Shows dialog 125 after removing any BackgroundActivity.
		showBlurActivity(125);
	}
	
	public void lunchNINoProfileDialog() 
	{
		Log.i(LOG_TAG, "lunchNINoProfileDialog");
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		// Shows dialog 126 after removing any BackgroundActivity.
		showBlurActivity(126);
	}
	
	public void lunchInformationDialog(String strText) 
	{
		Log.i(LOG_TAG, "lunchInformationDialog");
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		
		Intent launchErrorAlert = new Intent(mApplicationContext,BackgroundActivity.class);
		launchErrorAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Dialog 127 gets the caller's text in the information_text extra.
		launchErrorAlert.putExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", 127);
		launchErrorAlert.putExtra("information_text", strText);
		mApplicationContext.startActivity(launchErrorAlert);	
	}

	public void launchNoPRLUpdateDialog(int type)
	{
		Log.i(LOG_TAG, "launchNoPRLUpdateDialog, type is HFA CIPRL?" + (type == 14));
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		
		// Type 14 shows 130 and 13 shows 131; other types show nothing.
		if(type == 14)
		{
			showBlurActivity(130);
		}
		else if(type == 13)
		{
			showBlurActivity(131);
		}
	}
	
	public static void removeBackgroudDialog()
	{
		// Static, since it uses only the static currentActivity and can be called without the
		// instance.
		Log.i(LOG_TAG, "removeBackgroudDialog");
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
	}
	
    /**
     * Sets action and state directly, with no validation, persistence or UI handling, unlike
     * updateActiveSession; an active session is required.
     */
    public void RestSessionState(int action , int state){
    	activeSessionInfo.setAction(action);
    	activeSessionInfo.setState(state);
    }
    
    public void lunchFumoDownloadDialog()
    {
    	Log.i(LOG_TAG, "lunchFumoDownloadDialog");
		if (currentActivity != null && (currentActivity instanceof BackgroundActivity)) 
		{
			Log.v(LOG_TAG,"BackgroundActivity for update session in progress removed by Application Manager.");
			BackgroundActivity backgroundActivity = (BackgroundActivity) currentActivity;
			backgroundActivity.remove();
			SystemClock.sleep(1000);
		}
		// Shows dialog 132 after removing any BackgroundActivity.
		showBlurActivity(132);
    }

}
