/*
 * Hex-encodes bytes, masking each with 0xFF so that negative values print as two digits: byte -1
 * gives ff, or FF in upper case.
 */
package com.meltatia.sdk.util;

public class ByteConvertStringUtil {

	/**
	 * Two hex digits per byte with no separators, upper case when asked; null gives null.
	 */
	public static String bytesToHexString(byte[] data, boolean upperCase) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
