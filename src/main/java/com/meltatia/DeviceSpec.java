package com.meltatia;

/**
 * The specification of a device type, as POSTerminal.getDeviceSpec gives it.
 */
public interface DeviceSpec {
}
