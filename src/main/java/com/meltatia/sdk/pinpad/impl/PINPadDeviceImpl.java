/*
 * Lazily created singleton for the pinpad on the default logical id. Its driver hooks call
 * PinPadInterface open and close and return their results for AbstractDriverDevice to check.
 */
package com.meltatia.sdk.pinpad.impl;

import com.brarovik.jni.PinPadInterface;
import com.meltatia.sdk.impl.AbstractDriverDevice;

public class PINPadDeviceImpl extends AbstractDriverDevice {

	private static PINPadDeviceImpl instance = null;

	public static PINPadDeviceImpl getInstance() {
		if (instance == null) {
			instance = new PINPadDeviceImpl();
		}
		return instance;
	}

	protected PINPadDeviceImpl() {
		super(DEFAULT_ID);
	}

	@Override
	protected int openDriver(int logicalID) {
		return PinPadInterface.open();
	}

	@Override
	protected int closeDriver(int logicalID) {
		return PinPadInterface.close();
	}
}
