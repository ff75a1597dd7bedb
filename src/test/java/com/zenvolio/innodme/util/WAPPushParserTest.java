/*
 * Builds a WSP push PDU in memory and checks what WAPPushParser reports for it: bootstrap, the
 * SyncML DM content type, the body, the header length and integrity. The key for the MAC comes
 * from a fixed IMSI, which the test puts into a GSM telephony shadow before it constructs any
 * parser. One helper call signs a body and sends the same body, so the MAC matches. A second call
 * signs the original body but sends a changed copy, and integrity must then fail.
 */
package com.zenvolio.innodme.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** A raw WSP push PDU of a bootstrap signed with the network PIN (GSM: the IMSI) is checked. */
@RunWith(RobolectricTestRunner.class)
public class WAPPushParserTest {

	private static final String IMSI = "310120123456789";

	/**
	 * Signs signedBody but writes sentBody after the headers, so a caller can make the MAC match
	 * or not by choosing the two arrays.
	 */
	private static byte[] pdu(byte[] signedBody, byte[] sentBody) throws Exception {
		// network PIN: the IMSI in semi-octets behind the odd-length indicator 9
		String digits = "9" + IMSI;
		// "9" plus 15 IMSI digits makes 16 digits, so the key is 8 bytes.
		byte[] key = new byte[digits.length() / 2];
		for (int i = 0; i < key.length; i++) {
			// The first digit of each pair goes in the low nibble and the second in the high
			// nibble, so "93" packs to 0x39 and "10" to 0x01.
			key[i] = (byte) ((digits.charAt(2 * i) - '0') | (digits.charAt(2 * i + 1) - '0') << 4);
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(signedBody)) {
			hex.append(String.format("%02x", b));
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// TID, push, headers length 47: content type (length 45) dm+wbxml, SEC=NETWPIN, MAC=...
		o.write(new byte[] {0x25, 0x06, 47, 0x1f, 45, (byte) 0xc2, (byte) 0x91, (byte) 0x80, (byte) 0x92});
		// HMAC-SHA1 yields 20 bytes, which is 40 hex characters. The four bytes after 45, these 40
		// characters and the trailing NUL add up to the declared 45, and with 0x1f and 45 itself
		// the header block is 47 bytes. A different hash length would break both counts.
		o.write(hex.toString().getBytes());
		o.write(0);
		o.write(sentBody);
		return o.toByteArray();
	}

	@Test
	public void integrityPassesForTheSignedBodyAndFailsForAnother() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setSubscriberId(IMSI);
		byte[] body = {0x03, 0x0b, 0x6a, 0x00, 0x45, 0x01};

		WAPPushParser signed = new WAPPushParser(ctx, pdu(body, body));
		assertTrue(signed.isBootstrap());
		assertEquals("application/vnd.syncml.dm+wbxml", signed.getContentType());
		assertArrayEquals(body, signed.getBody());
		// The header array spans exactly the 47 bytes declared after the push type, not the TID
		// and type bytes before them.
		assertEquals(47, signed.getHeader().length);
		assertTrue(signed.isIntegrity());

		byte[] changed = body.clone();
		// Only the sent copy changes, so the MAC still covers the original body and must no longer
		// match.
		changed[4] = 0x05;
		WAPPushParser tampered = new WAPPushParser(ctx, pdu(body, changed));
		assertTrue(tampered.isBootstrap());
		assertFalse(tampered.isIntegrity());
	}
}
