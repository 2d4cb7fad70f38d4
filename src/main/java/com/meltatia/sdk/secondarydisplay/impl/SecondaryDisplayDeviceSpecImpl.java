/*
 * Empty device spec for the secondary display; it adds nothing to DeviceSpec.
 */
package com.meltatia.sdk.secondarydisplay.impl;

import com.meltatia.DeviceSpec;

public class SecondaryDisplayDeviceSpecImpl implements DeviceSpec {
}
