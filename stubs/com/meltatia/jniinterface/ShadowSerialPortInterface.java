package com.meltatia.jniinterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

/**
 * Stand-in for the terminal's serial port driver (SerialPortInterface's natives), a Robolectric
 * shadow: a port with its send and receive lines joined, so a read gets back what was written.
 * A read waits for data up to its timeout and then fails with ETIMEDOUT (-110).
 */
@Implements(SerialPortInterface.class)
public class ShadowSerialPortInterface {

	private static final DriverState driver = new DriverState();
	private static final ArrayDeque<Byte> line = new ArrayDeque<Byte>();
	private static String portName;

	@Implementation
	protected static synchronized int open(String deviceName) {
		int result = driver.open();
		if (result == 0) {
			portName = deviceName;
		}
		return result;
	}

	@Implementation
	protected static synchronized int close() {
		line.clear();
		ShadowSerialPortInterface.class.notifyAll();
		return driver.close();
	}

	@Implementation
	protected static int setBaudrate(int baudrate) {
		return driver.ifOpened(baudrate > 0 ? 0 : -22);
	}

	@Implementation
	protected static synchronized int write(byte[] data, int offset, int length) {
		if (!driver.isOpened()) {
			return DriverState.ERR_NOT_OPENED;
		}
		for (int i = offset; i < offset + length; i++) {
			line.add(data[i]);
		}
		ShadowSerialPortInterface.class.notifyAll();
		return length;
	}

	@Implementation
	protected static synchronized int read(byte[] buffer, int length, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		try {
			while (driver.isOpened() && line.isEmpty() && System.currentTimeMillis() < end) {
				ShadowSerialPortInterface.class.wait(Math.max(1, end - System.currentTimeMillis()));
			}
		} catch (InterruptedException e) {
			return -4;
		}
		if (!driver.isOpened()) {
			return DriverState.ERR_NOT_OPENED;
		}
		if (line.isEmpty()) {
			return -110;
		}
		int count = 0;
		while (count < length && !line.isEmpty()) {
			buffer[count++] = line.poll();
		}
		return count;
	}

	public static synchronized String getPortName() {
		return portName;
	}
}
