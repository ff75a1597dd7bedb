/*
 * Turns a PEM public key read from a stream into a PublicKey and encrypts short byte arrays with
 * it. loadPublicKey must run first, and its result is passed to encryptData on each call.
 * encryptData builds a new Cipher every time, so no cipher state is shared between calls or
 * threads.
 */
package com.zenvolio.activecare.dme;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public-key encryption of the nonce the device returns to the server.
 */
public class RSAUtils {

	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	/**
	 * Reads a PEM "PUBLIC KEY" (X.509 SubjectPublicKeyInfo): the lines between the BEGIN and END
	 * markers are the Base64 key. The stream is closed.
	 */
	public static PublicKey loadPublicKey(InputStream in) throws Exception {
		StringBuilder body = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// A line starting with five dashes is taken as a BEGIN or END marker and dropped;
				// all other lines are trimmed and joined into one Base64 string for decoding.
				if (!line.startsWith("-----")) {
					body.append(line.trim());
				}
			}
		} finally {
			reader.close();
		}
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64Utils.decode(body.toString()));
		return KeyFactory.getInstance("RSA").generatePublic(keySpec);
	}

	/**
	 * Encrypts data with RSA and PKCS#1 v1.5 padding; data must be at most the key size in bytes
	 * less 11.
	 */
	public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// For a 2048-bit key the input may be at most 256 - 11 = 245 bytes, and the result is
		// always 256 bytes.
		return cipher.doFinal(data);
	}
}
