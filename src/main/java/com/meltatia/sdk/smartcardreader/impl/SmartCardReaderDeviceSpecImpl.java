/*
 * Empty device spec for the smart card reader; it adds nothing to DeviceSpec.
 */
package com.meltatia.sdk.smartcardreader.impl;

import com.meltatia.DeviceSpec;

public class SmartCardReaderDeviceSpecImpl implements DeviceSpec {
}
