package com.zenvolio.innodme.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class SignalInfo {

	public static void main(String[] args) {
	}

	// Public constants
	public static enum RSSI_TYPE {
		RSSI_VOICE, RSSI_DATA
	};

	public static final String NETWORKTYPE_EVDO_0 = "1xEvDO";
	public static final String NETWORKTYPE_EVDO_A = "1xEvDO";
	public static final String NETWORKTYPE_1xRTT = "1xRTT";
	private static final String LOG_TAG = "SignalInfo";
	private static final String INTENT_SIGNAL_STRENGTH = "android.intent.action.SIG_STR";

	private Context context;

	/**
	 * Stays -1 until a broadcast is handled, and is returned as is when no reading arrives in
	 * time.
	 */
	private int signalStrengthInPercent = -1;
	private ReentrantLock signalStrengthLock = null;
	private Condition signalStrength = null;
	private volatile boolean fsignalStrengthAvailable = false;
	private TelephonyManager telephonyMgr = null;
	private boolean isGSM = false;
	private boolean mDataType = false;

	/**
	 * RSSI_DATA makes CDMA phones read the EVDO or 1xRTT value for the current data network. GSM
	 * phones ignore it.
	 */
	public SignalInfo(Context context, RSSI_TYPE eType) {
		if (eType == RSSI_TYPE.RSSI_DATA) {
			mDataType = true;
		}
		this.context = context;

	}

	/**
	 * Class retrieving the signal strength value of data&voice channel by system
	 * broadcasting intent.
	 * 
	 */
	private class SignalStrengthListener extends BroadcastReceiver {

		private static final String LOG_TAG = "SignalStrengthListener";

		/**
		 * @param dbm
		 *            signal strength in dBm where value range is from -113dBm up
		 *            to <= -51dBm.
		 * @return signalStrengthPercentage Percentage value of signal strength
		 *         in percent. 100% is -51dBm.
		 */
		private int dBMToPercent(int dbm) {
			int signalStrengthInPercent;
			if (dbm < -113)
				dbm = -113;
			// Clamping to -113..-51 dBm keeps the result within 0..100. For example, -82 dBm gives
			// 50.
			if (dbm > -51)
				dbm = -51;
			/* Translate the dBM to the signal strength in percentage. */
			signalStrengthInPercent = ((-113 - dbm) * 100) / (-113 - (-51));
			return signalStrengthInPercent;
		}

		/**
		 * Translate the CDMA signal strength into percentage format.
		 * 
		 * @param dbmCDMAEVDO
		 *            CDMA/EVDO signal strength in dBm where value range is from
		 *            -113dBm up to <= -51dBm.
		 */
		private int getCDMASignalStrengthInPercentage(int dbmCDMAEVDO) {
			/* Translate the dBM to the signal strength in percentage. */
			return dBMToPercent(dbmCDMAEVDO);
		}

		/**
		 * Translate the GSM signal strength into percentage format.
		 * 
		 * @param GsmsignalStrengthAsu
		 *            in the range of (0-31,99)
		 */
		private int getGSMSignalStrengthInPercentage(int GsmsignalStrengthAsu) {
			// ASU 31 gives -51 dBm, which is 100%. The unknown value 99 gives 85 dBm, which clamps
			// to 100%.
			int dBm = GsmsignalStrengthAsu * 2 - 113;
			/* Translate the dBM to the signal strength in percentage. */
			return dBMToPercent(dBm);
		}

		private int getRFCurrentSystem() {

			/* Check what RF is used by the data channel. */
			int dateNetworkType = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getNetworkType();

			return dateNetworkType;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (intent != null
						&& intent.getAction().equals(INTENT_SIGNAL_STRENGTH)) {
					Bundle bundle = intent.getExtras();

					if (isGSM) {
						signalStrengthInPercent = getGSMSignalStrengthInPercentage(bundle
								.getInt("GsmSignalStrength"));
					} else {
						if (mDataType == false) {
							signalStrengthInPercent = getCDMASignalStrengthInPercentage(bundle
									.getInt("CdmaDbm"));
						} else {

							/*
							 * What data network type is supported by the
							 * current device?
							 */
							switch (getRFCurrentSystem()) {
							case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
							case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
								signalStrengthInPercent = getCDMASignalStrengthInPercentage(bundle
										.getInt("EvdoDbm"));
								break;
							case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
								signalStrengthInPercent = getCDMASignalStrengthInPercentage(bundle
										.getInt("CdmaDbm"));
								break;
							// Other network types keep the previous value but still mark a reading
							// available.
							default:
								break;
							}

						}

					}
		
					// Signalling requires the lock. This wakes the waiting caller, which then sees
					// the flag set.
					signalStrengthLock.lock();
					fsignalStrengthAvailable = true;
					signalStrength.signalAll();
				}

			} catch (Exception e) {
				Log.v(LOG_TAG, e.toString());
			} finally {
				if (signalStrengthLock.isHeldByCurrentThread()) {
					signalStrengthLock.unlock();
				}
			}
		}

	}

	public int getSignalStrengthInPercent() {
		com.zenvolio.innodme.util.SignalInfo.SignalStrengthListener signalListener = null;
		try {
			telephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyMgr == null) {
				throw new Exception(
						"Failed to retrieve \"TelephonyManager\" instance from system.");
			}
			isGSM = (telephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM);

			signalStrengthLock = new ReentrantLock();
			signalStrength = signalStrengthLock.newCondition();
			// Taking the lock before registering means a broadcast cannot signal before the caller
			// waits. await releases the lock so onReceive can proceed.
			signalStrengthLock.lock();
			IntentFilter intentFilter = new IntentFilter(
					INTENT_SIGNAL_STRENGTH);
			signalListener = new SignalStrengthListener();
			context.registerReceiver(signalListener, intentFilter);

			/*
			 * Wait until the onReceive callback is called so the
			 * signal strength value is stored in our global instance variable.
			 */
			while (!fsignalStrengthAvailable) {
				// await returns false only on timeout, so after 2 seconds with no broadcast the
				// last stored value is returned. The loop re-checks the flag after spurious
				// wakeups.
				if (signalStrength.await(2L, TimeUnit.SECONDS) == false) {
					Log.v(LOG_TAG,
							"signalStrength.await(2L,TimeUnit.SECONDS) time elapsed. Returned without signal strength.");
					break;
				}
			}
		} catch (Exception e) {
			Log.v(LOG_TAG, e.toString());
		} finally {
			// The signal strength value is kept in a data member, so only
			// release the resources here.
			if (signalListener != null) {
				context.unregisterReceiver(signalListener);
			}
			if (telephonyMgr != null) {
				telephonyMgr = null;
			}
			// isLocked is also true after a timed-out await, since await reacquires the lock
			// before returning.
			if (signalStrengthLock != null && signalStrengthLock.isLocked()) {
				signalStrengthLock.unlock();
				signalStrengthLock = null;
			}
			signalStrength = null;
		}
		return signalStrengthInPercent;
	}

}
