/*
 * Empty device spec for the LEDs; it adds nothing to DeviceSpec.
 */
package com.meltatia.sdk.led.impl;

import com.meltatia.DeviceSpec;

public class LEDDeviceSpecImpl implements DeviceSpec {
}
