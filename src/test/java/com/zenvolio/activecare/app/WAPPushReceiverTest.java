/*
 * Builds WAP pushes byte by byte (OMA DM notifications with their MD5 digest, WBXML provisioning
 * documents signed with an HMAC over a user PIN, and GSM data SMS wrapping a WSP push) and hands
 * them to WAPPushReceiver. receive returns the next service the receiver queued, or null when the
 * push was dropped. The tests then check that intent, the saved push file, the stored package-0
 * session id and, for bootstraps, the APN rows written through the telephony content provider. The
 * notification test also runs the started service against a loopback DM server that holds its
 * reply until the NI dialog is up. tearDown resets the static emergency-callback flag and closes
 * the persistent store, so neither carries into later tests.
 */
package com.zenvolio.activecare.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvolio.activecare.R;
import com.zenvolio.activecare.ui.BackgroundActivity;
import com.zenvolio.activecare.update.EmergencyCallModeListener;
import com.zenvolio.activecare.util.PersistentStore;
import com.zenvolio.activecare.util.WapPushBean;
import com.zenvolio.activecare.util.WapPushXmlFile;
import com.zenvolio.innodme.DMEFacade;
import com.zenvolio.innodme.cp.ApnContent;
import com.zenvolio.stubs.TelephonyCarriersProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Pushes built by hand, given to WAPPushReceiver as the phone's SMS stack broadcasts them.
 * (Robolectric registers manifest receivers by action only, so typed pushes go to onReceive.)
 */
@RunWith(RobolectricTestRunner.class)
public class WAPPushReceiverTest {

	private static final String WAP_PUSH = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	private static final String NOTIFICATION = "application/vnd.syncml.notification";
	private static final String BOOTSTRAP = "application/vnd.syncml.dm+wbxml";
	/**
	 * Tree node that the bootstrap tests write the PIN into; bootstrapHeader must be given the
	 * same PIN for a push to be accepted.
	 */
	private static final String USER_PIN = "./ZenvoLio/Custom/Configuration/PostLoad/UserPin";

