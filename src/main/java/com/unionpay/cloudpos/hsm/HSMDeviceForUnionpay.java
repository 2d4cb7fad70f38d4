/*
 * Adds two HSM calls beyond HSMDevice: injecting a private key from a buffer without an alias, and
 * getEncryptedUniqueCode, which takes a unique code and a random factor.
 */
package com.unionpay.cloudpos.hsm;

import com.meltatia.DeviceException;
import com.meltatia.hsm.HSMDevice;

/**
 * The HSM's calls for the card network: its private key and the encrypted unique code.
 */
public interface HSMDeviceForUnionpay extends HSMDevice {

	boolean injectPrivateKey(byte[] bufCert, int dataFormat) throws DeviceException;

	String getEncryptedUniqueCode(String uniqueCode, String randomFactor) throws DeviceException;
}
