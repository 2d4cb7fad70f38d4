/*
 * Captures a signature for a transaction code, either blocking up to a timeout or reporting
 * through an OperationListener.
 */
package com.meltatia.signature;

import com.meltatia.Device;
import com.meltatia.DeviceException;
import com.meltatia.OperationListener;

public interface SignatureDevice extends Device {

	void listenSignature(String transactionCode, OperationListener listener, int timeout) throws DeviceException;

	SignatureOperationResult waitSignature(String transactionCode, int timeout) throws DeviceException;
}
