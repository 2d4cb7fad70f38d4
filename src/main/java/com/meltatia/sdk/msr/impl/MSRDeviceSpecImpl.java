/*
 * Empty device spec for the stripe reader; it adds nothing to DeviceSpec.
 */
package com.meltatia.sdk.msr.impl;

import com.meltatia.DeviceSpec;

public class MSRDeviceSpecImpl implements DeviceSpec {
}
