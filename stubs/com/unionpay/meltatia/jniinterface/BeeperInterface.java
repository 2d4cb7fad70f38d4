package com.unionpay.meltatia.jniinterface;

/**
 * Stand-in for one of the classes the terminal itself provides in this package, which
 * Reflect.invokeNativeMethod calls: a beeper that counts its beeps.
 */
public class BeeperInterface {

	private static int beeps;

	public static synchronized int beep(int times) {
		beeps += times;
		return beeps;
	}
}
