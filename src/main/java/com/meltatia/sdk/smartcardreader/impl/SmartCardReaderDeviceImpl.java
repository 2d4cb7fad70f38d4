/*
 * Keeps one device per card slot, created on first request and cached in a SparseArray keyed by
 * logical id. Repeated getInstance(n) calls therefore share the open state of slot n.
 */
package com.meltatia.sdk.smartcardreader.impl;

import android.util.SparseArray;

import com.meltatia.jniinterface.SmartCardReaderInterface;
import com.meltatia.sdk.impl.AbstractDriverDevice;

/**
 * One instance per card slot, the slot being its logical id.
 */
public class SmartCardReaderDeviceImpl extends AbstractDriverDevice {

	private static final SparseArray<SmartCardReaderDeviceImpl> instances = new SparseArray<SmartCardReaderDeviceImpl>();

	public static SmartCardReaderDeviceImpl getInstance() {
		return getInstance(DEFAULT_ID);
	}

	/**
	 * Synchronized so that two threads asking for the same slot get one instance rather than two.
	 */
	public static synchronized SmartCardReaderDeviceImpl getInstance(int logicalID) {
		SmartCardReaderDeviceImpl instance = instances.get(logicalID);
		if (instance == null) {
			instance = new SmartCardReaderDeviceImpl(logicalID);
			instances.put(logicalID, instance);
		}
		return instance;
	}

	protected SmartCardReaderDeviceImpl(int logicalID) {
		super(logicalID);
	}

	@Override
	protected int openDriver(int logicalID) {
		// The instance's own id reaches the driver, since AbstractDriverDevice.open accepts no
		// other.
		return SmartCardReaderInterface.open(logicalID);
	}

	@Override
	protected int closeDriver(int logicalID) {
		return SmartCardReaderInterface.close(logicalID);
	}
}
