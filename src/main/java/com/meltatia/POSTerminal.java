/*
 * Singleton factory for the terminal: getInstance creates the POSTerminalImpl once and returns
 * that same instance from then on. Subclasses answer device lookups by name and report the
 * terminal's details.
 */
package com.meltatia;

import android.content.Context;

import com.meltatia.sdk.impl.POSTerminalImpl;

/**
 * The SDK's entry: getInstance keeps the application's context and hands out the terminal.
 */
public abstract class POSTerminal {

	protected static Context androidContext;

	private static POSTerminal instance;

	public static synchronized POSTerminal getInstance(Context context) {
		// This is overwritten on every call, so the SDK keeps the context passed last, even after
		// the instance exists.
		androidContext = context;
		if (instance == null) {
			instance = new POSTerminalImpl();
		}
		return instance;
	}

	public abstract TerminalSpec getTerminalSpec();

	public abstract String[] listDevices();

	public abstract boolean isDeviceExist(String deviceName);

	public abstract Device getDevice(String deviceName);

	public abstract Device getDevice(String deviceName, int logicalID);

	public abstract DeviceSpec getDeviceSpec(String deviceName);
}
