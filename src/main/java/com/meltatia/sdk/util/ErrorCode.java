/*
 * Splits negative native results into software and hardware error codes, while zero and positive
 * results give 0 for both. For example, -300 gives software -44 and hardware -1.
 */
package com.meltatia.sdk.util;

/**
 * A negative native result carries two codes: its low byte is the software code (an errno, or the
 * driver's own -200..-255) and the bits above it the hardware code. Both come back negative, and
 * 0 when absent: -((3 << 8) | 110) gives software -110 and hardware -3.
 */
public class ErrorCode {

	public static int transfer2SoftWareErrorCode(int result) {
		return result < 0 ? -(-result & 0xFF) : 0;
	}

	public static int transfer2HardWareErrorCode(int result) {
		return result < 0 ? -(-result >> 8) : 0;
	}
}
