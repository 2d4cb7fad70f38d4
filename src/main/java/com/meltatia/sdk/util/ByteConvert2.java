/*
 * Returns a new array holding a prefix: length 3 on an 8-byte array gives its first 3 bytes.
 */
package com.meltatia.sdk.util;

public class ByteConvert2 {

	/**
	 * The first length bytes of data.
	 */
	public static byte[] subByteArray(byte[] data, int length) {
		byte[] sub = new byte[length];
		System.arraycopy(data, 0, sub, 0, length);
		return sub;
	}
}
