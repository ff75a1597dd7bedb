/*
 * A test makes one CarrierHost, drives the app, and moves it forward with pump or the waitFor
 * helpers. It then inspects dialogs, activities and serviceActions, and ends with close. Each
 * service class gets one controller, created on its first start and reused, so every intent for
 * that class reaches one live instance with a rising start id. BackgroundActivity instances built
 * by show are kept so that close can destroy them. The constructor clears the statics that decide
 * which phone service PhoneOMAService uses, and close resets engine nodes and the app's static
 * counters.
 */
package com.zenvolio.activecare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.MeasureSpec;

import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.BackgroundCIFumoService;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.teleepoch.PhoneOMAService;
import com.zenvolio.activecare.ui.BackgroundActivity;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.stubs.SprintMopService;
import com.zenvolio.stubs.ShadowUiccTelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone for the carrier activation tests: the "sprintmodmacc" service stand-in is
 * registered, mobile data is on, services the app starts are run, and the dialogs it asks
 * BackgroundActivity for are noted in order. A dialog of the flow is up while a session ends, as
 * on the phone, so no session end arms the app's process-exit timer.
 */
public final class CarrierHost {

	/**
	 * Engine tree nodes these flows may change, each paired with the value close writes back
	 * through setNode.
	 */
	private static final String[][] NODES = {{"./Ext/Server/Delay", ""}, {"./Ext/Server/Result", ""},
		{"./DMAcc/AppAddr/Addr", ""}, {"./ZenvoLio/Custom/Configuration/MU2/EnableNetworkIntelligence", "false"}};

	public final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
	public final SprintMopService phone;
	/**
	 * Intents for BackgroundActivity in the order pump found them; dialogId and shown read the
	 * dialog id from them.
	 */
	public final List<Intent> dialogs = new ArrayList<Intent>();
	/**
	 * Every other started activity, recorded but never built.
	 */
	public final List<Intent> activities = new ArrayList<Intent>();
	/**
	 * One entry per started service: the action for ActiveCareService, and the simple class name
	 * for BackgroundCIFumoService.
	 */
	public final List<String> serviceActions = new ArrayList<String>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private final List<ActivityController<BackgroundActivity>> opened = new ArrayList<ActivityController<BackgroundActivity>>();
	/**
	 * Counts over all service classes, so each onStartCommand gets a distinct id that is higher
	 * than the last.
	 */
	private int startId = 0;

