package com.eg;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords that the agent's settings and test arguments carry: AES, written as
 * Base64. decrypt gives back a value that is not such text unchanged, so a password given in
 * the clear still works.
 */
public class EgCrypt {
	private static SecretKeySpec key() throws Exception {
		byte[] k = MessageDigest.getInstance("SHA-256").digest("agent-settings".getBytes(StandardCharsets.UTF_8));
		// The first 16 bytes of the digest make an AES-128 key. It is the same on every call, so
		// what encrypt writes, decrypt reads back.
		return new SecretKeySpec(Arrays.copyOf(k, 16), "AES");
	}

	public static String encrypt(String value) {
		if (value == null)
			return null;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key());
			return Base64.getEncoder().encodeToString(c.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// When the cipher fails, the value is returned as given.
			return value;
		}
	}

	public static String decrypt(String value) {
		if (value == null)
			return null;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key());
			return new String(c.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Text that is not valid Base64, or whose padding does not check out after decrypting,
			// comes back unchanged.
			return value;
		}
	}

	/** The older form of encrypt, which the same decrypt reads. */
	public static String oldencrypt(String value) {
		return encrypt(value);
	}

	/** encrypt, the flag saying the value is a password the agent keeps in its settings. */
	public static String encrypt(String value, boolean isPassword) {
		return encrypt(value);
	}
}
