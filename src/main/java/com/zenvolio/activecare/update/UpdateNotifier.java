/*
 * Posts a countdown notification for a pending update and refreshes its text on each timer tick.
 * When the countdown ends, it removes the notification and starts a background thread that waits
 * for the home screen and then launches the update screen. The duration and tick interval are read
 * from configuration in seconds. stop() cancels the timer and removes the notification. The timer
 * itself calls it when the update screen is already in front, and UpdateManager calls it to
 * dismiss the notification.
 */
package com.zenvolio.activecare.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.CountDownTimer;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.defer.ACDeferException;
import com.zenvolio.activecare.defer.Deferrer;
import com.zenvolio.activecare.ui.CustomizedNotification;
import com.zenvolio.activecare.ui.UpdateScreen;
import com.zenvolio.activecare.util.ConfigResourceUtil;
import com.zenvolio.activecare.util.ForegroundScreen;
import com.zenvolio.activecare.util.ScreenOn;
import com.zenvolio.innodme.util.Log;

@SuppressWarnings("deprecation")
public class UpdateNotifier {
	private static final String LOG_TAG = "UpdateNotifier";
	CustomizedNotification mCustomizedNotification = null;
	private Context mApplicationContext;
	private ScreenOn mScreenOn;
	/**
	 * Notification lifetime and tick interval in seconds, converted to milliseconds by
	 * NotificationDuration.
	 */
	private short mDuration;
	private short mDurationTimerTick;
	private ApplicationManager mAppMgr;
	NotificationDuration mNotificationDuration = null;
	
	public UpdateNotifier(Context c) {
		mDuration = (short)ConfigResourceUtil.getInt(ApplicationManager.getContext(),
				R.string.STR_INSTALL_UPDATE_NOTIFICATION_DURATION_IN_SECONDS);
		mDurationTimerTick = (short)ConfigResourceUtil.getInt(ApplicationManager.getContext(),
				R.string.STR_ERROR_NOTIFICATION_TIMER_TICK_DURATION_IN_SECONDS);
		mApplicationContext = c;
		mScreenOn = null;
		mAppMgr = (ApplicationManager) mApplicationContext.getApplicationContext();
	}
	
	private void accuireScreen() {
		mScreenOn = new ScreenOn();
		mScreenOn.accuireWithCPU(ScreenOn.DIM);
	}
	
	private void releaseScreen() {
		if(mScreenOn != null) {
			mScreenOn.release();
		}
		mScreenOn = null;
	}
	
	public void insertNotification() {
		try {
		mCustomizedNotification = new CustomizedNotification();
		final Intent updateConfirmIntent = new Intent(mApplicationContext, UpdateScreen.class);
		updateConfirmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        updateConfirmIntent.putExtra("INPUT_UPDATE_SCREEN_PKG_SUB_ACTION",
        		"VALUE_INPUT_UPDATE_SCREEN_WAITING_FOR_CNFRM");
		mAppMgr.computeStartTimeIfZero();
		// The ticker shows one second less than the duration, e.g. 180 s gives 179 s, which is 2
		// minutes 59 seconds.
		int minutes = (mDuration - 1) / 60;
		int seconds = (mDuration - 1) % 60;
		String tickerText = 
				String.format(mApplicationContext.getString(R.string.STR_NEW_UPDATE_NOTIFICATION_MINUTES_SEC), minutes, seconds);
		// The screen is woken (dim, with CPU) only for the moment the notification is created,
		// then released.
		accuireScreen();
		Resources resources = mApplicationContext.getResources();
		int flashLightcolor = resources.getColor(R.color.Red1);
		mCustomizedNotification.create(flashLightcolor, R.drawable.icon, tickerText, 
				resources.getString(R.string.STR_MAIN_SCREEN_TITLE),
				mApplicationContext.getString(R.string.STR_NEW_UPDATE_NOTIFICATION_TEXT),
				1, updateConfirmIntent, 1);
		releaseScreen();
		// The timer owns the rest of the notification's life; stop() cancels it.
		mNotificationDuration = new NotificationDuration(mDuration, mDurationTimerTick, mAppMgr);
		mNotificationDuration.start();
		} catch(ApplicationException e) {
			Log.e(LOG_TAG, e.toString());
		}
	}

	/**
	 * Fields are nulled after use, so a second call does nothing.
	 */
	public void stop() {
		if(mNotificationDuration != null) {
			mNotificationDuration.cancel();
			mNotificationDuration = null;
		}
		if(mCustomizedNotification != null) {
			mCustomizedNotification.remove();
			mCustomizedNotification = null;
		}
	}
	