	public CarrierHost() {
		try {
			// Done first so that no CICTask thread is still running while this host resets state
			// and the test uses the store.
			Sessions.checkInTaskDone();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// A new process for the app: PhoneOMAService looks the phone's service up again.
		ReflectionHelpers.setStaticField(PhoneOMAService.class, "mInstance", null);
		ReflectionHelpers.setStaticField(PhoneOMAService.class, "mSprintMopService", null);
		phone = SprintMopService.install(app);
		ShadowUiccTelephonyManager.resetCard();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
		// Mobile data up, Wi-Fi down, with the type names the phone gives them.
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", "LTE", true);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "", false);
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setActiveNetworkInfo(mobile);
		// close sets this back to false.
		BackgroundActivity.isActive = true;
	}

	/**
	 * Availability and connection both follow up, with CONNECTED or DISCONNECTED to match. The
	 * type and subtype names are then written into the private fields by reflection, since
	 * NetworkInfo has no public setter for them.
	 */
	private static NetworkInfo network(int type, int subtype, String name, String subname, boolean up) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, subtype, up, up);
		ReflectionHelpers.setField(info, "mTypeName", name);
		ReflectionHelpers.setField(info, "mSubtypeName", subname);
		return info;
	}

	/**
	 * Calls startEngineNative before every write so the tree can be set even when the app has not
	 * started the engine.
	 */
	public static void setNode(String path, String value) {
		DMEFacade.startEngineNative();
		DMEFacade.mtreeSetNative(path, value, 4, false);
	}

	/** Runs what the app started and what the main thread has to do, once. */
	public void pump() {
		// Drained first so that main-thread work which starts services or activities has run
		// before they are collected.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication shadowApp = shadowOf(app);
		Intent in;
		// Only ActiveCareService and BackgroundCIFumoService are run; any other started service is
		// taken from the queue and dropped.
		while ((in = shadowApp.getNextStartedService()) != null) {
			String cls = in.getComponent() == null ? "" : in.getComponent().getClassName();
			if (cls.equals(ActiveCareService.class.getName())) {
				serviceActions.add(in.getAction());
				start(ActiveCareService.class, in);
			} else if (cls.equals(BackgroundCIFumoService.class.getName())) {
				serviceActions.add(BackgroundCIFumoService.class.getSimpleName());
				start(BackgroundCIFumoService.class, in);
			}
		}
		// Activities are only recorded. Dialogs open later through show, so a test decides when
		// each one comes up.
		while ((in = shadowApp.getNextStartedActivity()) != null) {
			if (in.getComponent() != null && in.getComponent().getClassName().equals(BackgroundActivity.class.getName())) {
				dialogs.add(in);
			} else {
				activities.add(in);
			}
		}
		// Drained again for work posted by the services just started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T extends Service> T start(Class<T> cls, Intent in) {
		ServiceController c = services.get(cls);
		if (c == null) {
			c = Robolectric.buildService(cls, in).create();
			services.put(cls, c);
		}
		c.withIntent(in).startCommand(0, ++startId);
		return (T) c.get();
	}

	public boolean stopped(Class<? extends Service> cls) {
		ServiceController<? extends Service> c = services.get(cls);
		// Returns false both for a class never started and for one that has not stopped itself.
		return c != null && shadowOf(c.get()).isStoppedBySelf();
	}

	public void destroy(Class<? extends Service> cls) {
		// Removes the controller so a later start creates a fresh service; for a class never
		// started, the map returns null and this throws NullPointerException.
		services.remove(cls).destroy();
	}

	/**
	 * Pumps before each test of done, so started services and main-thread work get run. Polls
	 * every 20 ms and fails the test once 20 seconds have passed.
	 */
	public void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			pump();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns -1 for an intent without the extra.
	 */
	public int dialogId(int i) {
		return dialogs.get(i).getIntExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", -1);
	}

	/**
	 * True when the id was asked for at any time, even if that dialog has since been handled.
	 */
	public boolean shown(int id) {
		for (int i = 0; i < dialogs.size(); i++) {
			if (dialogId(i) == id) {
				return true;
			}
		}
		return false;
	}

	public void waitForDialog(int id) {
		waitFor("dialog " + id, () -> shown(id));
	}

	/** Waits until the engine has no session left and the app none active. */
	public void waitForSessionsEnd() {
		// Both conditions must hold: the engine counts its own sessions and the app tracks its
		// active one, and the two can finish at different times.
		waitFor("the sessions to end", () -> DMENativeInterface.numberOfSessions() == 0 && app.getActiveSession() == null);
	}

	/**
	 * Opens the dialog the app asked for as the phone would and writes its picture. Under
	 * Robolectric the dialogs' own timers elapse at once, so the content is drawn before the main
	 * looper runs.
	 */
	public Dialog show(Intent dialog, String name) {
		// Only create is run, which is where BackgroundActivity builds and shows its dialog; the
		// controller is kept so close can destroy it.
		opened.add(Robolectric.buildActivity(BackgroundActivity.class, dialog).create());
		Dialog d = ShadowDialog.getLatestDialog();
		View content = d.findViewById(android.R.id.content);
		content.setBackgroundColor(Color.DKGRAY);
		// Measured 320 pixels wide and at most 470 tall, then laid out at that size, because the
		// content has not been through a real layout pass.
		content.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.AT_MOST));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		Screens.save(content, name);
		return d;
	}

	/** Leaves no session, counter or setting of these flows behind for the next test. */
	public void close() throws Exception {
		// Sessions are left to end before the dialogs are destroyed and the store is closed.
		waitForSessionsEnd();
		for (ActivityController<BackgroundActivity> c : opened) {
			// Destroying each activity runs onDestroy, which dismisses any dialog still up without
			// its follow-up.
			c.destroy();
		}
		for (String[] node : NODES) {
			setNode(node[0], node[1]);
		}
		ApplicationManager.nHFACIDCRetryCnt = 0;
		ApplicationManager.retryHFASessionType = 0;
		ApplicationManager.retryNetworkSessionType = 0;
		ApplicationManager.retryFUMOSessionType = 0;
		PhoneOMAService.setNetworkRetryCounter(0);
		PhoneOMAService.setFUMONetworkRetryCounter(0);
		PhoneOMAService.setCurrentSessionType(0);
		PhoneOMAService.bProvionedDevices = true;
		ActiveCareService.isUICCUnlockSession = false;
		DMENativeInterface.uiccLocktype = DMENativeInterface.UICC_LOCK_TYPE_NONE;
		BackgroundActivity.isActive = false;
		// Closed last, after every step that might still read or write it.
		PersistentStore.closeDataBase();
	}
}
