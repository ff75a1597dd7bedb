/*
 * Drives the engine's HTTP control commands through DMEFacade.devCtl against a loopback
 * HttpServer. An exchange follows the order open() uses: INITIALIZE, SETTIMEOUT, SETVERSION,
 * SETMETHOD, headers and SETREQUESTBODY, then SENDREQUEST, reads of status, headers and body, and
 * TERMINATE. The /dm handler stores the method, content type, HMAC header and body in fields the
 * tests assert on, while /slow only delays its reply. Command replies come back as bytes and are
 * read as strings, with "0" meaning success.
 */
package com.zenvolio.hb.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.app.SessionInfo;
import com.zenvolio.innodme.DMEFacade;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's HTTP transport: DMEFacade.devCtl("HTTP", ...) as the engine calls it, against a
 * loopback server that records what it received.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpImplementationTest {
	/**
	 * A fixed reply of 66 characters, whose length also sets the expected chunk count.
	 */
	private static final String REPLY = "<SyncML><SyncBody><Status>200</Status><Final/></SyncBody></SyncML>";
	private HttpServer server;
	private String base;
	/**
	 * These stay null until /dm receives a request, so a null seenBody proves nothing reached it.
	 */
	private String seenMethod, seenType, seenHmac, seenBody;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/dm", ex -> {
			seenMethod = ex.getRequestMethod() + " " + ex.getRequestURI();
			seenType = ex.getRequestHeaders().getFirst("Content-Type");
			seenHmac = ex.getRequestHeaders().getFirst("x-syncml-hmac");
			seenBody = new String(ex.getRequestBody().readAllBytes());
			reply(ex);
		});
		server.createContext("/slow", ex -> {
			try {
				// 1500 ms is longer than the 300 ms read timeout used in the timeout test.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			reply(ex);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// SETREQUESTBODY reads the active session, as during an engine session
		SessionInfo si = new SessionInfo();
		si.setSessionInfo(null, 6, 1, 3);
		((ApplicationManager) RuntimeEnvironment.getApplication()).addSession(si);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void reply(HttpExchange ex) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", "application/vnd.syncml.dm+xml");
		// Uses the string length as the byte count, which matches because the reply is ASCII.
		ex.sendResponseHeaders(200, REPLY.length());
		ex.getResponseBody().write(REPLY.getBytes());
		ex.close();
	}

	private static String http(String cmd, String arg) {
		byte[] r = DMEFacade.devCtl("HTTP", cmd, arg.getBytes());
		// A null reply from devCtl is passed through as null.
		return r == null ? null : new String(r);
	}

	private static String open(String timeouts, String body) {
		http("INITIALIZE", "");
		http("SETTIMEOUT", timeouts);
		http("SETVERSION", "IPTH_HTTP_VERSION_11");
		http("SETMETHOD", "IPTH_HTTP_METHOD_POST");
		http("SETREQUESTHEADER", "Content-Type application/vnd.syncml.dm+xml");
		return http("SETREQUESTBODY", body);
	}

	@Test
	public void engineExchangePostsBodyAndReadsReplyInChunks() throws Exception {
		String body = "<SyncML><SyncHdr>1</SyncHdr><SyncBody><Final/></SyncBody></SyncML>";
		assertEquals("0", open("2000 2000 2000", body));
		// The header is sent with mac=old, but the server sees a mac computed over the body, so
		// SENDREQUEST replaces it.
		assertEquals("0", http("SETREQUESTHEADER", "x-syncml-hmac algorithm=MD5, username=\"A1000012345678\", mac=old"));
		assertEquals("0", http("SENDREQUEST", base + "/dm"));
		assertEquals("POST /dm", seenMethod);
		assertEquals("application/vnd.syncml.dm+xml", seenType);
		assertEquals(body, seenBody);
		assertEquals("algorithm=MD5, username=\"A1000012345678\", mac=" + mac("A1000012345678", body), seenHmac);

		assertEquals("200", http("GETRESPONSESTATUSCODE", ""));
		assertEquals("application/vnd.syncml.dm+xml", http("GETRESPONSEHEADERVALUE", "Content-Type"));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] chunk;
		int chunks = 0;
		// Each GETRESPONSEBODY call with "16" returns a status byte plus up to 16 body bytes, and
		// null once the body is used up.
		while ((chunk = DMEFacade.devCtl("HTTP", "GETRESPONSEBODY", "16".getBytes())) != null) {
			assertEquals("each chunk starts with a status byte", 0, chunk[0]);
			got.write(chunk, 1, chunk.length - 1);
			chunks++;
		}
		assertEquals(REPLY, got.toString());
		// Ceiling division: 66 bytes give (66 + 15) / 16 = 5 chunks, four of 16 bytes and one of
		// 2.
		assertEquals((REPLY.length() + 15) / 16, chunks);
		assertEquals("0", http("TERMINATE", ""));
	}

	@Test
	public void unreachableAnswers111AndReadTimeoutAnswers21() throws Exception {
		int closed;
		// The socket is bound and then closed, so its port is known to refuse connections, which
		// gives 111.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		open("2000 2000 2000", "<SyncML/>");
		assertEquals("111", http("SENDREQUEST", "http://127.0.0.1:" + closed + "/dm"));
		http("TERMINATE", "");

		// the read timeout is the third SETTIMEOUT value
		open("2000 5000 300", "<SyncML/>");
		// The 1500 ms delay exceeds the 300 ms read timeout, so the send answers 21.
		assertEquals("21", http("SENDREQUEST", base + "/slow"));
		http("TERMINATE", "");
		// /slow records nothing and /dm was never reached, so the body stays null.
		assertNull(seenBody);
	}

	@Test
	public void proxyGivenToInitializeCarriesTheRequest() {
		// The address given to INITIALIZE acts as the proxy, so the request for dm.invalid reaches
		// the local server with an absolute URI.
		http("INITIALIZE", base);
		http("SETTIMEOUT", "2000 2000 2000");
		http("SETMETHOD", "IPTH_HTTP_METHOD_POST");
		http("SETREQUESTBODY", "<SyncML/>");
		assertEquals("0", http("SENDREQUEST", "http://dm.invalid/dm"));
		assertEquals("POST http://dm.invalid/dm", seenMethod);
		http("TERMINATE", "");
	}

	/** The OMA DM HMAC: H(B64(H(user:password)):nonce:B64(H(body))), the password from the MEID. */
	private static String mac(String meid, String body) throws Exception {
		// The password is base64 of an MD5 over the MEID and two parts, with + turned into m, /
		// into f, and padding dropped.
		String psk = b64(md5((meid + "PSK_PART_A_PLACEHOLDER" + "PSK_PART_B_PLACEHOLDER").getBytes()))
				.replace('+', 'm').replace('/', 'f').replace("=", "");
		// The nonce is fixed at 12345.
		return b64(md5((b64(md5((meid + ":" + psk).getBytes())) + ":12345:" + b64(md5(body.getBytes()))).getBytes()));
	}

	private static byte[] md5(byte[] in) throws Exception {
		return MessageDigest.getInstance("MD5").digest(in);
	}

	private static String b64(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP);
	}
}
