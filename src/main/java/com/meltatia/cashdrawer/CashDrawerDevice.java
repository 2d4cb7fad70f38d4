/*
 * A cash drawer device that can be kicked open and asked for its status.
 */
package com.meltatia.cashdrawer;

import com.meltatia.Device;
import com.meltatia.DeviceException;

public interface CashDrawerDevice extends Device {

	void kickOut() throws DeviceException;

	int queryStatus() throws DeviceException;
}
