/*
 * JNI bindings for the printer; PrinterBitmapUtil sends a whole raster command in one write,
 * passing the array and its full length.
 */
package com.meltatia.jniinterface;

/**
 * Static wrappers over the native printer driver, which loads when the class initialises. write
 * sends the printer its ESC/POS commands.
 */
public class PrinterInterface {

	static {
		System.loadLibrary("brarovik_printer");
	}

	public static native int open();

	public static native int close();

	public static native int write(byte[] data, int length);
}
