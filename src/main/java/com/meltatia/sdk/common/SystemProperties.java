/*
 * Reads Android system properties; the one-argument get and getSystemPropertie both fall back to
 * get(key, "").
 */
package com.meltatia.sdk.common;

/**
 * The system properties; a missing key gives "".
 */
public class SystemProperties {

	public static String get(String key) {
		return get(key, "");
	}

	public static String get(String key, String def) {
		return android.os.SystemProperties.get(key, def);
	}

	public static String getSystemPropertie(String key) {
		return get(key);
	}
}
