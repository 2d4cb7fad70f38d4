/*
 * Drives a cash drawer through one shared instance that forwards open, close and kick-out to
 * static CashDrawerInterface calls. Any negative native result is treated as an error and passed
 * to the inherited throwsExceptionByErrorResult. Open state lives in the inherited isOpened and
 * currentID fields, which open(id) sets and close clears. Guard checks from AbstractDevice run
 * before each native call.
 */
package com.meltatia.sdk.cashdrawer.impl;

import com.meltatia.DeviceException;
import com.meltatia.cashdrawer.CashDrawerDevice;
import com.meltatia.jniinterface.CashDrawerInterface;
import com.meltatia.sdk.impl.AbstractDevice;
import com.meltatia.sdk.util.Debug;

public class CashDrawerDeviceImpl extends AbstractDevice implements CashDrawerDevice {

	/**
	 * Null until the first getInstance call, then returned by every later call.
	 */
	private static CashDrawerDevice instance = null;

	public static CashDrawerDevice getInstance() {
		if (instance == null) {
			instance = new CashDrawerDeviceImpl();
		}
		return instance;
	}

	protected CashDrawerDeviceImpl() {

	}

	@Override
	public void open() throws DeviceException {
		open(0);
	}

	@Override
	public synchronized void close() throws DeviceException {
		Debug.debug("<<<<<cashdrawer close");
		checkNotOpened();
		// Cleared before the native call, so a failing native close still leaves the device marked
		// closed.
		isOpened = false;
		int result = CashDrawerInterface.close();
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		}
		Debug.debug("cashdrawer close>>>>>");
	}

	/**
	 * this function is not supported, it always throws DeviceException.
	 */
	@Override
	public void cancelRequest() throws DeviceException {
		throw new DeviceException(-2);
	}

	@Override
	public synchronized void open(int id) throws DeviceException {
		Debug.debug("<<<<<cashdrawer open");
		checkDefaultID(id);
		checkOpened();
		int result = CashDrawerInterface.open();
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		} else {
			// Set only after a non-negative native result, so a failed open leaves isOpened and
			// currentID unchanged.
			isOpened = true;
			currentID = id;
		}
		Debug.debug("cashdrawer open>>>>>");

	}

	@Override
	public void kickOut() throws DeviceException {
		Debug.debug("<<<<<cashdrawer kickout");
		checkNotOpened();
		int result = CashDrawerInterface.kickOut();
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		}
		Debug.debug("cashdrawer kickout>>>>>");
	}

	/**
	 * this function is not supported, it always throws DeviceException.
	 */
	@Override
	public int queryStatus() throws DeviceException {
		throw new DeviceException(-2);
	}

}
