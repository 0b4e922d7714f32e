/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, under a key hashed from
 * the key string. encrypt draws a fresh random IV and puts it in front of the cipher text. decrypt
 * reads the IV back from the first 16 bytes, so it only decodes strings from encrypt made with the
 * same key string.
 */
package com.telrito.utilities.encryption;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from a key string; the encrypted text is Base64 of the IV and the cipher text.
 */
public class NewAES {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

		// Example: a 5-byte text pads to one 16-byte block, so output is 32 bytes and the Base64
		// string is 44 characters.
		byte[] output = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, output, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(output, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String text) throws Exception {
		byte[] input = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(input, 0, IV_LENGTH));
		return new String(cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// Keeps the first 16 of the 32 digest bytes, which gives an AES-128 key.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
