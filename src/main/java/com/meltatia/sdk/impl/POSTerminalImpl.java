/*
 * Maps device name strings to device objects and spec objects. listDevices supplies the names and
 * isDeviceExist checks a name against that list. getDevice returns what each device class's
 * getInstance gives, and getDeviceSpec builds a new spec object on each call. Names must match
 * exactly, case included. An unknown name gives null rather than an error, and a null name throws
 * NullPointerException.
 */
package com.meltatia.sdk.impl;

import android.content.Context;
import android.util.Log;

import com.meltatia.Device;
import com.meltatia.DeviceSpec;
import com.meltatia.POSTerminal;
import com.meltatia.TerminalSpec;
import com.meltatia.sdk.cashdrawer.impl.CashDrawerDeviceImpl;
import com.meltatia.sdk.cashdrawer.impl.CashDrawerDeviceSpecImpl;
import com.meltatia.sdk.fingerprint.impl.FingerprintDeviceImpl;
import com.meltatia.sdk.hsm.impl.HSMDeviceImpl;
import com.meltatia.sdk.hsm.impl.HSMDeviceSpecImpl;
import com.meltatia.sdk.led.impl.LEDDeviceImpl;
import com.meltatia.sdk.led.impl.LEDDeviceSpecImpl;
import com.meltatia.sdk.msr.impl.MSRDeviceImpl;
import com.meltatia.sdk.msr.impl.MSRDeviceSpecImpl;
import com.meltatia.sdk.pinpad.impl.PINPadDeviceImpl;
import com.meltatia.sdk.pinpad.impl.PINPadDeviceSpecImpl;
import com.meltatia.sdk.printer.impl.PrinterDeviceImpl;
import com.meltatia.sdk.printer.impl.PrinterDeviceSpecImpl;
import com.meltatia.sdk.rfcardreader.impl.RFCardReaderDeviceImpl;
import com.meltatia.sdk.rfcardreader.impl.RFCardReaderDeviceSpecImpl;
import com.meltatia.sdk.secondarydisplay.impl.SecondaryDisplayDeviceImpl;
import com.meltatia.sdk.secondarydisplay.impl.SecondaryDisplayDeviceSpecImpl;
import com.meltatia.sdk.serialport.impl.SerialPortDeviceImpl;
import com.meltatia.sdk.serialport.impl.SerialPortDeviceSpecImpl;
import com.meltatia.sdk.signature.impl.SignatureDeviceImpl;
import com.meltatia.sdk.smartcardreader.impl.SmartCardReaderDeviceImpl;
import com.meltatia.sdk.smartcardreader.impl.SmartCardReaderDeviceSpecImpl;
import com.meltatia.sdk.util.Debug;

public class POSTerminalImpl extends POSTerminal {

	/**
	 * The log tag comes from the parent class, so log lines show the parent's simple name.
	 */
	@SuppressWarnings("deprecation")
	private static final String TAG = POSTerminal.class.getSimpleName();

	@SuppressWarnings("deprecation")
	public TerminalSpec getTerminalSpec() {
		Debug.debug("<<<<< POSTerminalImpl getTerminalSpec");
		// Every call builds a new TerminalSpecImpl from androidContext.
		TerminalSpec terminalSpec = new TerminalSpecImpl(androidContext);
		Debug.debug(" POSTerminalImpl getTerminalSpec>>>>>");
		return terminalSpec;
	}

	@SuppressWarnings("deprecation")
	public String[] listDevices() {
		Debug.debug("<<<<< POSTerminalImpl listDevices");
		// A new array is built on each call, so callers may change it freely. It names each device
		// that getDevice serves.
		String[] arryDevice = { "meltatia.device.cashdrawer", "meltatia.device.hsm", "meltatia.device.led", "meltatia.device.msr",
				"meltatia.device.pinpad", "meltatia.device.printer", "meltatia.device.rfcardreader", "meltatia.device.secondarydisplay", "meltatia.device.serialport",
				"meltatia.device.smartcardreader", "meltatia.device.fingerprint", "meltatia.device.signature" };
		Debug.debug(" POSTerminalImpl listDevices>>>>>");
		return arryDevice;
	}

