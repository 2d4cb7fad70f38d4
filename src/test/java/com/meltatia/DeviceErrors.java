/*
 * Shared test helper that checks a call throws DeviceException and returns its code for
 * comparison.
 */
package com.meltatia;

import static org.junit.Assert.assertThrows;

import org.junit.function.ThrowingRunnable;

public final class DeviceErrors {

	/** The code of the DeviceException that call throws. */
	public static int codeOf(ThrowingRunnable call) {
		return assertThrows(DeviceException.class, call).getCode();
	}
}
