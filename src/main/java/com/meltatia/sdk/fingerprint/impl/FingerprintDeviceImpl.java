/*
 * Lazily created singleton that opens the fingerprint reader by initialising the USB host layer.
 * It uses the context that POSTerminalImpl.getAndoridContext returns, and close always succeeds.
 */
package com.meltatia.sdk.fingerprint.impl;

import com.digitalpersona.uareu.dpfpddusbhost.DPFPDDUsbHost;
import com.meltatia.sdk.impl.AbstractDriverDevice;
import com.meltatia.sdk.impl.POSTerminalImpl;

/**
 * The fingerprint reader: opening starts its reader library, whose Java side is DPFPDDUsbHost.
 * The library has no close of its own.
 */
public class FingerprintDeviceImpl extends AbstractDriverDevice {

	private static FingerprintDeviceImpl instance = null;

	public static FingerprintDeviceImpl getInstance() {
		if (instance == null) {
			instance = new FingerprintDeviceImpl();
		}
		return instance;
	}

	protected FingerprintDeviceImpl() {
		super(DEFAULT_ID);
	}

	@Override
	protected int openDriver(int logicalID) {
		return DPFPDDUsbHost.DPFPDDUsbInit(POSTerminalImpl.getAndoridContext());
	}

	@Override
	protected int closeDriver(int logicalID) {
		// Returning 0 lets AbstractDriverDevice.close clear the open state without touching the
		// reader.
		return 0;
	}
}