	@SuppressWarnings("deprecation")
	public boolean isDeviceExist(String deviceName) {
		Debug.debug("<<<<< POSTerminalImpl isDeviceExist");
		// Checks only against listDevices. A null name throws NullPointerException.
		String[] devices = listDevices();
		// Linear scan over the fresh array; the first match returns at once.
		for (String mDeviceName : devices) {
			if (deviceName.equals(mDeviceName)) {
				Debug.debug(" POSTerminalImpl isDeviceExist>>>>>");
				return true;
			}
		}
		Debug.debug(" POSTerminalImpl isDeviceExist>>>>>");
		return false;

	}

	@SuppressWarnings("deprecation")
	public Device getDevice(String deviceName) {
		Debug.debug("<<<<< POSTerminalImpl getDevice" + deviceName);
		Log.d(TAG, "getDevice:" + deviceName);
		Device device = null;

		// Each branch matches one name exactly, and the twelve branches match the twelve names in
		// listDevices one to one.
		if (deviceName.equals("meltatia.device.cashdrawer")) {
			device = CashDrawerDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.hsm")) {
			device = HSMDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.led")) {
			device = LEDDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.msr")) {
			device = MSRDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.pinpad")) {
			device = PINPadDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.printer")) {
			device = PrinterDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.rfcardreader")) {
			device = RFCardReaderDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.secondarydisplay")) {
			device = SecondaryDisplayDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.serialport")) {
			device = SerialPortDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.smartcardreader")) {
			device = SmartCardReaderDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.fingerprint")) {
			device = FingerprintDeviceImpl.getInstance();
		} else if (deviceName.equals("meltatia.device.signature")) {
			device = SignatureDeviceImpl.getInstance();
		}
		Debug.debug(" POSTerminalImpl getDevice>>>>>");
		return device;
	}

	/**
	 * Only the smart card reader takes a logical ID; any other name returns null, even one that
	 * getDevice(String) serves. The ID is passed to getInstance without any check here.
	 */
	public Device getDevice(String deviceName,int logicalID) {
		Debug.debug("<<<<< POSTerminalImpl getDevice" + deviceName+",  logicalID"+logicalID);
		Log.d(TAG, "getDevice:" + deviceName+",  logicalID"+logicalID);
		Device device = null;
        if (deviceName.equals("meltatia.device.smartcardreader")) {
        	device = SmartCardReaderDeviceImpl.getInstance(logicalID);
		}
		return device;
	}

	/**
	 * Covers ten of the twelve listed names. Fingerprint and signature have no branch, so they
	 * return null here even though getDevice serves them.
	 */
	public DeviceSpec getDeviceSpec(String deviceName) {
		Debug.debug("<<<<<POSTerminalImpl getDeviceSpec");
		DeviceSpec deviceSpec = null;
		if (deviceName.equals("meltatia.device.cashdrawer")) {
			deviceSpec = new CashDrawerDeviceSpecImpl();
		} else if (deviceName.equals("meltatia.device.hsm")) {
			deviceSpec = new HSMDeviceSpecImpl();
		} else if (deviceName.equals("meltatia.device.led")) {
			deviceSpec = new LEDDeviceSpecImpl();
		} else if (deviceName.equals("meltatia.device.msr")) {
			deviceSpec = new MSRDeviceSpecImpl();
		} else if (deviceName.equals("meltatia.device.pinpad")) {
			deviceSpec = new PINPadDeviceSpecImpl();
		} else if (deviceName.equals("meltatia.device.printer")) {
			deviceSpec = new PrinterDeviceSpecImpl();
		} else if (deviceName.equals("meltatia.device.rfcardreader")) {
			deviceSpec = new RFCardReaderDeviceSpecImpl();
		} else if (deviceName.equals("meltatia.device.secondarydisplay")) {
			deviceSpec = new SecondaryDisplayDeviceSpecImpl();
		} else if (deviceName.equals("meltatia.device.serialport")) {
			deviceSpec = new SerialPortDeviceSpecImpl();
		} else if (deviceName.equals("meltatia.device.smartcardreader")) {
			deviceSpec = new SmartCardReaderDeviceSpecImpl();
		}
		Debug.debug(" POSTerminalImpl getDeviceSpec>>>>>");
		return deviceSpec;
	}

	/**
	 * Static getter for androidContext, the same field getTerminalSpec passes to each new
	 * TerminalSpecImpl.
	 */
	public static Context getAndoridContext() {
		return androidContext;
	}
}
