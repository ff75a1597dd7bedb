/*
 * Decides whether a downloaded update can be applied now, based on the battery level, and
 * otherwise waits for the battery to climb before prompting the user again. Update state lives in
 * a PersistableUpdateInfo held by the application object; each mutator here changes the cached
 * copy and then writes it back. When the level is too low, applyUpdate records a pending flag and
 * registers a one-shot battery receiver. That receiver hands off to a continuous receiver, which
 * shows the update screen or a notification once the level passes the configured minimum. A call
 * in progress defers the screen until the call-state listener sees the line go idle. The
 * constructor registers that listener, so release() must be called to stop it.
 */
package com.zenvolio.activecare.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.os.BatteryManager;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.util.ForegroundScreen;
import com.zenvolio.innodme.util.ActiveCareTimer;
import com.zenvolio.innodme.util.ICountDownTimerListener;
import com.zenvolio.innodme.util.Log;

public class UpdateManager {

	/**
	 * Cached copy of the application's persisted update state; setters below call
	 * storePersistableUpdateInfo so the application object stays in step.
	 */
	private PersistableUpdateInfo mPersistableUpdateInfo;

	private static String LOG_TAG = UpdateManager.class.getSimpleName();

	/**
	 * Battery percentage, or -1 when the battery broadcast lacks usable level/scale extras;
	 * written by batteryLevel() and by the continuous receiver.
	 */
	private int mCurrentBatteryLevel;
	private UpdateNotifier mUpdateNotifier;
	/**
	 * Set while the one-shot battery receiver is registered, so repeated calls don't register it
	 * twice.
	 */
	private boolean mIsBatteryRegistered;
	private PhoneChargerListener mPhoneChargerListener;
	/**
	 * Set while continuousBatteryLevelReceiver is registered; unregisterReceiver throws for an
	 * unregistered receiver, so disable checks this first.
	 */
	private boolean mIsWatchingContinouslyForbatteryLevel;
	private ActiveCareTimer mUpdateTimer;
	private long mMinutes;
	private long mSeconds;
	private boolean mChargerConnected;
	private Context mContext;
	private UpdateModulePhoneServiceReceiver mUpdateModulePhoneServiceReceiver;

	public UpdateManager(Context context) {
		mContext = context;
		mPersistableUpdateInfo = retrievePersistableUpdateInfo();
		mCurrentBatteryLevel = 0;
		mUpdateNotifier = null;
		mIsBatteryRegistered = false; 
		mPhoneChargerListener = new PhoneChargerListener();
		mIsWatchingContinouslyForbatteryLevel = false;
		mUpdateTimer = null;
		mUpdateModulePhoneServiceReceiver = new UpdateModulePhoneServiceReceiver(this);
		// Registration starts here, so every UpdateManager must be paired with release() to stop
		// call-state callbacks.
		mUpdateModulePhoneServiceReceiver.registerCallStateListener();
	}
	
	public void release() {
		Log.d(LOG_TAG, "UpdateManager::release called");
		if (mUpdateModulePhoneServiceReceiver != null ) {
			mUpdateModulePhoneServiceReceiver.unRegisterCallStateListener();
		}
	}
	
	public boolean isPhoneCallActive() {
		assert(mUpdateModulePhoneServiceReceiver != null);
		boolean toReturn = false;
		if ( mUpdateModulePhoneServiceReceiver != null ) {
			toReturn = mUpdateModulePhoneServiceReceiver.isPhoneCallActive();
		} else {
			Log.d(LOG_TAG, "UpdateManager::isPhoneCallActive : mUpdateModulePhoneServiceReceiver was null, so returning false");
		}
		return toReturn;
	}
	
	/**
	 * Any previous timer is deleted before a new one is built, so only one is running; if
	 * ActiveCareTimer.instance yields null, nothing starts and null is returned.
	 */
	public ActiveCareTimer initUpdateTimer(ICountDownTimerListener aListener, long updateTimerDurationInMillis) {
			if(mUpdateTimer != null) {
				deleteUpdateTimer();
			}
			mUpdateTimer = ActiveCareTimer.instance(aListener, updateTimerDurationInMillis);
			if (mUpdateTimer != null) {
				mUpdateTimer.start();
			}
		return mUpdateTimer;
	}

