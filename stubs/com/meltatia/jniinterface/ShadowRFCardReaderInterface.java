package com.meltatia.jniinterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the terminal's RF card reader driver (RFCardReaderInterface's natives), a Robolectric shadow
 * that keeps whether it is open.
 */
@Implements(RFCardReaderInterface.class)
public class ShadowRFCardReaderInterface {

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
