/*
 * The lifecycle every terminal device shares: open, optionally for one logical id, close, cancel a
 * pending request, and read usage and failure counts.
 */
package com.meltatia;

/**
 * A terminal device handed out by POSTerminal.getDevice. Operations fail with a DeviceException
 * whose code tells why.
 */
public interface Device {

	void open() throws DeviceException;

	void open(int logicalID) throws DeviceException;

	void close() throws DeviceException;

	void cancelRequest() throws DeviceException;

	long getUsageCount() throws DeviceException;

	long getFailCount() throws DeviceException;
}
