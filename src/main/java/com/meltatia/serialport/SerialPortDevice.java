/*
 * A serial port device. Its line parameters, RTS, CTS and flow control can be read or changed, and
 * data is written from an array slice. A read can be waited for or delivered to an
 * OperationListener, each with a timeout, and waitForRead returns the bytes in a
 * SerialPortOperationResult.
 */
package com.meltatia.serialport;

import com.meltatia.Device;
import com.meltatia.DeviceException;
import com.meltatia.OperationListener;

public interface SerialPortDevice extends Device {

	int getBaudRate() throws DeviceException;

	int getDataBits() throws DeviceException;

	int getStopBits() throws DeviceException;

	int getParity() throws DeviceException;

	void changeRTS(boolean rts) throws DeviceException;

	boolean retrieveRTS() throws DeviceException;

	boolean retrieveCTS() throws DeviceException;

	void changeFlowControlMode(int flowControl) throws DeviceException;

	int getFlowControlMode() throws DeviceException;

	void changeSerialPortParams(int baudrate, int dataBits, int stopBits, int parity) throws DeviceException;

	void write(byte[] data, int offset, int len) throws DeviceException;

	void listenForRead(int length, OperationListener listener, int timeout) throws DeviceException;

	SerialPortOperationResult waitForRead(int length, int timeout) throws DeviceException;
}
