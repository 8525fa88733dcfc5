/*
 * Sets a password key, encrypts, and decrypts in the test itself with the JCE to pin down the
 * format. The decoded Base64 holds a 16-byte salt, a 12-byte IV, and AES-GCM ciphertext with a
 * 128-bit tag. The key is derived with PBKDF2-HMAC-SHA256 over 10000 iterations into 128 bits, and
 * it is reset after each test.
 */
package com.ibm.cic.common.core.api.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * encryptString: the text comes back with the password key, in the documented format.
 */
public class EncryptionUtilsTest {

	@AfterEach
	public void resetKey() {
		// The password key is static state, so it goes back to null after each test and later
		// tests do not see "myKey".
		EncryptionUtils.setPasswordKey(null);
	}

	private static String decrypt(String encrypted, String key) throws Exception {
		byte[] all = Base64.getDecoder().decode(encrypted);
		// Bytes 0 to 15 hold the salt and bytes 16 to 27 hold the IV; the ciphertext starts at
		// offset 28.
		byte[] salt = Arrays.copyOfRange(all, 0, 16);
		byte[] iv = Arrays.copyOfRange(all, 16, 28);
		// The salt, iteration count and key length must match what encrypt uses, or decryption
		// fails.
		byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(key.toCharArray(), salt, 10000, 128)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
		// Decrypts from offset 28 to the end, tag included; doFinal throws if the key or the
		// layout does not match.
		return new String(cipher.doFinal(all, 28, all.length - 28), StandardCharsets.UTF_8);
	}

	@Test
	public void encryptsWithThePasswordKey() throws Exception {
		EncryptionUtils.setPasswordKey("myKey");
		String first = EncryptionUtils.encrypt("secret");
		assertEquals("secret", decrypt(first, "myKey"));
		// a fresh salt and IV each time
		assertNotEquals(first, EncryptionUtils.encrypt("secret"));
	}
}
