/*
 * An LED device bound to one logical id. It can be switched on or off and read for its status, or
 * blinked with on and off delays, optionally in a given color and for a given count.
 */
package com.meltatia.led;

import com.meltatia.Device;
import com.meltatia.DeviceException;

public interface LEDDevice extends Device {

	int getLogicalID() throws DeviceException;

	void startBlink(byte color, long delayTurnOn, long delayTurnOff, int counts) throws DeviceException;

	void startBlink(long delayTurnOn, long delayTurnOff, int counts) throws DeviceException;

	void startBlink(long delayTurnOn, long delayTurnOff) throws DeviceException;

	void cancelBlink() throws DeviceException;

	void blink(long delayTurnOn, long delayTurnOff, int counts) throws DeviceException;

	void blink(byte color, long delayTurnOn, long delayTurnOff, int counts) throws DeviceException;

	int getStatus() throws DeviceException;

	void turnOn() throws DeviceException;

	void turnOff() throws DeviceException;
}
