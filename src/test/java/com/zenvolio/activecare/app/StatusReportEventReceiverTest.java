/*
 * Runs a loopback HTTP server at /dm that records every request body, points the DM account
 * address in the management tree at it, and drives status-report broadcasts through the receiver
 * and the service until each session has posted. Setup order matters: the server starts first so
 * its port is known, then Wi-Fi is marked connected, then the engine starts and the address is
 * written. One test checks the SyncML posted for a success and a failure result; the other checks
 * that broadcasts without their bundle start no service.
 */
package com.zenvolio.activecare.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenvolio.activecare.Sessions;
import com.zenvolio.innodme.DMEFacade;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Operation status reports: the op.status broadcast becomes a generic alert session (type 8) whose
 * SyncML the engine stand-in posts to a loopback DM server; broadcasts without their bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusReportEventReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Request bodies in arrival order; synchronized because the server's handler thread appends
	 * while the test thread reads the size and the entries.
	 */
	private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back below when building the DM address;
		// backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/dm", exchange -> {
			posted.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// Length -1 means no response body, so closing the exchange completes the reply.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// the device reaches the DM server over Wi-Fi, so no mobile FOTA network is waited for
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The engine must be running before a tree node can be written; the assertion stops the
		// setup if it fails to start.
		assertTrue(DMEFacade.startEngineNative());
		// The address holds the chosen port and the /dm context, so the engine's posts reach the
		// handler above.
		DMEFacade.mtreeSetNative("./DMAcc/AppAddr/Addr", "http://127.0.0.1:" + server.getAddress().getPort() + "/dm", 4, true);
	}

	/** Stops the loopback server and the timer that ends the process two minutes after a session. */
	@After
	public void stop() throws Exception {
		server.stop(0);
		Sessions.disarmAppEnd();
	}

	@Test
	public void statusReportSendsGenericAlertWithTheCorrelator() throws Exception {
		report("corr-42", "IPTH_HAL_OK");
		report("corr-43", "IPTH_HAL_ERR");
		// Exactly one post per report: report waits for each session to end, so the second report
		// cannot overtake the first.
		assertEquals(2, posted.size());
		assertTrue(posted.get(0), posted.get(0).contains(
				"<Alert><CmdID>2</CmdID><Data>1226</Data><Correlator>corr-42</Correlator><Item><Data>1200</Data></Item></Alert>"));
		// The failure status yields a different item data than the success case, while the
		// correlator is still taken from the bundle.
		assertTrue(posted.get(1), posted.get(1).contains("<Correlator>corr-43</Correlator><Item><Data>1450</Data></Item>"));
	}

	@Test
	public void broadcastsWithoutTheirBundleAreDropped() {
		// All three actions are sent with no extras at all.
		app.sendBroadcast(new Intent(StatusReportEventReceiver.STATUS_REPORT_ACTION));
		app.sendBroadcast(new Intent(URIChangeEventReceiver.URI_CHANGE));
		app.sendBroadcast(new Intent(URIChangeEventReceiver.URI_GET));
		// Idling delivers the broadcasts before the check that no service was queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Broadcasts a status report, runs the service it starts and waits for the session's end. */
	private void report(String correlator, String status) throws Exception {
		Bundle b = new Bundle();
		b.putString(StatusReportEventReceiver.BLOB_INC_CORRELATOR, correlator);
		b.putString(StatusReportEventReceiver.STATUS_OF_OPERATION, status);
		app.sendBroadcast(new Intent(StatusReportEventReceiver.STATUS_REPORT_ACTION)
				.putExtra(StatusReportEventReceiver.IPTH_STATUS_OF_OPERATION_PARAMS, b));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ActiveCareService.REPORT_OP_STATUS_ACTION, started.getAction());
		// Both counts are taken before the service runs; the loop below waits until each of them
		// has grown.
		int posts = posted.size(), timers = Sessions.appEndTimers().size();
		Robolectric.buildService(ActiveCareService.class, started).create().startCommand(0, 1);
		// the session ends with actionSessionFinished, which arms the termination timer
		for (int i = 0; i < 400 && (posted.size() == posts || Sessions.appEndTimers().size() == timers); i++) {
			// At most 400 rounds of 25 ms, about ten seconds; the loop ends without failing, so a
			// session that never finishes is caught by the caller's assertions.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
}
