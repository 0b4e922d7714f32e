/*
 * Stand-in for the licence policy's obfuscator: it keeps nothing.
 */
package com.android.vending.licensing;

public class AESObfuscator {
	/**
	 * Ignores its arguments; the real one derives an AES key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