	/**
	 * The field is not cleared here, so pause/resume after deletion still reach the deleted timer
	 * object.
	 */
	public void deleteUpdateTimer() {
		if (mUpdateTimer != null ) {
			mUpdateTimer.delete();
		}
	}
	
	public void pauseUpdateTimer() {
		if (mUpdateTimer != null) {
			mUpdateTimer.pause();
		}
	}
	
	public void resumeUpdateTimer() {
		if (mUpdateTimer != null) {
			mUpdateTimer.resume();
		}
	}

	/**
	 * Falls back to a fresh object when the application holds none, so later code can dereference
	 * mPersistableUpdateInfo directly.
	 */
	private PersistableUpdateInfo retrievePersistableUpdateInfo() {
		ApplicationManager appMgr = (ApplicationManager) mContext.getApplicationContext();
		PersistableUpdateInfo info = appMgr.getPersistableUpdateInfo();
		if (info == null) {
			info = new PersistableUpdateInfo();
		}
		return info;
	}

	private void storePersistableUpdateInfo() {
		ApplicationManager appMgr = (ApplicationManager) mContext.getApplicationContext();
		appMgr.setPersistableUpdateInfo(mPersistableUpdateInfo);
	}

	private void removePersistentDeferPolicy60(PersistableUpdateInfo aObj) {
		ApplicationManager appMgr = (ApplicationManager) mContext.getApplicationContext();
		appMgr.removePersistableUpdateInfo(aObj);
	}
	
	/**
	 * Only code 10 (phone call active) has an effect: it sets the persisted show-screen flag so
	 * showUpdateScreenIf displays the screen once the call ends; any other value is ignored.
	 */
	public void delayUpdateDisplay(int waitUntilPhoneCallIsFiniashed) {
		switch(waitUntilPhoneCallIsFiniashed) {
			case 10: //Phone Call Active
				enableShowUpdateScreen();
			break;
			default:
				break;
		}
	}
	
	/**
	 * The flag is persisted before posting; an existing notifier is reused rather than recreated.
	 */
	public void insertUpdateNotification() {
		mPersistableUpdateInfo.setShowNotification(true);
		storePersistableUpdateInfo();
		if(mUpdateNotifier == null) {
			mUpdateNotifier = new UpdateNotifier(mContext);
		}
		mUpdateNotifier.insertNotification();
	}
	
	public void stopUpdateNotificationIf() {
		if(mUpdateNotifier != null) {
			mUpdateNotifier.stop();
			mUpdateNotifier = null;
		}
	}

	public void enableShowUpdateScreen() {
		mPersistableUpdateInfo.enableShowUpdateScreen();
		storePersistableUpdateInfo();
	}

	/**
	 * The screen is shown at most once per flag: launching it clears the flag, so later idle-call
	 * or reboot checks don't show it again.
	 */
	public void showUpdateScreenIf() {
		if (mPersistableUpdateInfo == null) {
			Log.v(LOG_TAG, "showUpdateScreenIf : mPersistableUpdateInfo is NULL");
		} else if (mPersistableUpdateInfo.getShowUpdateScreen()) {
			UpdateScreenLauncher.showUpdateScreen(mContext);
			resetshowUpdateScreenIf();
		}
	}

	public void resetshowUpdateScreenIf() {
		mPersistableUpdateInfo.disableShowUpdateScreen();
		storePersistableUpdateInfo();
	}

