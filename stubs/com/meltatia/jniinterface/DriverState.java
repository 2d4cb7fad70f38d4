package com.meltatia.jniinterface;

/**
 * Stand-in part: what every stand-in driver of the terminal keeps, whether it is open, and the
 * driver's own codes for a second open and for a call on a closed driver.
 */
public final class DriverState {

	public static final int ERR_HAS_OPENED = -254;
	public static final int ERR_NOT_OPENED = -255;

	private boolean opened;

	public synchronized int open() {
		if (opened) {
			return ERR_HAS_OPENED;
		}
		opened = true;
		return 0;
	}

	public synchronized int close() {
		if (!opened) {
			return ERR_NOT_OPENED;
		}
		opened = false;
		return 0;
	}

	public synchronized boolean isOpened() {
		return opened;
	}

	/**
	 * result when the driver is open, else ERR_NOT_OPENED.
	 */
	public synchronized int ifOpened(int result) {
		return opened ? result : ERR_NOT_OPENED;
	}
}
