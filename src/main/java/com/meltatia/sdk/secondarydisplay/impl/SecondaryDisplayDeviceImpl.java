/*
 * Lazily created singleton for the secondary display on the default logical id. Opening and
 * closing go to SecondaryDisplayInterface, and AbstractDriverDevice turns its negative results
 * into exceptions.
 */
package com.meltatia.sdk.secondarydisplay.impl;

import com.meltatia.jniinterface.SecondaryDisplayInterface;
import com.meltatia.sdk.impl.AbstractDriverDevice;

public class SecondaryDisplayDeviceImpl extends AbstractDriverDevice {

	private static SecondaryDisplayDeviceImpl instance = null;

	public static SecondaryDisplayDeviceImpl getInstance() {
		if (instance == null) {
			instance = new SecondaryDisplayDeviceImpl();
		}
		return instance;
	}

	protected SecondaryDisplayDeviceImpl() {
		super(DEFAULT_ID);
	}

	@Override
	protected int openDriver(int logicalID) {
		return SecondaryDisplayInterface.open();
	}

	@Override
	protected int closeDriver(int logicalID) {
		return SecondaryDisplayInterface.close();
	}
}
