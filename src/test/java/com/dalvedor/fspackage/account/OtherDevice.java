/*
 * Acts as a second client that calls the school server directly over HTTP, bypassing the app.
 */
package com.dalvedor.fspackage.account;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** What another device does meanwhile: requests straight to the school server stand-in. */
final class OtherDevice {
	private OtherDevice() {
	}

	/**
	 * The result is lower-case hex padded to 32 digits, keeping leading zeros that BigInteger
	 * drops.
	 */
	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static String get(String pathAndQuery) throws Exception {
		// Reads the whole response as UTF-8 from port 81 of the fspackage.host host.
		try (InputStream in = new URL("http://" + System.getProperty("fspackage.host") + ":81" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
