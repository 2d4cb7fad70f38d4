/*
 * JNI bindings for a serial port. open names the device, while close, setBaudrate, write and read
 * take no port argument. write sends length bytes from data, starting at offset.
 */
package com.meltatia.jniinterface;

/**
 * Static wrappers over the native serial port driver, which loads when the class initialises.
 */
public class SerialPortInterface {

	static {
		System.loadLibrary("brarovik_serialport");
	}

	public static native int open(String deviceName);

	public static native int close();

	public static native int setBaudrate(int baudrate);

	public static native int write(byte[] data, int offset, int length);

	/**
	 * Returns the count of bytes read into buffer, waiting at most timeout ms for them.
	 */
	public static native int read(byte[] buffer, int length, int timeout);
}
