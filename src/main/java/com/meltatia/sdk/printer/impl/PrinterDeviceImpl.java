/*
 * Lazily created singleton for the printer on the default logical id, opening and closing
 * PrinterInterface. PrinterBitmapUtil can also open that same driver itself when asked to.
 */
package com.meltatia.sdk.printer.impl;

import com.meltatia.jniinterface.PrinterInterface;
import com.meltatia.sdk.impl.AbstractDriverDevice;

public class PrinterDeviceImpl extends AbstractDriverDevice {

	private static PrinterDeviceImpl instance = null;

	public static PrinterDeviceImpl getInstance() {
		if (instance == null) {
			instance = new PrinterDeviceImpl();
		}
		return instance;
	}

	protected PrinterDeviceImpl() {
		super(DEFAULT_ID);
	}

	@Override
	protected int openDriver(int logicalID) {
		return PrinterInterface.open();
	}

	@Override
	protected int closeDriver(int logicalID) {
		return PrinterInterface.close();
	}
}
