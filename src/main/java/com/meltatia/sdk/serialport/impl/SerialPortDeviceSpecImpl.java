/*
 * Empty device spec for the serial port; it adds nothing to DeviceSpec.
 */
package com.meltatia.sdk.serialport.impl;

import com.meltatia.DeviceSpec;

public class SerialPortDeviceSpecImpl implements DeviceSpec {
}
