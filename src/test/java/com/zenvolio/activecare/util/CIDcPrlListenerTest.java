package com.zenvolio.activecare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.zenvolio.activecare.CarrierHost;
import com.zenvolio.activecare.R;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.stubs.ShadowUiccTelephonyManager;
import com.zenvolio.stubs.TelephonyCarriersProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The carrier's activation broadcasts, through CIDcPrlListener, ActiveCareService and the engine
 * stand-in's sessions, to the dialogs, the phone service's flags and the SIM card. Dialogs are
 * written to target/screens/hfa_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowUiccTelephonyManager.class)
public class CIDcPrlListenerTest {

	private final CarrierHost host = new CarrierHost();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private void broadcast(String action) {
		// Actions are the package prefix followed by the given suffix.
		host.app.sendBroadcast(new Intent("com.zenvolio.activecare." + action));
	}

	private static String apnOf(ContentResolver cr, String name) {
		// Returns the apn column of the first row with that name, or null when no row matches.
		Cursor c = cr.query(Uri.parse("content://telephony/carriers"), new String[] {"apn"}, "name=?", new String[] {name}, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void ciDcSessionEndingOkShowsStartThenSuccessWhichResetsRadioAndApns() {
		Robolectric.setupContentProvider(TelephonyCarriersProvider.class, "telephony");
		ContentResolver cr = host.app.getContentResolver();
		ContentValues row = new ContentValues();
		row.put("name", "LTE ota");
		row.put("apn", "old");
		// The row starts as "old", so the final assertion proves it was rewritten from the ota_apn
		// setting.
		cr.insert(Uri.parse("content://telephony/carriers"), row);
		Settings.Global.putString(cr, "ota_apn", "ota.example");
		CarrierHost.setNode("./Ext/Server/Delay", "200");
		CarrierHost.setNode("./Ext/Server/Result", "0");

		broadcast("SPRINT_CI_DC_HFA_INTENT");
		// Waits for the success dialog 115; the start dialog 113 is expected to be the first one
		// recorded.
		host.waitForDialog(115);
		host.waitForSessionsEnd();
		assertEquals(113, host.dialogId(0));
		assertEquals(1, host.phone.dcComplete);
		assertEquals(1, host.phone.fumoComplete);
		host.show(host.dialogs.get(0), "hfa_113_cidc_start");
		host.show(host.dialogs.get(1), "hfa_115_cidc_success");
		// The radio reset comes after the dialogs, so it is polled rather than asserted at once.
		host.waitFor("the radio reset", () -> host.phone.radioResets == 1);
		assertEquals("ota.example", apnOf(cr, "LTE ota"));
	}

	@Test
	public void ciDcSessionFailingShowsRetryWaitThenFailureWithItsCode() {
		host.phone.errorDescriptions.put(16, "The server refused the request.");
		CarrierHost.setNode("./Ext/Server/Delay", "600");
		// The first attempt gets result 23, which leads to the retry-wait dialog 121; switching to
		// 16 before the retry makes the final failure dialog 122 carry code 16.
		CarrierHost.setNode("./Ext/Server/Result", "23");

		broadcast("SPRINT_CI_DC_HFA_INTENT");
		host.waitForDialog(121);
		CarrierHost.setNode("./Ext/Server/Result", "16");
		host.waitForDialog(122);
		host.waitForSessionsEnd();
		// The failure is the last dialog recorded and the retry wait the one before it.
		Intent fail = host.dialogs.get(host.dialogs.size() - 1);
		assertEquals(16, fail.getIntExtra("ERROR_CODE", 0));
		assertEquals(0, host.phone.dcComplete);
		ApplicationManager.nHFACIDCRetryCnt = 1; // the retry it was shown for
		host.show(host.dialogs.get(host.dialogs.size() - 2), "hfa_121_cidc_retry_wait");
		TextView text = (TextView) host.show(fail, "hfa_122_cidc_failure").findViewById(R.id.CIDC_FAILED);
		// The failure text must contain the code 16, for which a description is registered at the
		// start of the test.
		assertTrue(text.getText().toString().contains("16"));
	}

	@Test
	public void profileUpdateThroughSimEndsInSuccessSetting() {
		// The SIM shadow's update outcome is set before the broadcast; the test expects
		// user_update_profile to reach 3 and the update to be started with "01".
		ShadowUiccTelephonyManager.setUpdate("01", 1);
		host.app.sendBroadcast(new Intent("PKG0_UI_MODE_INFORMATIVE_action_update_profile"));
		ContentResolver cr = host.app.getContentResolver();
		host.waitFor("the profile result", () -> Settings.Global.getInt(cr, "user_update_profile", 0) == 3);
		assertEquals("01", ShadowUiccTelephonyManager.startedUpdate());
	}

	@Test
	public void userActivationWithProfileUpdateFailingEndsInFailure() {
		// With the SIM update set to 0 the flow ends in failure dialog 122 with code 555 and
		// setting 2, even though the server result is 0.
		ShadowUiccTelephonyManager.setUpdate("03", 0);
		CarrierHost.setNode("./Ext/Server/Delay", "1500");
		CarrierHost.setNode("./Ext/Server/Result", "0");

		broadcast("SPRINT_CI_DC_USER_INTENT");
		host.waitForDialog(122);
		host.waitForSessionsEnd();
		assertEquals(2, Settings.Global.getInt(host.app.getContentResolver(), "user_update_profile", 0));
		assertEquals(128, host.dialogId(0));
		assertEquals(555, host.dialogs.get(host.dialogs.size() - 1).getIntExtra("ERROR_CODE", 0));
	}

	@Test
	public void prlUpdateRunsOnSimAndInSessionThenStartsTheFirmwareCheck() {
		// The band the CI-DC session took from the server.
		Settings.Global.putString(host.app.getContentResolver(), "default_band", "Sprint");
		ShadowUiccTelephonyManager.setUpdate("01", 0);
		CarrierHost.setNode("./Ext/Server/Delay", "200");
		CarrierHost.setNode("./Ext/Server/Result", "0");

		broadcast("SPRINT_CI_PRL_DEV_INTENT");
		// Both 116 and 130 must appear; each is checked separately, so their order does not
		// matter.
		host.waitFor("the PRL results", () -> host.shown(116) && host.shown(130));
		host.waitForSessionsEnd();
		assertEquals(114, host.dialogId(0));
		assertEquals("02", ShadowUiccTelephonyManager.startedUpdate());
		assertEquals(1, host.phone.cmComplete);
		host.show(host.dialogs.get(0), "hfa_114_prl_start");
		// Only dialogs whose key is 116 are rendered; others shown during the flow are skipped.
		for (Intent d : host.dialogs) {
			if (d.getIntExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", 0) == 116) {
				host.show(d, "hfa_116_prl_success");
			}
		}
		// FUMO not done yet: the firmware check is asked for.
		host.waitFor("the firmware check", () -> shadowOf(host.app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.paragonfmc.action.RestartMUC".equals(i.getAction())));
		assertEquals(1, host.phone.tempFileClears);
	}

	@Test
	public void uiccUnlockSessionShowsTheLockStateTheServerSent() throws Exception {
		// Port 0 lets the system pick a free loopback port, read back below for the address node.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The server answers RSSB "1": unlocked for international use.
		byte[] reply = ("<SyncML><SyncBody><Replace><CmdID>2</CmdID><Item><Target><LocURI>./Sprint/SIM/RSSB</LocURI>"
				+ "</Target><Data>MQ==</Data></Item></Replace><Final/></SyncBody></SyncML>").getBytes("UTF-8");
		// Every request gets the same SyncML Replace of the RSSB node; the request body is read
		// fully before the reply is sent.
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.syncml.dm+xml");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			// Points the DM account's address node at the local server so the session's request
			// reaches it.
			CarrierHost.setNode("./DMAcc/AppAddr/Addr", "http://127.0.0.1:" + server.getAddress().getPort() + "/dm");
			broadcast("SPRINT_UICC_UNLOCK_INTENT");
			host.waitForDialog(135);
			host.waitForSessionsEnd();
		} finally {
			// Stopped in finally so a failed wait does not leave the server bound.
			server.stop(0);
		}
		assertEquals(133, host.dialogId(0));
		// refurbishedState 1 is what the RSSB value sent by the server produces.
		assertEquals(1, host.phone.refurbishedState);
		host.show(host.dialogs.get(0), "hfa_133_uicc_unlock_start");
		host.show(host.dialogs.get(host.dialogs.size() - 1), "hfa_135_uicc_unlocked_int");
	}
}
