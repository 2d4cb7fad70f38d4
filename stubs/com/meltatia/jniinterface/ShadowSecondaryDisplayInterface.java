package com.meltatia.jniinterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the terminal's secondary display driver (SecondaryDisplayInterface's natives), a Robolectric shadow
 * that keeps whether it is open.
 */
@Implements(SecondaryDisplayInterface.class)
public class ShadowSecondaryDisplayInterface {

	private static final DriverState driver = new DriverState();

	@Implementation
	protected static int open() {
		return driver.open();
	}

	@Implementation
	protected static int close() {
		return driver.close();
	}
}
