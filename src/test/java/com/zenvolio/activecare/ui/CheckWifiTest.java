/*
 * Runs a device-initiated update through ActiveCareService while Wi-Fi is connected, then answers
 * the Wi-Fi dialogs 105 and 106. Each answer builds the BackgroundActivity from the intent the app
 * started for that dialog and clicks one of its buttons. Setup starts the engine and points its
 * package URL node at a 2,000,000-byte local file. The download then grows pkg while the tests
 * poll the session state, the engine's session count and the file length. The engine works on its
 * own threads, so every wait is a loop that sleeps, and teardown calls Sessions.end to end any
 * session a test left open.
 */
package com.zenvolio.activecare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.Sessions;
import com.zenvolio.activecare.app.ActiveCareService;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.innodme.DMEFacade;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Wi-Fi checks of a device-initiated update against the engine stand-in: Wi-Fi on before the
 * session asks to turn it off (105), Wi-Fi coming on during the download interrupts it (106).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckWifiTest {

	/**
	 * The Robolectric application, cast so the tests can read getActiveSession and the session's
	 * state and action.
	 */
	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
	private WifiManager wifi;
	private File pkg;

	@Before
	public void wifiConnectedAndAPackageOffered() throws Exception {
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is on before any session starts, so the first prompt the session raises is dialog
		// 105.
		wifi.setWifiEnabled(true);
		NetworkInfo wlan = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance takes no type name, so the field is set by reflection to
		// make getTypeName return WIFI for this entry.
		ReflectionHelpers.setField(wlan, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wlan);
		// The mobile entry already exists in the shadow ConnectivityManager; only its type name is
		// filled in here, so getTypeName returns MOBILE.
		ReflectionHelpers.setField(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), "mTypeName", "MOBILE");
		File source = new File(app.getFilesDir(), "update.bin");
		// The file is 2,000,000 zero bytes, large enough that the download is still running when
		// the test samples pkg.length twice, 200 ms apart.
		Files.write(source.toPath(), new byte[2000000]);
		// The engine must be running before the tree writes, because tree asserts that each
		// mtreeSetNative returns 0.
		DMEFacade.startEngineNative();
		tree("./ZenvoLio/Custom/Configuration/MU2/EnableNetworkIntelligence", "false");
		tree("./Ext/Server/Delay", "100");
		tree("./FwUpdate/Flash/PkgVersion", "2.0");
		tree("./FwUpdate/Flash/DownloadAndUpdate/PkgURL", source.getPath());
		// The package path is read after the nodes are set; this file grows as the download
		// proceeds.
		pkg = new File(DMEFacade.getPkgPathNative());
	}

	@After
	public void endSession() throws Exception {
		Sessions.end();
	}

	@Test
	public void wifiOnBeforeTheSessionNoCancelsYesGoesOnOverMobileData() throws Exception {
		startUpdate();
		// The first attempt saves the 105 screen as wifi_switch_105, and No must leave no active
		// session and no engine session.
		answer(105, "wifi_switch_105", R.id.BTN_WIFI_NO);
		assertNull("No cancels", app.getActiveSession());
		assertEquals(0, DMENativeInterface.numberOfSessions());

		startUpdate();
		// The screen is null here, so this answer is not saved; Yes lets the session go on.
		answer(105, null, R.id.BTN_WIFI_YES);
		awaitDownload();
		assertFalse("Wi-Fi turned off", wifi.isWifiEnabled());
	}

	@Test
	public void wifiComingOnDuringTheDownloadInterruptsIt() throws Exception {
		startUpdate();
		answer(105, null, R.id.BTN_WIFI_YES);
		awaitDownload();

		wifiComesOn();
		// Turning Wi-Fi on mid-download must move the session to state 4, which the assertion
		// labels paused.
		assertEquals("paused", 4, app.getActiveSession().getState());
		answer(106, "wifi_interrupt_106", R.id.BTN_WIFI_YES);
		// This waits up to 200 × 20 ms = 4 s for the session to return to state 3 after Yes.
		for (int i = 0; i < 200 && app.getActiveSession().getState() != 3; i++) {
			Thread.sleep(20);
		}
		assertFalse("Wi-Fi turned off", wifi.isWifiEnabled());
		// The length is sampled twice, 200 ms apart; only a larger second reading shows that the
		// download resumed.
		long size = pkg.length();
		Thread.sleep(200);
		assertTrue("the download goes on over mobile data", pkg.length() > size);

		wifiComesOn();
		answer(106, null, R.id.BTN_WIFI_NO);
		// After No, this waits up to 200 × 50 ms = 10 s for the engine's session count to fall to
		// zero.
		for (int i = 0; i < 200 && DMENativeInterface.numberOfSessions() > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals("No cancels the download", 0, DMENativeInterface.numberOfSessions());
	}

	private void startUpdate() {
		Intent start = new Intent(ActiveCareService.DEVICE_INITIATED_FOTA_ACTION, null, app, ActiveCareService.class);
		// startCommand(0, 1) passes flags 0 and start id 1, so the service handles
		// DEVICE_INITIATED_FOTA_ACTION as if the system had started it.
		Robolectric.buildService(ActiveCareService.class, start).create().startCommand(0, 1);
	}

	private void wifiComesOn() {
		wifi.setWifiEnabled(true);
		// Enabling Wi-Fi on the shadow sends no broadcast, so WIFI_STATE_CHANGED_ACTION is sent by
		// hand with state ENABLING.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
		// Idling the main looper delivers the broadcast to receivers before the caller checks the
		// session state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void awaitDownload() throws Exception {
		// This polls up to 500 × 10 ms = 5 s for a session with state 3 and action 2. The null
		// check comes first because the session may not exist yet.
		for (int i = 0; i < 500 && (app.getActiveSession() == null || app.getActiveSession().getState() != 3
				|| app.getActiveSession().getAction() != 2); i++) {
			Thread.sleep(10);
		}
		assertEquals("downloading", 3, app.getActiveSession().getState());
	}

	/** Opens the BackgroundActivity the app started for the dialog, and presses a button. */
	private void answer(int id, String screen, int button) throws Exception {
		// Sessions.awaitDialog returns the intent the app started for dialog id. The
		// BackgroundActivity built from it shows the dialog on create.
		Intent shown = Sessions.awaitDialog(app, id);
		ActivityController<BackgroundActivity> c = Robolectric.buildActivity(BackgroundActivity.class, shown).create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (screen != null) {
			Sessions.save(dialog, screen);
		}
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is destroyed so that the next answer builds a fresh one and getLatestDialog
		// returns the new dialog.
		c.destroy();
	}

	private static void tree(String node, String value) {
		// The 4 and false are passed as they stand. The assertion fails setup at once if the
		// engine refuses a node.
		assertEquals(0, DMEFacade.mtreeSetNative(node, value, 4, false));
	}
}
