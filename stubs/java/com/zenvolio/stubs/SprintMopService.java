package com.zenvolio.stubs;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.teleepoch.ISprintMOPService;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's "sprintmodmacc" system service (ISprintMOPService), which the device's
 * firmware provides. It keeps the flags and requests the app gives it and answers from them; mobile
 * data is the platform's own setting (TelephonyManager.isDataEnabled), and error descriptions are
 * the ones the host put in its table. install() registers it with Robolectric's service manager, as
 * the device registers its system services; there is one per test process, cleared on each install.
 */
public class SprintMopService extends ISprintMOPService.Stub {

	public static final String NAME = "sprintmodmacc";

	private static SprintMopService instance = null;

	private Context context;
	public int dcComplete;
	public int cmComplete;
	public int fumoComplete;
	public int replaceCancelled;
	public int refurbishedState;
	public int radioResets;
	public int tempFileClears;
	public int hybridSwitches;
	public String installedPackage;
	public final Map<Integer, String> errorDescriptions = new HashMap<Integer, String>();

	public static synchronized SprintMopService install(Context context) {
		if (instance == null) {
			instance = new SprintMopService();
			ShadowServiceManager.addBinderService(NAME, ISprintMOPService.class, instance);
		}
		instance.clear(context.getApplicationContext());
		return instance;
	}

	private synchronized void clear(Context ctx) {
		context = ctx;
		dcComplete = 0;
		cmComplete = 0;
		fumoComplete = 0;
		replaceCancelled = 0;
		refurbishedState = -1;
		radioResets = 0;
		tempFileClears = 0;
		hybridSwitches = 0;
		installedPackage = null;
		errorDescriptions.clear();
	}

	public synchronized void switchRadioToHybrid() {
		hybridSwitches++;
	}

	public synchronized void setDCCompleteFlag(int flag) {
		dcComplete = flag;
	}

	public synchronized void setCMCompleteFlag(int flag) {
		cmComplete = flag;
	}

	public synchronized void setFUMOCompleteFlag(int flag) {
		fumoComplete = flag;
	}

	public synchronized void setRadioReset() {
		radioResets++;
	}

	public synchronized int getCMCompleteFlag() {
		return cmComplete;
	}

	public synchronized int getFUMOCompleteFlag() {
		return fumoComplete;
	}

	public synchronized void clearZenvolioTempFiles() {
		tempFileClears++;
	}

	public synchronized String getErrorDescription(int errorId) {
		return errorDescriptions.get(errorId);
	}

	public synchronized boolean isPhoneDataEnabled() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
	}

	public synchronized void installPackage(String path) {
		installedPackage = path;
	}

	public synchronized void setReplaceCancelled(int cancelled) {
		replaceCancelled = cancelled;
	}

	public synchronized void writeRefurbishedStateFromModem(int state) {
		refurbishedState = state;
	}
}
