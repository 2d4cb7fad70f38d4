/*
 * Empty device spec for the pinpad; it adds nothing to DeviceSpec.
 */
package com.meltatia.sdk.pinpad.impl;

import com.meltatia.DeviceSpec;

public class PINPadDeviceSpecImpl implements DeviceSpec {
}
