package com.solnedex.arbrowser.general;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The AR view's licence-key members that POIManager reads. No key is made here: pk stays empty
 * until the integrator sets it, and the native check refuses in any case.
 */
class ARbrowserView {
	/** The integrator's licence key. */
	static String pk = "";

	/** The key without spaces and dashes. */
	static String redClean(String key) {
		return key == null ? "" : key.replace(" ", "").replace("-", "");
	}

	/** SHA-256 of the UTF-8 text, as lower-case hex. */
	static String sString(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
