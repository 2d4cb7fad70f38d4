/*
 * Static helpers for timeout rounding, array membership, status scanning and reading the device
 * model from a system property, each bracketed by debug log calls.
 */
package com.meltatia.sdk.common;

import android.util.Log;

import com.meltatia.sdk.util.Debug;

public class Common {

	/**
	 * number of 1000-unit steps needed to cover timeout, rounded up
	 */
	public static int getTimes(int timeout) {
		Debug.debug("<<<<< Common getTimes");
		// Rounds up for positive input: 2500 gives 2, and the remainder 500 adds 1, so 3; 2000
		// gives exactly 2.
		int times = timeout / 1000;
		int remainder = timeout % 1000;
		if (remainder > 0) {
			times += 1;
		}
		Debug.debug(" Common getTimes >>>>>");
		return times;
	}

	public static boolean isInner(int value, int[] values) {
		boolean isInner = false;
		Debug.debug("<<<<< Common isInner");
		for (int x : values) {
			if (value == x) {
				isInner = true;
				return isInner;
			}
		}
		Debug.debug(" Common isInner>>>>>");
		return isInner;
	}

	public static boolean isOpened(int[] statuses) {
		boolean isOpen = true;
		Debug.debug("<<<<< Common isOpened");
		// Returns true as soon as any entry equals 1; an empty array yields false.
		for (int i : statuses) {
			if (i == 1) {
				return isOpen;
			}
		}
		Debug.debug(" Common isOpened>>>>>");
		isOpen = false;
		return isOpen;
	}

	public static String getModel() {
		Debug.debug("<<<<< Common getModel");
		String str = SystemProperties.getSystemPropertie("ro.product.model");
		// Normalizes the model text, e.g. " ab c " becomes "AB_C".
		str = str.trim().replace(" ", "_").toUpperCase();
		Log.e("model", str);
		Debug.debug(" Common getModel>>>>>");
		return str;
	}

}