	private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		EmergencyCallModeListener.state = false;
		PersistentStore.closeDataBase();
	}

	/**
	 * Turns hex text into bytes, two digits per byte, with spaces ignored so literals can be
	 * grouped; "c4 af" gives 0xC4, 0xAF. An odd number of digits drops the last one, since the
	 * length is halved with integer division.
	 */
	static byte[] hex(String s) {
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** OMA DM notification, version 1.1, server-initiated, with its MD5 digest. */
	static byte[] notification(int uiMode, int sessionId) throws Exception {
		ByteArrayOutputStream trigger = new ByteArrayOutputStream();
		byte[] server = "dmserver".getBytes();
		// The UI mode is shifted into bits 4 and 5 of the second byte, so uiMode 2 gives 0xC0 |
		// 0x20 | 0x08 = 0xE8. The session id takes two bytes, high byte first, so 0x1234 becomes
		// 0x12, 0x34. The server name follows, preceded by its length.
		trigger.write(new byte[] {0x02, (byte) (0xC0 | uiMode << 4 | 0x08), 0, 0, 0,
				(byte) (sessionId >> 8), (byte) sessionId, (byte) server.length});
		trigger.write(server);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// The credential is Base64 of the MD5 of the server name and password joined by a colon.
		String cred = Base64.encodeToString(md5.digest("dmserver:secret".getBytes()), Base64.NO_WRAP);
		String body = Base64.encodeToString(md5.digest(trigger.toByteArray()), Base64.NO_WRAP);
		ByteArrayOutputStream pkg0 = new ByteArrayOutputStream();
		// The digest is the MD5 of credential, nonce text and the trigger's Base64 hash joined by
		// colons; it comes first, so the package is 16 digest bytes followed by the trigger.
		pkg0.write(md5.digest((cred + ":nonce:" + body).getBytes()));
		pkg0.write(trigger.toByteArray());
		return pkg0.toByteArray();
	}

	/**
	 * Appends one parameter entry: a fixed four-byte prefix that carries the name code, the
	 * value's bytes in the platform charset, then a fixed two-byte suffix.
	 */
	static void parm(ByteArrayOutputStream o, int name, String value) throws Exception {
		o.write(new byte[] {(byte) 0x87, (byte) name, 0x06, 0x03});
		o.write(value.getBytes());
		o.write(new byte[] {0, 1});
	}

	/** WBXML OMA CP document: an APN NAPDEF, a dial-up NAPDEF and an application using the APN. */
	static byte[] provisioningDoc(String appId) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(hex("030b6a00 c54601 c65501")); // <wap-provisioningdoc version="1.0"><characteristic type="NAPDEF">
		parm(o, 0x11, "NAP1");
		parm(o, 0x07, "Zen DM");
		parm(o, 0x08, "dm.zen.example");
		o.write(hex("8709068901 c65401")); // NAP-ADDRTYPE=APN <characteristic type="VALIDITY">
		parm(o, 0x12, "310");
		parm(o, 0x13, "120");
		o.write(hex("01 c65a01 870c069a01")); // </characteristic><characteristic type="NAPAUTHINFO"> AUTHTYPE=PAP
		parm(o, 0x0d, "zen");
		parm(o, 0x0e, "pw");
		o.write(hex("01 01 c65501")); // </characteristic></characteristic><characteristic type="NAPDEF">
		parm(o, 0x11, "NAP2");
		parm(o, 0x08, "+15550100");
		o.write(hex("8709068701 865401 01 c6000155 01")); // E164, <characteristic type="VALIDITY"/>; APPLICATION (page 1)
		// The application entry links to NAP1 by name, so the APN row for that NAP can carry the
		// server address. The two bootstrap documents in the tests differ only in appId, and that
		// alone decides whether a DM session is started.
		parm(o, 0x36, appId);
		parm(o, 0x22, "NAP1");
		parm(o, 0x34, "http://dm.zen.example/dm");
		o.write(hex("01 01"));
		return o.toByteArray();
	}

	/** WSP headers of a bootstrap: content type with SEC (USERPIN) and the HMAC-SHA1 of the body. */
	static byte[] bootstrapHeader(byte[] body, String pin) throws Exception {
		// Keyed with the PIN's bytes; the 20-byte HMAC-SHA1 is written as 40 uppercase hex digits.
		// A document signed with any other PIN is dropped, as pushesTheCodeRefusesAreDropped
		// shows.
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(pin.getBytes(), "HmacSHA1"));
		StringBuilder digest = new StringBuilder();
		for (byte b : mac.doFinal(body)) {
			digest.append(String.format("%02X", b));
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(hex("1f2d c2 9181 92"));
		o.write(digest.toString().getBytes());
		o.write(hex("00 af87"));
		return o.toByteArray();
	}

	/**
	 * Mirrors the SMS stack's delivery: action, MIME type, and the WSP header and body as
	 * byte-array extras. Either extra may be null, which the drop test relies on.
	 */
	static Intent push(String type, byte[] header, byte[] data) {
		Intent in = new Intent(WAP_PUSH);
		in.setType(type);
		in.putExtra("header", header);
		in.putExtra("data", data);
		return in;
	}

	/** A GSM data SMS to the WAP push port carrying a WSP push PDU. */
	static Intent dataSms(byte[] wsp) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// Fixed SMS PDU head. The next byte is the user-data length, counting the seven header
		// bytes written after it plus the WSP bytes, so a 20-byte WSP part gives 27. write(int)
		// keeps only the low eight bits, so the length holds only for WSP parts up to 248 bytes.
		pdu.write(hex("00 44 04812143 00 04 42101000000000"));
		pdu.write(7 + wsp.length);
		pdu.write(hex("060504 0b84 23f0"));
		pdu.write(wsp);
		Intent in = new Intent("android.intent.action.DATA_SMS_RECEIVED", android.net.Uri.parse("sms://localhost:2948"));
		in.putExtra("pdus", new Object[] {pdu.toByteArray()});
		return in;
	}

	private Intent receive(Intent in) {
		// onReceive is called directly; the next queued service, or null when none was started, is
		// how the tests tell a handled push from a dropped one.
		new WAPPushReceiver().onReceive(app, in);
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void notificationStartsNISessionWithItsDialogAndEnds() throws Exception {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(10,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 10, 0, true, NetworkInfo.State.CONNECTED));
		// the DM server is a loopback one that answers once the NI dialog is up
		final CountDownLatch shown = new CountDownLatch(1);
		final StringBuilder posted = new StringBuilder();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler holds its reply for up to 60 s until the dialog has been seen, keeping the
		// session open while the test inspects the NI dialog; an interrupt only makes it answer
		// early.
		server.createContext("/", ex -> {
			posted.append(new String(ex.getRequestBody().readAllBytes()));
			try {
				shown.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		// Declared outside the try so the finally block can destroy the activity if the test got
		// far enough to build it.
		ActivityController<BackgroundActivity> dialog = null;
		try {
			DMEFacade.startEngineNative();
			DMEFacade.mtreeSetNative("./DMAcc/AppAddr/Addr", "http://127.0.0.1:" + server.getAddress().getPort() + "/dm", 4, false);

			// Session id 0x1234 must reappear in the shared preference below, and is read back as
			// 0 once the session has ended.
			byte[] data = notification(2, 0x1234);
			Intent started = receive(push(NOTIFICATION, hex("c4af87"), data));
			assertEquals("com.zenvolio.activecare.NOTIFICATION_RECEIVED", started.getAction());
			assertArrayEquals(data, started.getByteArrayExtra("data"));
			assertEquals("screen on: interactive", 3, started.getLongExtra("ui_mode", -1));
			assertEquals(0x1234, app.getSharedPreferences(WAPPushReceiver.PKG0_SESS_ID_SHARED_PREF, 0).getLong("pkg0ssid", 0));
			// The push is also saved to a file with finish flag "0"; the later wait polls that
			// flag for "1" to learn that the session is over.
			WapPushBean saved = WapPushXmlFile.getWapPushFromFile(app);
			assertArrayEquals(data, Base64.decode(saved.getmBase64Data(), Base64.DEFAULT));
			assertEquals(NOTIFICATION, saved.getType());
			assertEquals("0", saved.getFinish());

			Robolectric.buildService(ActiveCareService.class, started).create().startCommand(0, 1);
			// Up to 600 polls of 50 ms, about 30 s, for the session to start the dialog activity;
			// peek leaves the intent queued for the get below.
			for (int i = 0; i < 600 && shadowOf(app).peekNextStartedActivity() == null; i++) {
				Thread.sleep(50);
			}
			Intent ni = shadowOf(app).getNextStartedActivity();
			// The service asks for dialog 125; building the activity from the same intent shows
			// it, and its text must be the NI start message.
			assertEquals(125, ni.getIntExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", -1));
			dialog = Robolectric.buildActivity(BackgroundActivity.class, ni).setup();
			assertEquals(app.getString(R.string.STR_NI_START_MSG),
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TXT_NI_START)).getText().toString());
			// Releases the server's held reply so the session can go on and finish.
			shown.countDown();

			for (int i = 0; i < 600 && !"1".equals(WapPushXmlFile.getWapPushInfo(app, WapPushXmlFile.Finish_TAG)); i++) {
				Thread.sleep(50);
			}
			// Idling runs the end-of-session work posted to the main thread, such as finishing the
			// dialog activity, before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("server-initiated session posted", posted.toString().contains("<Data>1200</Data>"));
			assertTrue("NI dialog closed at the end", dialog.get().isFinishing());
			assertEquals(0, app.getSharedPreferences(WAPPushReceiver.PKG0_SESS_ID_SHARED_PREF, 0).getLong("pkg0ssid", 0));
			// The active session can outlast the finish flag, so it gets its own wait of up to 5
			// s.
			for (int i = 0; i < 100 && app.getActiveSession() != null; i++) {
				Thread.sleep(50);
			}
			assertNull(app.getActiveSession());
		} finally {
			// Cleanup runs however the test ends: releasing the latch frees a handler still
			// holding a request before the server stops, and the address node is emptied again.
			shown.countDown();
			server.stop(0);
			DMEFacade.mtreeSetNative("./DMAcc/AppAddr/Addr", "", 4, false);
			if (dialog != null) {
				dialog.destroy();
			}
		}
	}

	@Test
	public void dataSmsIsRewrappedAndTakesTheSamePath() throws Exception {
		// The screen is set off before the push, and the same notification bytes must come out as
		// the data extra once the SMS and WSP wrapping are removed.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		byte[] data = notification(1, 0x0102);
		ByteArrayOutputStream wsp = new ByteArrayOutputStream();
		wsp.write(hex("01 06 03 c4af87")); // TID, push, headers: notification, DM application id
		wsp.write(data);

		Intent started = receive(dataSms(wsp.toByteArray()));
		assertEquals("com.zenvolio.activecare.NOTIFICATION_RECEIVED", started.getAction());
		assertArrayEquals(data, started.getByteArrayExtra("data"));
		assertEquals("background: no NI dialog", 1, started.getLongExtra("ui_mode", -1));
		assertEquals(0x0102, app.getSharedPreferences(WAPPushReceiver.PKG0_SESS_ID_SHARED_PREF, 0).getLong("pkg0ssid", 0));
	}

	@Test
	public void bootstrapInsertsItsApnsAndStartsBootstrapSessionForTheDMClient() throws Exception {
		// Registers the telephony provider under the "telephony" authority, so APN inserts land in
		// a table the test can query.
		Robolectric.setupContentProvider(TelephonyCarriersProvider.class, "telephony");
		DMEFacade.startEngineNative();
		// The PIN is written into the tree before any push arrives, because each bootstrap's HMAC
		// is checked against it.
		DMEFacade.mtreeSetNative(USER_PIN, "4711", 4, false);

		byte[] browser = provisioningDoc("w2");
		assertNull("APNs for a browser only: no DM session", receive(push(BOOTSTRAP, bootstrapHeader(browser, "4711"), browser)));

		byte[] doc = provisioningDoc("w7");
		Intent started = receive(push(BOOTSTRAP, bootstrapHeader(doc, "4711"), doc));
		assertEquals("com.zenvolio.activecare.BOOTSTRAP_RECEIVED", started.getAction());
		assertArrayEquals(doc, started.getByteArrayExtra("data"));

		// Columns are requested in the order of want below; rows sort by _id, so the last row
		// belongs to the second, accepted push.
		try (Cursor c = app.getContentResolver().query(ApnContent.APN_CONTENT_URI, new String[] {"name", "apn", "mcc",
				"mnc", "numeric", "user", "password", "authtype", "server", "type", "current"}, null, null, "_id")) {
			assertEquals("one row per push, none for the dial-up NAP", 2, c.getCount());
			c.moveToLast();
			// numeric is mcc followed by mnc, so "310" and "120" give "310120"; the user, password
			// and PAP choice come from the authentication block, and the server from the
			// application's address.
			String[] want = {"Zen DM", "dm.zen.example", "310", "120", "310120", "zen", "pw", "1",
					"http://dm.zen.example/dm", "default", "1"};
			for (int i = 0; i < want.length; i++) {
				assertEquals(c.getColumnName(i), want[i], c.getString(i));
			}
		}
	}

	@Test
	public void pushesTheCodeRefusesAreDropped() throws Exception {
		Robolectric.setupContentProvider(TelephonyCarriersProvider.class, "telephony");
		DMEFacade.startEngineNative();
		DMEFacade.mtreeSetNative(USER_PIN, "4711", 4, false);
		byte[] pkg0 = notification(0, 7);
		byte[] doc = provisioningDoc("w7");

		// One notification without a header, then one without data: both are refused with the same
		// log line, hence the count of 2.
		assertNull(receive(push(NOTIFICATION, null, pkg0)));
		assertNull(receive(push(NOTIFICATION, hex("c4af87"), null)));
		assertEquals(2, countLogs("InnoWAPPushReceiver", "Received invalid WAP push"));

		// Signed with a PIN other than the stored one: the bootstrap is refused and, as the query
		// below checks, no APN row is inserted.
		assertNull(receive(push(BOOTSTRAP, bootstrapHeader(doc, "0000"), doc)));
		assertEquals(1, countLogs("InnoWAPPushReceiver", "Bootstrap message integrity checking failed, has to discard..."));
		try (Cursor c = app.getContentResolver().query(ApnContent.APN_CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}

		// a data SMS for another application: no WAP push in it
		assertNull(receive(dataSms("hello".getBytes())));
		assertEquals(1, countLogs("InnoWAPPushReceiver", "Received invalid DATA SMS"));

		// With emergency-callback mode on, even a valid notification is dropped; tearDown clears
		// the static flag again.
		EmergencyCallModeListener.state = true;
		assertNull("emergency-callback mode", receive(push(NOTIFICATION, hex("c4af87"), pkg0)));
	}

	/**
	 * Counts log entries under the tag whose message matches exactly; entries build up within a
	 * test, so each count covers every earlier call in it.
	 */
	private static int countLogs(String tag, String msg) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			n += msg.equals(item.msg) ? 1 : 0;
		}
		return n;
	}
}
