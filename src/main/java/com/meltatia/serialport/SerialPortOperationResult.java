/*
 * A serial read's result: the result code plus the bytes read.
 */
package com.meltatia.serialport;

import com.meltatia.OperationResult;

public interface SerialPortOperationResult extends OperationResult {

	byte[] getData();
}
