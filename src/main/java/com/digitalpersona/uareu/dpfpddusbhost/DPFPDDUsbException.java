/*
 * Carries a USB host error code, shown as eight hex digits: 5 reads as 0x00000005.
 */
package com.digitalpersona.uareu.dpfpddusbhost;

public class DPFPDDUsbException extends Exception {

	private static final long serialVersionUID = 1L;

	public final int code;

	public DPFPDDUsbException(int code) {
		super(String.format("USB host error 0x%08X", code));
		this.code = code;
	}
}
