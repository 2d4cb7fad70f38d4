/*
 * Empty device spec for the cash drawer; it adds nothing to DeviceSpec.
 */
package com.meltatia.sdk.cashdrawer.impl;

import com.meltatia.DeviceSpec;

public class CashDrawerDeviceSpecImpl implements DeviceSpec {
}
