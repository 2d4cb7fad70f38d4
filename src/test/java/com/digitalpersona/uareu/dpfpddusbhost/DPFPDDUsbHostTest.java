/*
 * Tests the USB host helpers against two fake readers that plugIn registers with Robolectric's
 * UsbManager shadow before every test: READER, granted permission and reporting a serial, and
 * LOCKED, without permission and with a null serial. Enumeration must give one semicolon-separated
 * record per device. The permission check must answer per device and throw for an unknown path.
 * Open, get-descriptor and close must work on READER and refuse LOCKED or an absent path.
 */
package com.digitalpersona.uareu.dpfpddusbhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DPFPDDUsbHostTest {

	private static final String READER = "/dev/bus/usb/001/002";
	private static final String LOCKED = "/dev/bus/usb/001/003";
	/**
	 * Exception code expected for a path that matches no device, and also when opening a device
	 * that lacks permission.
	 */
	private static final int NOT_FOUND = 0x05BA001F;

	private final Application app = RuntimeEnvironment.getApplication();
	private PendingIntent permission;

	/**
	 * Builds a device with one configuration (value 1), one interface of class 255 and one
	 * endpoint at address 0x81, attributes 2 and max packet 64. Vendor 0x05BA and product 0x000A
	 * show up in the record as decimal 1466 and 10. The serial comes through the IUsbSerialReader
	 * stub, so passing null shows how a missing serial is printed.
	 */
	private static UsbDevice device(String name, String serial) {
		UsbInterface usbInterface = new UsbInterface(0, 0, "fp", 255, 0, 0);
		usbInterface.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x81, 2, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 50);
		configuration.setInterfaces(new UsbInterface[] { usbInterface });
		return new UsbDevice.Builder(name, 0x05BA, 0x000A, 0, 0, 0, "Maker", "Reader", "1.0",
				new UsbConfiguration[] { configuration }, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return serial;
					}
				});
	}

	@Before
	public void plugIn() {
		UsbManager usb = app.getSystemService(UsbManager.class);
		// The second argument grants permission, so READER is usable and LOCKED, added with false,
		// is not.
		shadowOf(usb).addOrUpdateUsbDevice(device(READER, "FP-001"), true);
		shadowOf(usb).addOrUpdateUsbDevice(device(LOCKED, null), false);
		// The intent is only passed on to the permission request; Android requires an explicit
		// mutability flag on newer API levels.
		permission = PendingIntent.getBroadcast(app, 0, new Intent("USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
	}

	@Test
	public void enumeratesOneRecordPerDevice() throws DPFPDDUsbException {
		String[] records = DPFPDDUsbHost.DPFPDDUsbEnumDevices(app);
		// Sorting drops any dependence on enumeration order; ".../002" sorts before ".../003", so
		// READER's record comes first.
		Arrays.sort(records);
		// Both records share this template and differ only in the serial, which is empty for
		// LOCKED's null serial; rev is always empty here.
		String fields = ";vid:1466;pid:10;rev:;serial:%s;manufacturer:Maker;product:Reader;configval:1;interface_cnt:1;"
				+ "interface:0;id:0;altsettings:0;class:255;subcl:0;proto:0;endp_cnt:1;"
				+ "endp:0;addr:129;attrs:2;interval:0;maxpacksize:64;";
		assertArrayEquals(new String[] { "file:" + READER + String.format(fields, "FP-001"), "file:" + LOCKED + String.format(fields, "") },
				records);
	}

	@Test
	public void permissionIsCheckedAndRequested() throws DPFPDDUsbException {
		assertTrue(DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(app, permission, READER));
		assertFalse(DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(app, permission, LOCKED));
		// assertThrows returns the exception, so its code can be compared to NOT_FOUND.
		assertEquals(NOT_FOUND, assertThrows(DPFPDDUsbException.class,
				() -> DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(app, permission, "/dev/bus/usb/009/009")).code);
	}

	@Test
	public void opensGivesItsDescriptorAndClosesTwice() throws DPFPDDUsbException {
		DPFPDDUsbHandle handle = DPFPDDUsbHost.DPFPDDUsbOpenDevice(app, READER);
		// The descriptor handed out must be the one of the open connection held in the handle.
		assertEquals(handle.hConn.getFileDescriptor(), DPFPDDUsbHost.DPFPDDUsbGetFD(handle));
		DPFPDDUsbHost.DPFPDDUsbCloseDevice(handle);
		// Close clears hConn, and the second close must not throw on the already cleared handle.
		assertNull(handle.hConn);
		DPFPDDUsbHost.DPFPDDUsbCloseDevice(handle);

		// A device without permission is refused with the same code as a path that does not exist.
		assertEquals(NOT_FOUND, assertThrows(DPFPDDUsbException.class, () -> DPFPDDUsbHost.DPFPDDUsbOpenDevice(app, LOCKED)).code);
		assertEquals(NOT_FOUND, assertThrows(DPFPDDUsbException.class, () -> DPFPDDUsbHost.DPFPDDUsbOpenDevice(app, "/dev/bus/usb/009/009")).code);
	}
}