	/**
	 * registerReceiver with a null receiver registers nothing and returns the last sticky
	 * ACTION_BATTERY_CHANGED intent. Level is scaled to percent, e.g. level 90 with scale 200
	 * gives 45. If the call throws or returns null, the exception is caught before the -1
	 * assignment, so the previous level is kept.
	 */
	public void batteryLevel() {
		try {
		Intent batteryIntent = mContext.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Error checking that probably isn't needed but I added just in case.
		mCurrentBatteryLevel = -1;
		if(rawlevel >= 0 && scale > 0) {
			mCurrentBatteryLevel = (rawlevel * 100) / scale;
		}
		}catch (ReceiverCallNotAllowedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If no call is active, the user sees a notification when away from the home screen and the
	 * update screen directly when on it; during a call the screen is deferred until the call ends.
	 */
	private void showUpdateScreenAgain(Context ctx) {
		Log.d(LOG_TAG, "handleOneShotAlarm");
		ApplicationManager applicationManager = (ApplicationManager) ctx.getApplicationContext();

		if(ForegroundScreen.isHomeScreen(ctx) == false) {
			if (isPhoneCallActive(ctx) == false ) {
				insertUpdateNotification();
			} else {
				delayUpdateDisplay(10);
			}
		} else {
			if (isPhoneCallActive(ctx) == false) {
				UpdateScreenLauncher.showUpdateScreen(ctx);
			} else {
				delayUpdateDisplay(10);
			}
		}
	}

	/**
	 * Asks ApplicationManager rather than this instance's call-state listener; ctx is not used.
	 */
	private boolean isPhoneCallActive(Context ctx) {
		return ApplicationManager.isPhoneCallActive();
	}
	
	/**
	 * ACTION_BATTERY_CHANGED is sticky, so the receiver fires right after registration with the
	 * current state; it unregisters itself and switches to the continuous monitor. Returns true on
	 * every path.
	 */
	public boolean startBatteryMonitorIfChargerConnected() {

		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				try {
					context.unregisterReceiver(this);
				} catch (IllegalArgumentException e) {
					Log.w(LOG_TAG, e.getMessage());
				} catch (Exception e) {
					Log.e(LOG_TAG, e.getMessage());
				}
				// Cleared so a later startObservingBattery can register the one-shot receiver
				// again.
				mIsBatteryRegistered = false;
				enableContinuousBatteryLevelMonitor();
			}
		};

		if (mIsBatteryRegistered == false) {
			IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			mContext.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
			mIsBatteryRegistered = true;
		}
		return true;
	}

