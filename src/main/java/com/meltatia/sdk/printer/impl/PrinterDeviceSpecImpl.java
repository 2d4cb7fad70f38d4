/*
 * Empty device spec for the printer; it adds nothing to DeviceSpec.
 */
package com.meltatia.sdk.printer.impl;

import com.meltatia.DeviceSpec;

public class PrinterDeviceSpecImpl implements DeviceSpec {
}
