package com.meltatia.jniinterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the terminal's cash drawer driver (CashDrawerInterface's natives), a Robolectric
 * shadow: it keeps whether it is open and how often the drawer was kicked out.
 */
@Implements(CashDrawerInterface.class)
public class ShadowCashDrawerInterface {

	private static final DriverState driver = new DriverState();
	private static int kicks;

	@Implementation
	protected static int open() {
		return driver.open();
	}

	@Implementation
	protected static int close() {
		return driver.close();
	}

	@Implementation
	protected static synchronized int kickOut() {
		int result = driver.ifOpened(0);
		if (result == 0) {
			kicks++;
		}
		return result;
	}

	public static synchronized int getKicks() {
		return kicks;
	}
}
