/*
 * JNI bindings that open and close the RF card reader; RFCardReaderDeviceImpl calls them.
 */
package com.meltatia.jniinterface;

/**
 * Static wrappers over the native RF card reader driver, which loads when the class initialises.
 */
public class RFCardReaderInterface {

	static {
		System.loadLibrary("brarovik_rfcardreader");
	}

	public static native int open();

	public static native int close();
}
