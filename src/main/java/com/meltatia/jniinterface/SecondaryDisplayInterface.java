/*
 * JNI bindings that open and close the secondary display; SecondaryDisplayDeviceImpl returns their
 * results unchanged.
 */
package com.meltatia.jniinterface;

/**
 * Static wrappers over the native secondary display driver, which loads when the class initialises.
 */
public class SecondaryDisplayInterface {

	static {
		System.loadLibrary("brarovik_secondarydisplay");
	}

	public static native int open();

	public static native int close();
}
