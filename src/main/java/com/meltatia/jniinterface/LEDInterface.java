/*
 * JNI bindings for the LEDs: each state call takes the LED's index, while open and close take none
 * and act on the driver as a whole.
 */
package com.meltatia.jniinterface;

/**
 * Static wrappers over the native LED driver, which loads when the class initialises. The LEDs are
 * addressed by their logical id.
 */
public class LEDInterface {

	static {
		System.loadLibrary("brarovik_led");
	}

	public static native int open();

	public static native int close();

	public static native int getStatus(int index);

	public static native int turnOn(int index);

	public static native int turnOff(int index);
}
