/*
 * Pairs a device error code with a message. The int-only constructor builds the message from the
 * code, so new DeviceException(-7) reads "Device error! Error code = -7".
 */
package com.meltatia;

/**
 * A device failure. A message alone carries the general failure code -6.
 */
public class DeviceException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public DeviceException(int code) {
		this(code, "Device error! Error code = " + code);
	}

	public DeviceException(String message) {
		this(-6, message);
	}

	public DeviceException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
