package com.brarovik.jni;

import com.meltatia.jniinterface.DriverState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the terminal's pinpad driver (PinPadInterface's natives), a Robolectric shadow: it
 * opens and closes, and turns the pinblock callback on while it is open.
 */
@Implements(PinPadInterface.class)
public class ShadowPinPadInterface {

	private static final DriverState driver = new DriverState();

	@Implementation
	protected static int open() {
		return driver.open();
	}

	@Implementation
	protected static int close() {
		return driver.close();
	}

	@Implementation
	protected static int setPinblockCallback() {
		return driver.ifOpened(0);
	}
}
