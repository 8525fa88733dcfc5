package com.ibm.cic.common.core.api.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings (such as passwords put in response files) with a key derived from the
 * password key of the session (-passwordKey), or from a built-in key when none was set.
 * The result is Base64 of salt (16 bytes), IV (12 bytes) and the AES-GCM cipher text.
 */
public class EncryptionUtils {

	private static final String DEFAULT_KEY = "cic.encryption.default.key"; //$NON-NLS-1$
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;
	private static final int ITERATIONS = 10000;

	private static String passwordKey;
	private static final SecureRandom random = new SecureRandom();

	public static synchronized void setPasswordKey(String key) {
		passwordKey = key;
	}

	private static synchronized char[] getKey() {
		return (passwordKey == null || passwordKey.length() == 0 ? DEFAULT_KEY : passwordKey).toCharArray();
	}

	public static String encrypt(String text) {
		try {
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(salt);
			random.nextBytes(iv);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256"); //$NON-NLS-1$
			byte[] key = factory.generateSecret(new PBEKeySpec(getKey(), salt, ITERATIONS, 128)).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv)); //$NON-NLS-1$
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] all = new byte[SALT_LENGTH + IV_LENGTH + encrypted.length];
			System.arraycopy(salt, 0, all, 0, SALT_LENGTH);
			System.arraycopy(iv, 0, all, SALT_LENGTH, IV_LENGTH);
			System.arraycopy(encrypted, 0, all, SALT_LENGTH + IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encodeToString(all);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
