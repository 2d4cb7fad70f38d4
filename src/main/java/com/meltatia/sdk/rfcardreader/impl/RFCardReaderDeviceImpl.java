/*
 * Lazily created singleton for the RF card reader on the default logical id. The hooks ignore the
 * logical id they receive, because RFCardReaderInterface open and close take none.
 */
package com.meltatia.sdk.rfcardreader.impl;

import com.meltatia.jniinterface.RFCardReaderInterface;
import com.meltatia.sdk.impl.AbstractDriverDevice;

public class RFCardReaderDeviceImpl extends AbstractDriverDevice {

	private static RFCardReaderDeviceImpl instance = null;

	public static RFCardReaderDeviceImpl getInstance() {
		if (instance == null) {
			instance = new RFCardReaderDeviceImpl();
		}
		return instance;
	}

	protected RFCardReaderDeviceImpl() {
		super(DEFAULT_ID);
	}

	@Override
	protected int openDriver(int logicalID) {
		return RFCardReaderInterface.open();
	}

	@Override
	protected int closeDriver(int logicalID) {
		return RFCardReaderInterface.close();
	}
}
