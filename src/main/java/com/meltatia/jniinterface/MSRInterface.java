/*
 * JNI bindings that open and close the magnetic stripe reader; MSRDeviceImpl calls them.
 */
package com.meltatia.jniinterface;

/**
 * Static wrappers over the native magnetic stripe reader driver, which loads when the class initialises.
 */
public class MSRInterface {

	static {
		System.loadLibrary("brarovik_msr");
	}

	public static native int open();

	public static native int close();
}
