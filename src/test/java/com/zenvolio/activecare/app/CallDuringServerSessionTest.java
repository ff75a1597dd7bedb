/*
 * Tests how a ringing call affects a server-initiated session. The test starts the engine, sets
 * the tree so the session raises an alert, registers a type-2 session with the app and starts it
 * in the engine, then builds the DMAlertActivity the app asks for. Setting the call state to
 * ringing must finish the alert and bring the engine's session count to 0, while pkg0ssid stays at
 * 42 because the session did not complete. A second session, with no alert type, must then run to
 * completion and clear pkg0ssid to 0.
 */
package com.zenvolio.activecare.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.ui.alert.DMAlertActivity;
import com.zenvolio.innodme.DMEFacade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A ringing call ends a server-initiated session: its alert closes and the session ends unfinished;
 * once the call is over, the next session runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CallDuringServerSessionTest {

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();

	@After
	public void end() throws Exception {
		Sessions.end();
	}

	@Test
	public void ringingCallEndsTheServerSession() throws Exception {
		// the notification's session, which a completed NI session forgets
		app.getSharedPreferences("PKG0_SHARED_PREF", 0).edit().putLong("pkg0ssid", 42).commit();
		DMEFacade.startEngineNative();
		DMEFacade.mtreeSetNative("./Ext/Server/Delay", "100", 4, false);
		DMEFacade.mtreeSetNative("./FwUpdate/Flash/PkgVersion", "", 4, false);
		DMEFacade.mtreeSetNative("./Ext/Alert/Prompt", "Reset the network settings?", 4, false);
		DMEFacade.mtreeSetNative("./Ext/Alert/Type", "1", 4, false);
		Robolectric.buildService(ActiveCareService.class).create();
		SessionInfo si = new SessionInfo();
		si.setSessionInfo(null, 2, 1, 1);
		// The app is told about the session before the engine starts it.
		app.addSession(si);
		DMENativeInterface.startSession(2, null);

		Intent started = null;
		// Polls up to 500 times with 10 ms sleeps for the activity the session starts.
		for (int i = 0; i < 500 && started == null; i++) {
			started = shadowOf(app).getNextStartedActivity();
			Thread.sleep(started == null ? 10 : 0);
		}
		assertEquals(DMAlertActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<DMAlertActivity> alert = Robolectric.buildActivity(DMAlertActivity.class, started).setup();

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Idling delivers the call-state change to the listeners on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the call closes the server's alert", alert.get().isFinishing());
		// The finished alert is torn down by hand, since nothing here does it automatically.
		alert.pause().stop().destroy();
		// Waits up to 200 times 20 ms for the engine to drop the session.
		for (int i = 0; i < 200 && DMENativeInterface.numberOfSessions() > 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(0, DMENativeInterface.numberOfSessions());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		// Still 42: the session ended but never completed.
		assertEquals("the session ended unfinished", 42, app.getSharedPreferences("PKG0_SHARED_PREF", 0).getLong("pkg0ssid", 0));

		// the call outlasted the session; the next server session still runs to its end
		DMEFacade.mtreeSetNative("./Ext/Alert/Type", "", 4, false);
		SessionInfo next = new SessionInfo();
		next.setSessionInfo(null, 2, 1, 1);
		app.addSession(next);
		DMENativeInterface.startSession(2, null);
		// Waits up to 300 times 20 ms for the completed session to clear pkg0ssid.
		for (int i = 0; i < 300 && app.getSharedPreferences("PKG0_SHARED_PREF", 0).getLong("pkg0ssid", 0) != 0; i++) {
			Thread.sleep(20);
		}
		assertEquals("the next session completed", 0, app.getSharedPreferences("PKG0_SHARED_PREF", 0).getLong("pkg0ssid", 0));
	}
}