	private void defer() {
		Deferrer deferrer = mAppMgr.deferrer();
		try {
			deferrer.defer();
		} catch (ACDeferException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts down the notification's lifetime. Each tick either stops everything, if UpdateScreen
	 * is already in front, or refreshes the text according to the update type.
	 */
	private class NotificationDuration extends CountDownTimer {
		long mSeconds = -1;
		long mMinutes = -1;
		/*waits for the home screen, then shows the update screen*/
		Thread mThread = new Thread(new Runnable() {
			// A Thread can be started only once; onFinish fires once per timer, and each timer
			// owns its own thread.
			public void run() {
				Log.v(LOG_TAG, "NotificationDuration: Waiting for home screen thread started running...");
				ForegroundScreen.checkForHomeScreenOnly(mAppMgr);
				UpdateScreenLauncher.showUpdateScreen(mAppMgr);
			}
		}
		);
		
		private ApplicationManager mAppMgr;
		
		public NotificationDuration(long millisInFuture, long countDownInterval, ApplicationManager aAppMgr) {
			// Seconds become milliseconds, e.g. 180 and 10 give a 180000 ms countdown ticking
			// every 10000 ms.
			super (millisInFuture*1000, countDownInterval*1000);
			mAppMgr = aAppMgr;
		}

		@Override
		public void onFinish() {
			// Cancels this timer and removes the notification before the launch thread starts.
			UpdateNotifier.this.stop();
			Log.v(LOG_TAG, " NotificationDuration: onFinish called...start thread");
			mThread.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Activity currActivity = mAppMgr.getCurrentActivity();
			// The user already opened the update screen, so the countdown is cancelled; a
			// cancelled CountDownTimer never calls onFinish, so the launch thread doesn't start.
			if (currActivity instanceof UpdateScreen) {
				UpdateNotifier.this.stop();
			} else {
				doOnTick(millisUntilFinished);
			}
		}
		
		/**
		 * Splits the remaining time into minutes and seconds: 125000 ms gives 2 and 5
		 * (minutes-seconds text), 60000 gives 1 and 0 (minute text), 45000 gives 0 and 45 (seconds
		 * text). Exact whole minutes above one, such as 120000, match no branch and show the
		 * fallback literal.
		 */
		private void doOnTickForMandatoryPackage(long millisUntilFinished) {
			String runningText = null;
			mSeconds = (millisUntilFinished / 1000) % 60;
			mMinutes = (millisUntilFinished / 1000) / 60;
			if ((mMinutes == 1) && (mSeconds > 0)) {
				runningText = 
					String.format(mApplicationContext.getString(R.string.STR_NEW_UPDATE_NOTIFICATION_ONE_MIN_SEC), 
							mMinutes, mSeconds);
			} else if ((mMinutes > 1) && (mSeconds > 0)) {
				runningText = 
					String.format(mApplicationContext.getString(R.string.STR_NEW_UPDATE_NOTIFICATION_MINUTES_SEC), 
							mMinutes, mSeconds);
			} else if ((mMinutes == 1) && (mSeconds == 0)) {
				runningText = 
					String.format(mApplicationContext.getString(R.string.STR_NEW_UPDATE_NOTIFICATION_MINUTE), 
								mMinutes);
			} else if ((mMinutes == 0) && (mSeconds > 0)) {
				runningText = 
					String.format(mApplicationContext.getString(R.string.STR_NEW_UPDATE_NOTIFICATION_SEC), mSeconds);
				if (mCustomizedNotification != null) {
					if (runningText == null) runningText = new String("Software Update in 3 minutes");
					mCustomizedNotification.update(runningText, null);
				}
			}
			// The screen is held only while the notification text is updated.
			accuireScreen();
			if (mCustomizedNotification != null) {
				if (runningText == null) runningText = new String("Software Update in 3 minutes");
				mCustomizedNotification.update(runningText, null);
			}
			releaseScreen();
		}

		/**
		 * Optional packages show the same fixed text on every tick, with no countdown.
		 */
		private void doOnTickForOptionalPackage(long millisUntilFinished) {
			String runningText = null;
			runningText = mApplicationContext.getString(R.string.STR_NEW_UPDATE_NOTIFICATION_TEXT);
			if (mCustomizedNotification != null) {
				if (runningText == null) runningText = new String("Software Update is available");
				mCustomizedNotification.update(runningText, null);
			}
		}

		private void doOnTick(long millisUntilFinished) {
			// Type 20 selects the mandatory countdown; any other value uses the optional text.
			int updType = mAppMgr.getUpdateType();
			switch(updType) {
			case 20: // mandatory package
				doOnTickForMandatoryPackage(millisUntilFinished);
				break;
			default :
				doOnTickForOptionalPackage(millisUntilFinished);
				break;
			}
		}
	}
}
