/*
 * Holds the connection of one opened USB device for the USB host code.
 */
package com.digitalpersona.uareu.dpfpddusbhost;

import android.hardware.usb.UsbDeviceConnection;

/**
 * An opened USB device; hConn is null once it is closed.
 */
public class DPFPDDUsbHandle {

	public UsbDeviceConnection hConn;
}
