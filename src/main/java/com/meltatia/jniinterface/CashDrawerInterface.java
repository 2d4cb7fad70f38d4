/*
 * JNI bindings for the cash drawer; open, close and kickOut each return the driver's raw int
 * status.
 */
package com.meltatia.jniinterface;

/**
 * Static wrappers over the native cash drawer driver, which loads when the class initialises.
 */
public class CashDrawerInterface {

	static {
		System.loadLibrary("brarovik_cashdrawer");
	}

	public static native int open();

	public static native int close();

	public static native int kickOut();
}
