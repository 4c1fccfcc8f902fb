package com.fz.gamesdk.extend.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {

	/**
	 * The MD5 of the string's UTF-8 bytes, in 32 lower-case hex digits; "" for null.
	 */
	public static String md5(String str) {
		if (str == null) {
			return "";
		}
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return "";
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
