/*
 * Empty device spec for the HSM; it adds nothing to DeviceSpec.
 */
package com.meltatia.sdk.hsm.impl;

import com.meltatia.DeviceSpec;

public class HSMDeviceSpecImpl implements DeviceSpec {
}
