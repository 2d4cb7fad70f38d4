/*
 * Writes SDK debug messages to logcat under one fixed tag.
 */
package com.meltatia.sdk.util;

import android.util.Log;

public class Debug {

	private static final String TAG = "MeltatiaSDK";

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
