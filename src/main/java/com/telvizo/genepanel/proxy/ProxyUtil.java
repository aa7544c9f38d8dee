package com.telvizo.genepanel.proxy;

/**
 * Decoding of hidden (encrypted) passwords. The decoder is not part of this code base: a hidden
 * password is refused, and a configuration gives an empty password instead (for example with the
 * database's trust authentication).
 */
public class ProxyUtil {

	public static String decryptPass(String encrypted) {
		throw new UnsupportedOperationException("Encrypted passwords are not supported; configure an empty password");
	}
}
