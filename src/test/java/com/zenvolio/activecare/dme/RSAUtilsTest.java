/*
 * Round-trips a nonce through RSAUtils and Base64Utils. The public half of a freshly generated
 * 1024-bit RSA pair is wrapped as PEM and loaded back, then used to encrypt the nonce. The Base64
 * text is finally decrypted with the private half using the JCE PKCS#1 v1.5 cipher.
 */
package com.zenvolio.activecare.dme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

	@Test
	public void nonceEncryptedWithPemKeyDecryptsWithPrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// The MIME encoder splits the key body into 64-character lines joined by "\n", the layout
		// of a PEM file.
		String pem = "-----BEGIN PUBLIC KEY-----\n"
				+ Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pair.getPublic().getEncoded())
				+ "\n-----END PUBLIC KEY-----\n";
		String nonce = "NONCE_PREFIX_PLACEHOLDER12345600000000000000Z";

		// As DMENativeInterface.responseNonce does it.
		PublicKey publicKey = RSAUtils.loadPublicKey(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
		String text = Base64Utils.encode(RSAUtils.encryptData(nonce.getBytes(), publicKey));
		// The encoded ciphertext must be one line; the text itself is the failure message.
		assertFalse(text, text.contains("\n"));

		// Decryption yields the nonce only if encryptData used matching RSA PKCS#1 padding.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertEquals(nonce, new String(cipher.doFinal(Base64Utils.decode(text))));
	}
}