	/**
	 * Runs on every battery change while registered. Above the minimum it stops monitoring, clears
	 * the pending flag and prompts the user; otherwise enableContinuousBatteryLevelMonitor is a
	 * no-op because the flag is already set. Invalid extras leave the level at -1 and take neither
	 * branch.
	 */
	BroadcastReceiver continuousBatteryLevelReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Error checking that probably isn't needed but I added just in case.
			mCurrentBatteryLevel = -1;
			if (rawlevel >= 0 && scale > 0) {
				mCurrentBatteryLevel = (rawlevel * 100) / scale;
				if (isBatteryThresholdReached()) {
					disableContinuousBatteryLevelMonitor();
					resetBatteryThresholdTag();
					showUpdateScreenAgain(context);
				} else {
					enableContinuousBatteryLevelMonitor();
				}
			}
		}
	};

	public void enableContinuousBatteryLevelMonitor() {
		if (mIsWatchingContinouslyForbatteryLevel == false) {
			IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			mContext.registerReceiver(continuousBatteryLevelReceiver, batteryLevelFilter);
			mIsWatchingContinouslyForbatteryLevel = true;
		}
	}
	
	public void disableContinuousBatteryLevelMonitor() {
		if (mIsWatchingContinouslyForbatteryLevel) {
			mContext.unregisterReceiver(continuousBatteryLevelReceiver);
			mIsWatchingContinouslyForbatteryLevel = false;
		}
	}

	/**
	 * Returns the current percentage when it meets the minimum, else 0. With a minimum of 30: 45%
	 * returns 45 and 20% returns 0. A real 0% level with a minimum of 0 also returns 0, which
	 * applyUpdate reads as "cannot apply".
	 */
	public int canApplyUpdate() {
		batteryLevel();
		int allowedMinBatteryLevel = UpdateConfiguration.BATTERY_LEVEL(mContext);
		int toReturn = 0;
		if (mCurrentBatteryLevel >= allowedMinBatteryLevel) {
			toReturn = mCurrentBatteryLevel;
		} else {
			toReturn = 0;
		}
		return toReturn;
	}
	
	/**
	 * Strictly greater than the minimum, unlike canApplyUpdate's >=. With a minimum of 30, a level
	 * of exactly 30 lets applyUpdate proceed but keeps the monitor waiting.
	 */
	private boolean isBatteryThresholdReached() {
		int allowedMinBatteryLevel = UpdateConfiguration.BATTERY_LEVEL(mContext);
		return mCurrentBatteryLevel > allowedMinBatteryLevel;
	}
	
	/**
	 * Both conditions hold after applyUpdate's low-battery branch, which clears the tag and sets
	 * the pending flag before calling this.
	 */
	public void startObservingBattery() {
		if (mPersistableUpdateInfo.getApplyUpdateTag() == false &&
			isApplyUpdatePending()) {
			startBatteryMonitorIfChargerConnected();
		}
	}
	
	public boolean isApplyUpdatePending() {
		return mPersistableUpdateInfo.getApplyUpdateIsPending(); 
	}
	
	public void rememberToApplyUpdateWhenBatteryOverThresholdValue() {
		mPersistableUpdateInfo.setApplyUpdateIsPending(true);
		storePersistableUpdateInfo();
	}
	
	private void resetBatteryThresholdTag() {
		mPersistableUpdateInfo.setApplyUpdateIsPending(false);
		storePersistableUpdateInfo();
	}
	
	/**
	 * Removes the stored object from the application, resets the in-memory copy and drops any
	 * active notification.
	 */
	public void cleanUp() {
		removePersistentDeferPolicy60(mPersistableUpdateInfo);
		mPersistableUpdateInfo.reset();
		stopUpdateNotificationIf();
	}
	
	public void setApplyUpdateTag(boolean b) {
		mPersistableUpdateInfo.setApplyUpdateTag(b);
		storePersistableUpdateInfo();
	}
	
	/**
	 * Returns 10 if the apply-update tag was set (persistent data is cleaned up),
	 * 20 if applying the update is still pending, 30 otherwise.
	 */
	public int handleDeviceReboot() {
		boolean applyUpdateTag = mPersistableUpdateInfo.getApplyUpdateTag();
		int ret = 30;
		if (applyUpdateTag) {
			cleanUp();
			ret = 10;
		} else {
			boolean isApplyUpdatePending = mPersistableUpdateInfo.getApplyUpdateIsPending();
			if (isApplyUpdatePending) {
				ret = 20;
			} else {
				ret = 30;
			}
		}
		// Runs for all three outcomes, so a deferred update screen is offered after any reboot.
		showUpdateScreenIf();
		return ret;
	}

	/**
	 * Returns true if the battery level allows applying the update now
	 */
	public boolean applyUpdate() {
		boolean canBroadcast = true;
		int canUpdate = canApplyUpdate();
		// 0 means the battery is below the minimum. The tag must be set to false before
		// startObservingBattery, because that method only starts monitoring when the tag is false.
		if(canUpdate == 0) {
			setApplyUpdateTag(false);
			rememberToApplyUpdateWhenBatteryOverThresholdValue();
			canBroadcast = false;
			startObservingBattery();
		} else {
			// The battery suffices, so any battery watching left from an earlier deferral is
			// stopped.
			setApplyUpdateTag(true);
			disableContinuousBatteryLevelMonitor();
		}
		return canBroadcast;
	}

	public boolean validatePackageExpiry(boolean aIsReboot) {
		ApplicationManager appMgr = (ApplicationManager) mContext.getApplicationContext();
		boolean isExpired = appMgr.isPackageExpired(aIsReboot);
		// An expired package drops all persisted update state and hands further cleanup to the
		// application.
		if (isExpired) {
			cleanUp(); // clean up any persistent update data
			appMgr.deferCleanUp();
					}
		return isExpired;
	}
 }
