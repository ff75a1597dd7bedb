/*
 * Waits for device conditions named in an update trigger and then resumes a paused session or
 * starts an update through the service. A trigger broadcast reads roaming, bearer, battery and
 * maximum-wait criteria, stores this object in the persistent store, arms an alarm for the wait
 * limit, and posts registration of a battery and connectivity receiver to the application handler.
 * That inner receiver re-checks every criterion on each event and, once all pass, notifies the
 * service and clears the stored state, alarm and receiver. After boot, the stored copy re-arms the
 * alarm for the time left or resumes monitoring, while the cancel actions clear everything.
 */
package com.zenvolio.activecare.mu2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.util.NetworkStat;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.Time;
import com.zenvolio.innodme.util.Log;

import java.io.Serializable;

/**
 * This class is responsible to monitor and react to different MU2 criteria
 * delivered in the MU2 trigger intent
 * 
 */
public class NetworkInteligence extends BroadcastReceiver implements
		Serializable {

	private static final transient String LOG_TAG = "NetworkIntelligence";
	/**
	 * Used as the persistent-store key under which this object is saved, read and removed.
	 */
	private static final transient long serialVersionUID = "*$0com.zenvolio.activecare.app.NetworkInteligence0$*"
			.hashCode();

	/**
	 * The transient fields are not saved with the object, so a restored copy starts with no
	 * receiver and with unknown bearer and battery readings.
	 */
	private transient ListenForNetworkInteligenceEvents listener = null;
	private transient String currBearerType = null;
	private transient int currBatteryLevel = -1;

	private String mBearerType = null;
	private boolean mfRoaming = false;
	private boolean mfIsSessionPaused = false;
	private boolean mfIsBearerRequired = false;
	private int mBatteryLevel = -1;
	private long mMaxTimeWaitForCriteria = -1;
	private long mTargetTime = -1;
	private Context iContext = null;

	/**
	 * Thirty days in seconds (2,592,000). Capping to this keeps the later int cast of the alarm
	 * delay from overflowing.
	 */
	private static final long LIMIT_OF_MAX_TIME_WAIT_FOR_CRITERIA = 30 * 24 * 60 * 60; // seconds

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.i(LOG_TAG, "Main onReceive");
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			NetworkInteligence peristedObj = get();
			if (peristedObj != null) {
				Log.i(LOG_TAG, "There is state saved");
				long timeNow = Time.getCurrentTime_TimeZoneAware() / 1000;

				Log.i(LOG_TAG, "TargetTime = " + peristedObj.mTargetTime);
				Log.i(LOG_TAG, "timeNow = " + timeNow);

				// Example: a target of 1000 and a current time of 400 re-arms the alarm 600
				// seconds ahead. If the target has already passed, monitoring starts with no
				// alarm.
				if ((peristedObj.mTargetTime > timeNow)) {
					Log.i(LOG_TAG, "Within time limit");
					peristedObj.setAndPersist(ctx, peristedObj.mTargetTime - timeNow);
				} else {
					Log.i(LOG_TAG, "Time limit elapsed");
					// user waited too long
					peristedObj.start();
				}
			}
		} else if ("com.zenvolio.intent.action.TRIGGER_MU2".equals(intent
				.getAction())) {
			Log.i(LOG_TAG, "Trigger arrived");
			mBearerType = intent
					.getStringExtra("./ZenvoLio/Custom/Configuration/MU2/Bearer");
			mfRoaming = Boolean.parseBoolean(intent
					.getStringExtra("./ZenvoLio/Custom/Configuration/MU2/RoamingStatus"));
			mfIsBearerRequired = intent.getBooleanExtra(
					"./ZenvoLio/Custom/Configuration/MU2/IsBearerCheckRequired", false);
			mfIsSessionPaused = intent.getBooleanExtra(
					"./ZenvoLio/Custom/Configuration/MU2/IsSessionPaused", false);
			// A missing or non-numeric extra falls to -1, and the clamp below raises that to 0.
			try {
				mBatteryLevel = Integer
						.parseInt(intent
								.getStringExtra("./ZenvoLio/Custom/Configuration/MU2/BatteryLevel"));
			} catch (NumberFormatException e) {
				mBatteryLevel = -1;
			}
			try {
				mMaxTimeWaitForCriteria = Long
						.parseLong(intent
								.getStringExtra("./ZenvoLio/Custom/Configuration/MU2/MaxPauseTime"));
			} catch (NumberFormatException e) {
				mMaxTimeWaitForCriteria = -1;
			}
			Log.i(LOG_TAG, "mBearerType = " + mBearerType);
			Log.i(LOG_TAG, "mfRoaming = " + mfRoaming);
			Log.i(LOG_TAG, "mfIsBearerRequired = " + mfIsBearerRequired);
			Log.i(LOG_TAG, "mBatteryLevel = " + mBatteryLevel);
			Log.i(LOG_TAG, "mMaxTimeWaitForCriteria = "
					+ mMaxTimeWaitForCriteria);
			// Only the upper bound is clamped. A negative or unparsable wait stays -1, so no alarm
			// is set, though the state is still saved.
			if (mMaxTimeWaitForCriteria > LIMIT_OF_MAX_TIME_WAIT_FOR_CRITERIA) {
				mMaxTimeWaitForCriteria = LIMIT_OF_MAX_TIME_WAIT_FOR_CRITERIA;
			}
			// Keeps the required level within 0–100. For example, "150" becomes 100 and a missing
			// value becomes 0, which any measured level meets.
			if (mBatteryLevel < 0) {
				mBatteryLevel = 0;
			}
			if (mBatteryLevel > 100) {
				mBatteryLevel = 100;
			}

			// The target is kept in seconds so the boot path can work out the time remaining.
			mTargetTime = Time.getCurrentTime_TimeZoneAware() / 1000 + mMaxTimeWaitForCriteria;
			setAndPersist(ctx, mMaxTimeWaitForCriteria);
			start();
		} else if ("com.zenvolio.intent.action.CANCEL_MU2".equals(intent
				.getAction())) {
			Log.i(LOG_TAG, "Cancel received");
			NetworkInteligence persistedObj = get();
			// The paused-session message is sent only when the stored state says a session was
			// paused. The state is then removed either way.
			if (persistedObj != null && persistedObj.mfIsSessionPaused) {
				Message msg = new Message();
				msg.what = 1;
				Handler handler = ActiveCareService.getServiceHandler();
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
			remove(ctx);
		} else if ("com.zenvolio.intent.action.CANCEL.NI.START.SESSION.MU2".equals(intent
				.getAction())) {
			Log.i(LOG_TAG, "Cancel Ni if running received");
			// If monitoring was still pending, the update service is started at once before the
			// state is cleared.
			NetworkInteligence peristedObj = get();
			if (peristedObj != null) {
				Log.i(LOG_TAG, "Cancel Ni as running and MU2 disabled");
				iContext = ctx; 
				Intent in = new Intent("com.zenvolio.activecare.USER_INITATED_FOTA",
						null, ApplicationManager.getContext(), ActiveCareService.class);
				iContext.startService(in);
			}			
			remove(ctx);
		}

	}

	private class NetworkInteligenceEventsListener implements Runnable {

		@Override
		public void run() {
			// Battery-changed is a sticky broadcast, so registering usually delivers the current
			// level straight away. Connectivity supplies the bearer.
			listener = new ListenForNetworkInteligenceEvents();
			IntentFilter intentNetworkChange = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			IntentFilter intentBatteryChange = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);

			Log.i(LOG_TAG, "Registering for Battery and Network changes");
			ApplicationManager.getContext().registerReceiver(listener,
					intentBatteryChange);
			ApplicationManager.getContext().registerReceiver(listener,
					intentNetworkChange);
		}
	
		
	}
	
	/**
	 * Registration runs on the application handler. If that handler is null, nothing is registered
	 * and the criteria are never checked.
	 */
	private void start() {
		Log.i(LOG_TAG, "Posting to appManager");
		Handler appHandler = ApplicationManager.getHandler();
		if (appHandler != null) {
			appHandler.post(new NetworkInteligenceEventsListener());
		}
	}

	public static boolean checkRoamingCondition(boolean roamingCriteria) {
		// Passes only when the current roaming state equals the requested one, so requesting false
		// means the device must not be roaming.
		boolean fOK = (NetworkStat.isRoaming() == roamingCriteria);
		Log.i(LOG_TAG, "Roaming condition = " + (fOK ? "pass" : "fail"));
		return fOK;
	}

	private boolean checkBatteryCondition() {
		// Compares the last measured percentage with the clamped requirement. It is reached only
		// after a battery reading exists.
		boolean fOK = currBatteryLevel >= mBatteryLevel;
		Log.i(LOG_TAG, "Battery condition = " + (fOK ? "pass" : "fail"));
		return fOK;
	}

	public static boolean checkBearerCondition(boolean isBearerRequired,
			String currBearerType, String bearerTypeInTrigger) {
		boolean fOK = false;
		Log.i(LOG_TAG, "bearer in criteria:" + bearerTypeInTrigger);
		// The trigger's bearer value is a comma-separated list matched exactly and
		// case-sensitively. For example, a list of "A,B" with a current bearer of "B" passes, and
		// a null list fails.
		if (isBearerRequired) {
			if (bearerTypeInTrigger != null) {
				TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(
						',');
				splitter.setString(bearerTypeInTrigger);
				for (String s : splitter) {
					if (s.equals(currBearerType)) {
						fOK = true;
						break;
					}
				}
			}
			Log.i(LOG_TAG, "Bearer condition = " + (fOK ? "pass" : "fail"));
		} else {
			// intended check not required
			fOK = true;
		}
		return fOK;
	}

	private void setAndPersist(Context ctx, long alarmSecs) {
		Log.i(LOG_TAG, "setAndPersist");
		Log.i(LOG_TAG, "alarmSecs=" + alarmSecs);
		// A zero or negative delay skips the alarm but still saves the object, so the boot and
		// cancel paths can find it.
		if (alarmSecs > 0) {
			Intent intent = new Intent(ctx, MU2Alarm.class);
			// Using the same target and request code 0 in remove() lets that alarm be matched and
			// cancelled there.
			PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
	
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(java.util.Calendar.SECOND, (int) alarmSecs);
	
			AlarmManager am = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		} else {
			Log.i(LOG_TAG,
					"no alarm setup for comeback due to invalid maxPauseTime");
		}

		try {
			PersistentStore.add(serialVersionUID, this);
		} catch (ApplicationException e) {
			Log.v(LOG_TAG, e.toString());
		}
	}

	private void remove(Context ctx) {
		Log.i(LOG_TAG, "remove");
		try {
			PersistentStore.remove(serialVersionUID);
		} catch (ApplicationException e) {
			Log.v(LOG_TAG, e.toString());
		}
		// Unregisters only if this instance holds the receiver. The field is cleared so that a
		// second remove does not unregister it again.
		if (listener != null) {
			ApplicationManager.getContext().unregisterReceiver(listener);
			listener = null;
		}
		// Cancel alarm
		Intent intent = new Intent(ctx, MU2Alarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Returns null when nothing is stored or the store throws. Callers treat null as meaning no
	 * monitoring is pending.
	 */
	private NetworkInteligence get() {
		NetworkInteligence objNetworkInteligence = null;
		try {
			objNetworkInteligence = (NetworkInteligence) PersistentStore
					.get(serialVersionUID);
		} catch (ApplicationException e) {
			Log.v(LOG_TAG, e.toString());
		}
		Log.i(LOG_TAG, "get = " + objNetworkInteligence);
		return objNetworkInteligence;
	}

	private class ListenForNetworkInteligenceEvents extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "MU2 related events received");
			// The stored copy only shows whether monitoring is still active. The criteria checked
			// below come from the enclosing instance's own fields.
			NetworkInteligence peristedObj = NetworkInteligence.this.get();
			if (peristedObj != null) {
				if (intent != null
						&& intent.getAction().equals(
								ConnectivityManager.CONNECTIVITY_ACTION)) {
					boolean noConnectivity = intent.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					if (noConnectivity) {
						// Events that report no connectivity are ignored and leave the last known
						// bearer unchanged.
						return;
					}
					currBearerType = NetworkStat.checkCurrentBearer();
				} else if (intent != null
						&& intent.getAction().equals(
								Intent.ACTION_BATTERY_CHANGED)) {
					int rawlevel = intent.getIntExtra("level", -1);
					int scale = intent.getIntExtra("scale", -1);
					int level = -1;
					if (rawlevel >= 0 && scale > 0) {
						// Scales the reading to a percentage with integer division. For example, a
						// raw level of 45 on a scale of 50 gives 90. An invalid reading leaves the
						// previous value in place.
						level = (rawlevel * 100) / scale;
						currBatteryLevel = level;
					}
				}

				// check whether all MU2 conditions are satisfied else dont do
				// anything
				if (!((currBatteryLevel == -1) || (currBearerType == null))) {
					Log.i(LOG_TAG, "Checking for each MU2 condition");
					if (checkRoamingCondition(mfRoaming)
							&& checkBearerCondition(mfIsBearerRequired,
									currBearerType, mBearerType)
							&& checkBatteryCondition()) {
						// all conditions are met, cancel alarm and so we can
						// continue

						if (mfIsSessionPaused) {
							Message msg = new Message();
							msg.what = 5;
							Handler handler = ActiveCareService
									.getServiceHandler();
							if (handler != null) {
								handler.sendMessage(msg);
							}
							// Removing the state after acting means that repeated events cannot
							// fire the resume or update twice.
							remove(context);
						} else {
							Log.i(LOG_TAG,
									"Criteria met, starting UI fota...");
							Intent in = new Intent(
									"com.zenvolio.activecare.USER_INITATED_FOTA",
									null, ApplicationManager.getContext(),
									ActiveCareService.class);
							context.startService(in);
							remove(context);
						}

					}
				}
			} else {
				// With no stored state left, the receiver unregisters itself and cancels any
				// alarm.
				remove(context);
			}
		}
	}
}
