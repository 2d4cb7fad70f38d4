/*
 * Exercises the devices got from the POSTerminal singleton and the error codes they throw: -1 for
 * a second open or for kickOut and close while closed, -2 from queryStatus and cancelRequest while
 * open, -7 for open(1) on these devices, and -6 for smart card slot 5. The device objects are
 * shared singletons, so every test closes in finally and leaves them closed for the next test.
 */
package com.meltatia;

import static com.meltatia.DeviceErrors.codeOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brarovik.jni.PinPadInterface;
import com.meltatia.cashdrawer.CashDrawerDevice;
import com.meltatia.jniinterface.ShadowCashDrawerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cash drawer, the PIN pad and the devices that only open and close.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverDevicesTest {

	private final POSTerminal terminal = POSTerminal.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void cashDrawerKicksOutWhileOpen() throws DeviceException {
		CashDrawerDevice drawer = (CashDrawerDevice) terminal.getDevice("meltatia.device.cashdrawer");
		// The shadow's kick counter is static, so the test reads it first and checks for one more
		// kick, not for an absolute count.
		int kicks = ShadowCashDrawerInterface.getKicks();
		assertEquals(-1, codeOf(drawer::kickOut));
		drawer.open();
		try {
			drawer.kickOut();
			assertEquals(kicks + 1, ShadowCashDrawerInterface.getKicks());
			assertEquals(-1, codeOf(drawer::open));
			assertEquals(-2, codeOf(drawer::queryStatus));
			assertEquals(-2, codeOf(drawer::cancelRequest));
		} finally {
			drawer.close();
		}
		// After closing, open with logical ID 1 is refused with -7, so the drawer takes only its
		// default ID.
		assertEquals(-7, codeOf(() -> drawer.open(1)));
		assertEquals(-1, codeOf(drawer::close));
	}

	@Test
	public void pinPadHandsItsCallbackToTheHandler() throws DeviceException {
		Device pinpad = terminal.getDevice("meltatia.device.pinpad");
		List<byte[]> received = new ArrayList<byte[]>();
		pinpad.open();
		try {
			// A return of 0 means the handler was set; pinpadCallback then passes the same bytes
			// straight to it.
			assertEquals(0, PinPadInterface.setupCallbackHandler(received::add));
			PinPadInterface.pinpadCallback(new byte[] { 0x12, 0x34 });
			assertArrayEquals(new byte[] { 0x12, 0x34 }, received.get(0));
		} finally {
			pinpad.close();
			// Clearing the static handler keeps it out of other tests; the later callback then
			// adds nothing and the count stays 1.
			PinPadInterface.setupCallbackHandler(null);
		}
		PinPadInterface.pinpadCallback(new byte[] { 0x56 });
		assertEquals(1, received.size());
	}

	@Test
	public void eachDeviceOpensOnceAndCloses() throws DeviceException {
		// These devices share the same open and close rules; the name is the assertion message, so
		// a failure names the device.
		String[] names = { "meltatia.device.msr", "meltatia.device.printer", "meltatia.device.rfcardreader",
				"meltatia.device.secondarydisplay", "meltatia.device.smartcardreader", "meltatia.device.fingerprint",
				"meltatia.device.pinpad" };
		for (String name : names) {
			Device device = terminal.getDevice(name);
			device.open();
			try {
				assertEquals(name, -1, codeOf(device::open));
				assertEquals(name, -2, codeOf(device::cancelRequest));
			} finally {
				device.close();
			}
			assertEquals(name, -1, codeOf(device::close));
			// The -7 check runs after close, so it tests the ID argument and not the already-open
			// state.
			assertEquals(name, -7, codeOf(() -> device.open(1)));
		}
	}

	@Test
	public void smartCardReaderOpensPerSlot() throws DeviceException {
		Device slot0 = terminal.getDevice("meltatia.device.smartcardreader");
		// A logical ID gives a separate object from the default slot 0, and each is opened with
		// its own ID.
		Device slot1 = terminal.getDevice("meltatia.device.smartcardreader", 1);
		slot0.open();
		slot1.open(1);
		slot0.close();
		slot1.close();
		// The slot 1 object refuses open(0), so an instance stays bound to the ID it was fetched
		// with.
		assertEquals(-7, codeOf(() -> slot1.open(0)));
		Device slot5 = terminal.getDevice("meltatia.device.smartcardreader", 5);
		// The slot 5 object is handed out, but opening it fails with -6; close then gives -1
		// because it never opened.
		assertEquals(-6, codeOf(slot5::open));
		assertEquals(-1, codeOf(slot5::close));
	}
}
