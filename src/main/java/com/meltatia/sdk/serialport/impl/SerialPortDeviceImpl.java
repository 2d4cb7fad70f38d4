/*
 * Wraps a native serial port behind the SerialPortDevice API as a singleton created on first use.
 * open turns a logical ID (0, 1 or 2) and the terminal type into a port name and opens it through
 * SerialPortInterface. changeSerialPortParams accepts only data bits 3, stop bits 0 and parity 0,
 * and records the baud rate that getBaudRate later returns. Reads go through waitForReadBody,
 * either on the caller's thread (waitForRead) or on a ListenForReadThread that passes the result
 * to the listener. Both read paths share the operationResult field, the isRun/isWaiting flags and
 * the cancel flag.
 */
package com.meltatia.sdk.serialport.impl;

import com.meltatia.DeviceException;
import com.meltatia.OperationListener;
import com.meltatia.jniinterface.SerialPortInterface;
import com.meltatia.sdk.impl.AbstractDevice;
import com.meltatia.sdk.util.ByteConvert2;
import com.meltatia.sdk.util.Debug;
import com.meltatia.serialport.SerialPortDevice;
import com.meltatia.serialport.SerialPortOperationResult;

public class SerialPortDeviceImpl extends AbstractDevice implements
		SerialPortDevice {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static SerialPortDevice instance = null;
	/**
	 * Stays BAUDRATE_NONE (0) until changeSerialPortParams succeeds. open resets it, so after each
	 * open getBaudRate throws -1 until the parameters are set again.
	 */
	private int baudrate = BAUDRATE_NONE;
	private static final String PORT_NAME_W1_USB_1 = "PRINTER_WARNING_1";
	private static final String PORT_NAME_W1_USB_2 = "PRINTER_WARNING_2";
	private static final String PORT_NAME_Q1_DEFAULT = "WIZARHANDQ1";
	private static final String PORT_NAME_Q1_USB_1 = "Q1_USB_SERIAL";
	private static final String PORT_NAME_Q2_SLAVE = "USB_SLAVE_SERIAL"; // Q2
	private static final String PORT_NAME_Q2_HOST = "USB_HOST_SERIAL"; // Q2
	private static final String PORT_NAME_DEFAULT = "DB9";
	private static final int BAUDRATE_NONE = 0;
	/**
	 * Replaced by each waitForReadBody call, then returned by waitForRead or handed to the
	 * listener.
	 */
	SerialPortOperationResultImpl operationResult;
	/**
	 * Set by cancelRequest and cleared by open and by waitForReadBody once it has reported code 2.
	 */
	private boolean isCancel = false;
	private static final int USB_1 = 1;
	private static final int USB_2 = 2;

	protected SerialPortDeviceImpl() {

	}

	public static SerialPortDevice getInstance() {
		if (instance == null) {
			instance = new SerialPortDeviceImpl();
		}
		return instance;
	}

	// terminal type 1 is Q1, types 4 and 5 are Q2
	private String getSerialPortName(int logicID) {
		// Any logicID or terminal type not matched below keeps "DB9". For example, logicID 0 on a
		// type that is neither Q1, Q2 nor 5 opens DB9.
		String portName = PORT_NAME_DEFAULT;
		int type = getDeviceType();
		switch (logicID) {
		case 0:
			if (type == DEVICE_TYPE_Q1) {
				portName = PORT_NAME_Q1_DEFAULT;
			} else if (type == DEVICE_TYPE_Q2 || type == 5) {
				portName = PORT_NAME_Q2_SLAVE;
			}
			break;
		// Unlike logicID 0, ID 1 has its own name for every other terminal type, and ID 2 maps to
		// PRINTER_WARNING_2 whatever the type.
		case USB_1:
			if (type == DEVICE_TYPE_Q1) {
				portName = PORT_NAME_Q1_USB_1;
			} else if (type == DEVICE_TYPE_Q2 || type == 5) {
				portName = PORT_NAME_Q2_HOST;
			} else {
				portName = PORT_NAME_W1_USB_1;
			}
			break;
		case USB_2:
			portName = PORT_NAME_W1_USB_2;
			break;
		default:
			break;
		}
		return portName;
	}

	@Override
	public void open() throws DeviceException {
		// Logical ID 0 selects the terminal's default port for its type.
		this.open(0);
	}

	@Override
	public synchronized void close() throws DeviceException {
		Debug.debug("<<<<<serial close");
		checkNotOpened();
		// If a read is still waiting, the cancel flag is raised and close pauses 200 ms before it
		// clears the flags and closes the native port.
		if (isWaiting) {
			cancelRequest();
			sleep(200);
		}
		// The flags are cleared before the native close, so they are already false even if that
		// close then throws.
		isOpened = false;
		isRun = false;
		isWaiting = false;

		// begin close
		int result = SerialPortInterface.close();
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		}

		Debug.debug("serial close>>>>>");
	}

	@Override
	public void cancelRequest() throws DeviceException {
		Debug.debug("<<<<<serial cancelRequest");
		checkNotOpened();
		checkNotRun();
		checkNotWaiting();
		// This only sets a flag. waitForReadBody checks it after the read returns, reports code 2
		// and resets it.
		isCancel = true;

		Debug.debug("serial cancelRequest>>>>>");
	}

	@Override
	public synchronized void open(int logicalID) throws DeviceException {
		Debug.debug("<<<<<serial open:" + logicalID);
		checkOpened();
		// checkOpened runs before the ID check. A valid-looking ID on an already open device
		// therefore fails there, not here.
		checkLogicalID(logicalID);

		// begin open
		String deviceName = getSerialPortName(logicalID);
		int result = SerialPortInterface.open(deviceName);
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		} else {
			isOpened = true;
			currentID = logicalID;
			isCancel = false;
			baudrate = BAUDRATE_NONE;
		}
		Debug.debug("serial open>>>>>");
	}

	@Override
	public int getBaudRate() throws DeviceException {
		Debug.debug("<<<<<serial getBaudRate");
		checkNotOpened();
		checkPending();
		if (baudrate == BAUDRATE_NONE) {
			// if open with default paramters,user must set SerialPortParams
			// first
			throw new DeviceException(-1);
		}

		Debug.debug("serial getBaudRate>>>>>");
		return baudrate;
	}

	@Override
	public int getDataBits() throws DeviceException {
		checkNotOpened();
		checkPending();
		// The fixed codes returned here and by getStopBits and getParity (3, 0, 0) are the only
		// ones changeSerialPortParams accepts.
		return 3;
	}

	@Override
	public int getStopBits() throws DeviceException {
		checkNotOpened();
		checkPending();
		return 0;
	}

	@Override
	public int getParity() throws DeviceException {
		checkNotOpened();
		checkPending();
		return 0;
	}

	@Override
	public void changeRTS(boolean rts) throws DeviceException {
		// RTS, CTS and flow control are not supported: these five methods throw -2
		// unconditionally.
		throw new DeviceException(-2);
	}

	@Override
	public boolean retrieveRTS() throws DeviceException {
		throw new DeviceException(-2);
	}

	@Override
	public boolean retrieveCTS() throws DeviceException {
		throw new DeviceException(-2);
	}

	@Override
	public void changeFlowControlMode(int flowControl) throws DeviceException {
		throw new DeviceException(-2);
	}

	@Override
	public int getFlowControlMode() throws DeviceException {
		throw new DeviceException(-2);
	}

	@Override
	public void changeSerialPortParams(int baudrate, int dataBits,
			int stopBits, int parity) throws DeviceException {
		Debug.debug("<<<<<serial changeSerialPortParams");
		checkNotOpened();
		checkPending();
		checkIntLess0(baudrate);

		// Each parameter is checked in two stages: an unknown code gives -7, a known but
		// unsupported one gives -2. For example, dataBits 5 gives -7, dataBits 2 gives -2, and
		// only 3 passes.
		if (dataBits != 0
				&& dataBits != 1
				&& dataBits != 2
				&& dataBits != 3) {
			throw new DeviceException(-7);
		}
		if (dataBits != 3) {
			throw new DeviceException(-2);
		}

		if (stopBits != 0
				&& stopBits != 2
				&& stopBits != 1) {
			throw new DeviceException(-7);
		}
		if (stopBits != 0) {
			throw new DeviceException(-2);
		}

		if (parity != 2
				&& parity != 1
				&& parity != 0) {
			throw new DeviceException(-7);
		}
		if (parity != 0) {
			throw new DeviceException(-2);
		}

		// begin setBaudrate
		int result = SerialPortInterface.setBaudrate(baudrate);
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		} else {
			this.baudrate = baudrate;
		}
		Debug.debug("serial changeSerialPortParams>>>>>");
	}

	@Override
	public void write(byte[] data, int offset, int len) throws DeviceException {
		Debug.debug("<<<<<serial write");
		checkNotOpened();
		checkPending();
		checkNull(data);
		checkIntLess0(offset);
		checkIntLess0(len);
		// The subtraction bounds the range. For example, data of length 10 with offset 8 allows at
		// most 2 bytes, so len 3 gives -7.
		if (len > data.length - offset) {
			throw new DeviceException(-7);
		}

		// begin write
		int result = SerialPortInterface.write(data, offset, len);
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		}

		Debug.debug("serial write>>>>>");
	}

	@Override
	public synchronized void listenForRead(int length,
			OperationListener listener, int timeout) throws DeviceException {
		Debug.debug("<<<<<serial listenForRead");
		checkNotOpened();
		checkPending();
		checkIntLessFrom0(length);
		checkNull(listener);
		int timeout2 = checkAndTransferTimeout(timeout);

		// The flags are set before the thread starts, and listenForRead returns without waiting
		// for the data.
		isRun = true;
		isWaiting = true;

		new ListenForReadThread(length, listener, timeout2).start();

		Debug.debug("serial listenForRead>>>>>");
	}

	@Override
	public SerialPortOperationResult waitForRead(int length, int timeout)
			throws DeviceException {
		Debug.debug("<<<<<serial waitForRead");
		// Only the checks and flag updates hold the lock. The blocking read below runs outside it,
		// so the synchronized close can run while a read is in progress.
		synchronized (this) {
			checkNotOpened();
			checkPending();
			checkIntLessFrom0(length);
			timeout = checkAndTransferTimeout(timeout);

			isRun = true;
			isWaiting = true;
		}

		waitForReadBody(length, timeout);

		isWaiting = false;
		isRun = false;

		Debug.debug("serial waitForRead>>>>>");
		return operationResult;
	}

	private void waitForReadBody(int length, int timeout) {
		Debug.debug("<<<<<serial waitForReadBody");
		// A fresh result per read means a listener's earlier result object is not modified by
		// later reads.
		operationResult = new SerialPortOperationResultImpl();
		try {
			checkTimeoutBefore(timeout);
			// The elapsed time is measured around the native read and passed to checkTimeout
			// together with the requested timeout.
			long beginTime = System.currentTimeMillis();

			checkNotWaiting();
			byte[] readData = read(length, timeout);
			long endTime = System.currentTimeMillis();
			checkTimeout(beginTime, endTime, timeout);

			operationResult.setResultCode(1);
			operationResult.setData(readData);
		} catch (DeviceException e) {
			e.printStackTrace();
			dealWithDeviceException(e);
		}
		// Cancellation overrides whatever code the read produced, including success, for this
		// read only.
		if (isCancel) {
			operationResult.setResultCode(2);
			isCancel = false;
		}

		Debug.debug("serial waitForReadBody>>>>>");
	}

	private void dealWithDeviceException(DeviceException e) {
		// The mapping is: ERR_CANCEL gives 2, ERR_TIME_OUT gives -4, native -5 gives -2, and any
		// other code gives -3.
		switch (e.getCode()) {
		case ERR_CANCEL:
			operationResult.setResultCode(2);
			break;
		case ERR_TIME_OUT:
			operationResult
					.setResultCode(-4);
			break;
		case -5:
			operationResult.setResultCode(-2);
			break;
		default:
			operationResult.setResultCode(-3);
		}
	}

	private byte[] read(int length, int timeout) throws DeviceException {

		Debug.debug("<<<<<serial read");
		byte[] dataBuffer = new byte[length];

		// begin read
		int result = SerialPortInterface.read(dataBuffer, length, timeout);
		// A zero result counts as an error, like a negative one. A positive count trims the
		// buffer: with length 64 and result 10, a 10-byte array is returned.
		if (result <= 0) {
			throwsExceptionByErrorResult(result);
		} else {
			dataBuffer = ByteConvert2.subByteArray(dataBuffer, result);
		}
		Debug.debug("serial read>>>>>");
		return dataBuffer;
	}

	private class ListenForReadThread extends Thread {

		private int length = 0;
		private int timeout = 0;
		private OperationListener listener;

		public ListenForReadThread(int length, OperationListener listener,
				int timeout) {
			super();
			this.length = length;
			this.timeout = timeout;
			this.listener = listener;
		}

		@Override
		public void run() {
			waitForReadBody(length, timeout);
			// operationResult is read from the shared field right after the body has filled it on
			// this thread.
			handleResult(listener, operationResult);
		}

	}

	private void checkLogicalID(int logicID) throws DeviceException {
		// Only 0, USB_1 (1) and USB_2 (2) are accepted, and anything else gives -7.
		if (logicID != 0 && logicID != USB_1 && logicID != USB_2) {
			throw new DeviceException(-7);
		}
	}
}
