package com.meltatia.jniinterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the terminal's printer driver (PrinterInterface's natives), a Robolectric shadow
 * that keeps whether it is open and every command it was sent.
 */
@Implements(PrinterInterface.class)
public class ShadowPrinterInterface {

	private static final DriverState driver = new DriverState();
	private static final List<byte[]> sent = new ArrayList<byte[]>();

	@Implementation
	protected static int open() {
		return driver.open();
	}

	@Implementation
	protected static int close() {
		return driver.close();
	}

	@Implementation
	protected static synchronized int write(byte[] data, int length) {
		int result = driver.ifOpened(length);
		if (result >= 0) {
			sent.add(Arrays.copyOf(data, length));
		}
		return result;
	}

	public static synchronized List<byte[]> getSent() {
		return new ArrayList<byte[]>(sent);
	}
}
