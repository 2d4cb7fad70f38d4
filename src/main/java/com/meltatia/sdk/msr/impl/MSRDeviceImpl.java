/*
 * Lazily created singleton for the stripe reader on the default logical id. Its driver hooks pass
 * straight to MSRInterface open and close, and AbstractDriverDevice maps negative results to
 * exceptions.
 */
package com.meltatia.sdk.msr.impl;

import com.meltatia.jniinterface.MSRInterface;
import com.meltatia.sdk.impl.AbstractDriverDevice;

public class MSRDeviceImpl extends AbstractDriverDevice {

	private static MSRDeviceImpl instance = null;

	public static MSRDeviceImpl getInstance() {
		if (instance == null) {
			instance = new MSRDeviceImpl();
		}
		return instance;
	}

	protected MSRDeviceImpl() {
		super(DEFAULT_ID);
	}

	@Override
	protected int openDriver(int logicalID) {
		return MSRInterface.open();
	}

	@Override
	protected int closeDriver(int logicalID) {
		return MSRInterface.close();
	}
}
