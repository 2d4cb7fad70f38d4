/*
 * Tests the POSTerminal singleton: listing and lookup of devices, one cached object per name and
 * logical ID, which devices have a spec, and the terminal spec read from system properties and
 * Build. It also covers the unique code and flash ID, which go through the HSM native interface
 * and must leave it as they found it. Shadow system properties and the HSM shadow are static, so
 * the tests reset what they change.
 */
package com.meltatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;

import com.meltatia.hsm.HSMDevice;
import com.meltatia.jniinterface.HSMInterface;
import com.meltatia.jniinterface.ShadowHSMInterface;
import com.meltatia.terminal.provider.TerminalProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class POSTerminalTest {

	/**
	 * All names getDevice must answer for; fingerprint and signature are the only ones with no
	 * spec.
	 */
	private static final String[] DEVICES = { "meltatia.device.cashdrawer", "meltatia.device.hsm", "meltatia.device.led",
			"meltatia.device.msr", "meltatia.device.pinpad", "meltatia.device.printer", "meltatia.device.rfcardreader",
			"meltatia.device.secondarydisplay", "meltatia.device.serialport", "meltatia.device.smartcardreader",
			"meltatia.device.fingerprint", "meltatia.device.signature" };

	private Application app;
	private POSTerminal terminal;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		terminal = POSTerminal.getInstance(app);
	}

	@Test
	public void listedDevicesExistAndUnknownOnesDoNot() {
		String[] devices = terminal.listDevices();
		assertTrue(devices.length > 0);
		for (String name : devices) {
			assertTrue(name, terminal.isDeviceExist(name));
			assertNotNull(name, terminal.getDevice(name));
		}
		assertTrue(terminal.isDeviceExist("meltatia.device.signature"));
		assertFalse(terminal.isDeviceExist("meltatia.device.toaster"));
	}

	@Test
	public void getDeviceGivesEachNamedDeviceOnce() {
		for (String name : DEVICES) {
			Device device = terminal.getDevice(name);
			assertNotNull(name, device);
			// Asking again must return the same object, not a new one.
			assertSame(name, device, terminal.getDevice(name));
		}
		assertNull(terminal.getDevice("meltatia.device.toaster"));
		Device reader1 = terminal.getDevice("meltatia.device.smartcardreader", 1);
		assertNotNull(reader1);
		assertSame(reader1, terminal.getDevice("meltatia.device.smartcardreader", 1));
		// Another logical ID gives another object, and the LED has no object for ID 1.
		assertFalse(reader1 == terminal.getDevice("meltatia.device.smartcardreader", 2));
		assertNull(terminal.getDevice("meltatia.device.led", 1));
	}

	@Test
	public void getDeviceSpecGivesASpecForEachDeviceItLists() {
		for (String name : DEVICES) {
			boolean hasSpec = !name.endsWith("fingerprint") && !name.endsWith("signature");
			assertEquals(name, hasSpec, terminal.getDeviceSpec(name) != null);
		}
		assertNull(terminal.getDeviceSpec("meltatia.device.toaster"));
	}

	@Test
	public void terminalSpecDescribesTheTerminal() {
		// A mixed-case model with a space comes back upper-cased with an underscore,
		// "BRAROVIK_Q2".
		ShadowSystemProperties.override("ro.product.model", "Brarovik q2");
		TerminalSpec spec = terminal.getTerminalSpec();
		assertEquals("braroVik", spec.getManufacturer());
		assertEquals("BRAROVIK_Q2", spec.getModel());
		assertEquals(Build.VERSION.RELEASE, spec.getOSVersion());
		assertEquals("1.0", spec.getAPILevel());
		assertEquals(Build.SERIAL, spec.getSerialNumber());
		assertEquals("1.0", spec.getHardwareVersion());
		assertNull(spec.getModuleVersion());

		// With the "aisino" logo the serial number comes from wp.customer.serialno instead of
		// Build.SERIAL.
		ShadowSystemProperties.override("ro.wp.logo", "aisino");
		ShadowSystemProperties.override("wp.customer.serialno", "AIS-0042");
		assertEquals("AIS-0042", terminal.getTerminalSpec().getSerialNumber());
	}

	@Test
	public void uniqueCodeNeedsTheKeyAndTakesTheSerialFromTheProvider() {
		TerminalSpec spec = terminal.getTerminalSpec();
		// With no key loaded in slot 0, there is no unique code.
		assertNull(spec.getUniqueCode());

		// Any key in slot 0, here all zero bytes, is enough; the code is the fixed prefix followed
		// by Build.SERIAL.
		ShadowHSMInterface.loadKey(0, new byte[16]);
		assertEquals("00001604" + Build.SERIAL, spec.getUniqueCode());

		// A provider row carrying "sn" replaces the serial. The same spec object picks it up, so
		// the code is worked out on each call.
		Robolectric.setupContentProvider(TerminalProvider.class, "com.meltatia.terminal.provider");
		ContentValues row = new ContentValues();
		row.put("packageName", app.getPackageName());
		row.put("sn", "SN-7731");
		app.getContentResolver().insert(Uri.parse("content://com.meltatia.terminal.provider/query"), row);
		assertEquals("00001604SN-7731", spec.getUniqueCode());
		// The HSM interface is closed again after the lookup. The shadow is reset by hand because
		// this class has no @After.
		assertFalse(HSMInterface.isOpened());
		ShadowHSMInterface.reset();
	}

	@Test
	public void flashIdIsReadAndTheHSMLeftAsItWasFound() throws DeviceException {
		String closed = terminal.getTerminalSpec().getFLashID();
		// The flash ID is 16 upper-case hex digits, and reading it with the HSM closed leaves it
		// closed.
		assertTrue(closed, closed.matches("[0-9A-F]{16}"));
		assertFalse(HSMInterface.isOpened());

		HSMDevice hsm = (HSMDevice) terminal.getDevice("meltatia.device.hsm");
		hsm.open();
		try {
			// With the HSM already open, the ID is the same and the device stays open until the
			// finally closes it.
			assertEquals(closed, terminal.getTerminalSpec().getFLashID());
			assertTrue(HSMInterface.isOpened());
		} finally {
			hsm.close();
		}
	}
}
