/*
 * Mutable holder for a serial read: setters fill the result code and bytes, and getData returns
 * the stored array itself, not a copy.
 */
package com.meltatia.sdk.serialport.impl;

import com.meltatia.serialport.SerialPortOperationResult;

public class SerialPortOperationResultImpl implements SerialPortOperationResult {

	private int resultCode;
	private byte[] data;

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public int getResultCode() {
		return resultCode;
	}

	@Override
	public byte[] getData() {
		return data;
	}
}
