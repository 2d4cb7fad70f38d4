/*
 * JNI bindings for the smart card reader; open and close take the slot's logical id, which
 * SmartCardReaderDeviceImpl passes through unchanged.
 */
package com.meltatia.jniinterface;

/**
 * Static wrappers over the native smart card reader driver, which loads when the class
 * initialises. Each card slot is a logical id.
 */
public class SmartCardReaderInterface {

	static {
		System.loadLibrary("brarovik_smartcardreader");
	}

	public static native int open(int logicalID);

	public static native int close(int logicalID);
}
