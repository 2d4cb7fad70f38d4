package com.meltatia.jniinterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the terminal's LED driver (LEDInterface's natives), a Robolectric shadow: four
 * LEDs, each on or off; any other index is no such device (-19).
 */
@Implements(LEDInterface.class)
public class ShadowLEDInterface {

	private static final DriverState driver = new DriverState();
	private static final boolean[] lit = new boolean[4];

	@Implementation
	protected static int open() {
		return driver.open();
	}

	@Implementation
	protected static int close() {
		return driver.close();
	}

	@Implementation
	protected static synchronized int getStatus(int index) {
		return set(index, null);
	}

	@Implementation
	protected static synchronized int turnOn(int index) {
		return set(index, true);
	}

	@Implementation
	protected static synchronized int turnOff(int index) {
		return set(index, false);
	}

	/**
	 * Sets the LED when on is given; gives its status, 1 lit or 0.
	 */
	private static int set(int index, Boolean on) {
		if (index < 0 || index >= lit.length) {
			return driver.ifOpened(-19);
		}
		if (driver.isOpened() && on != null) {
			lit[index] = on;
		}
		return driver.ifOpened(lit[index] ? 1 : 0);
	}
}
