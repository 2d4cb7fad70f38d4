/*
 * Shared open and close for natively driven devices: subclasses supply openDriver and closeDriver.
 * This class checks the logical id, hands negative driver results to throwsExceptionByErrorResult,
 * and records isOpened and currentID, with both methods synchronized on the instance.
 */
package com.meltatia.sdk.impl;

import com.meltatia.DeviceException;
import com.meltatia.sdk.util.Debug;

/**
 * A device whose only operations are opening and closing its driver, as the cash drawer does
 * them. Each instance serves one logical id, 0 unless the device has several.
 */
public abstract class AbstractDriverDevice extends AbstractDevice {

	protected final int logicalID;

	protected AbstractDriverDevice(int logicalID) {
		this.logicalID = logicalID;
	}

	protected abstract int openDriver(int logicalID);

	protected abstract int closeDriver(int logicalID);

	@Override
	public void open() throws DeviceException {
		open(logicalID);
	}

	@Override
	public synchronized void open(int id) throws DeviceException {
		Debug.debug("<<<<<" + getClass().getSimpleName() + " open:" + id);
		// An instance serves only its own id; any other id fails with code -7 before the driver is
		// touched.
		if (id != logicalID) {
			throw new DeviceException(-7);
		}
		checkOpened();
		int result = openDriver(id);
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		}
		isOpened = true;
		currentID = id;
	}

	@Override
	public synchronized void close() throws DeviceException {
		Debug.debug("<<<<<" + getClass().getSimpleName() + " close");
		checkNotOpened();
		// This is cleared before the driver call, so the device counts as closed even when
		// closeDriver then reports an error.
		isOpened = false;
		int result = closeDriver(currentID);
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		}
	}

	/**
	 * this function is not supported, it always throws DeviceException.
	 */
	@Override
	public void cancelRequest() throws DeviceException {
		throw new DeviceException(-2);
	}
}
