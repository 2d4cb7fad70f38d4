/*
 * Tests AbstractDevice's shared helpers through the cash drawer instance: how native results map
 * to DeviceException codes and messages, timeout conversion, device type per model, and how open
 * errors are filtered.
 */
package com.meltatia.sdk;

import static com.meltatia.DeviceErrors.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.meltatia.DeviceException;
import com.meltatia.POSTerminal;
import com.meltatia.sdk.impl.AbstractDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AbstractDeviceTest {

	private final AbstractDevice device = (AbstractDevice) POSTerminal.getInstance(RuntimeEnvironment.getApplication())
			.getDevice("meltatia.device.cashdrawer");

	private String messageOf(int result) {
		return assertThrows(DeviceException.class, () -> device.throwsExceptionByErrorResult(result)).getMessage();
	}

	@Test
	public void nativeResultsMapToDeviceErrors() {
		// Each pair is native result, expected code. Packed results are written as -(high << 8 |
		// low); for example -(2 << 8 | 13) = -525 maps to -5 and -(4 << 8 | 253) = -1277 maps to
		// -2.
		int[][] codes = { { -251, -6 }, { -252, -7 }, { -253, -6 }, { -254, -6 }, { -255, -6 }, { -(2 << 8 | 13), -5 },
				{ -(4 << 8 | 253), -2 }, { -110, -8 }, { -4, -4 }, { -(1 << 8 | 254), -1 }, { -(3 << 8 | 252), -7 } };
		for (int[] c : codes) {
			assertEquals(String.valueOf(c[0]), c[1], codeOf(() -> device.throwsExceptionByErrorResult(c[0])));
		}
		// Unmapped results keep their value in the message: -16 gives a busy text, and -150 ends
		// "Error code = -150". -(7 << 8) = -1792 ends "Hard Error code = -7", the value shifted
		// back down.
		assertTrue(messageOf(-16).contains("Device or resource busy."));
		assertTrue(messageOf(-150).endsWith("Error code = -150"));
		assertTrue(messageOf(-(7 << 8)).endsWith("Hard Error code = -7"));
		assertTrue(messageOf(0).endsWith("Hard Error code = 0"));
	}

	@Test
	public void timeoutsAreCheckedAndTransferred() throws DeviceException {
		// -1 becomes Integer.MAX_VALUE, 0 and positive values pass unchanged, and other negatives
		// give -7.
		assertEquals(Integer.MAX_VALUE, device.checkAndTransferTimeout(-1));
		assertEquals(0, device.checkAndTransferTimeout(0));
		assertEquals(1500, device.checkAndTransferTimeout(1500));
		assertEquals(-7, codeOf(() -> device.checkAndTransferTimeout(-2)));
	}

	@Test
	public void deviceTypeFollowsTheModel() {
		// Case and underscore versus space do not change the type, and the default Robolectric
		// model counts as type 2.
		String[][] models = { { "wizarhand q0", "1" }, { "WIZARHAND_M0", "2" }, { "BRAROVIK 1", "2" }, { "brarovik_q2", "4" },
				{ "robolectric", "2" } };
		for (String[] m : models) {
			ShadowSystemProperties.override("ro.product.model", m[0]);
			assertEquals(m[0], Integer.parseInt(m[1]), device.getDeviceType());
		}
	}

	@Test
	public void openErrorsKeepOnlyThePermissionCode() {
		// -(5 << 8 | 13) = -1293 gives -5, while -19 is reported with its raw value at the end of
		// the message.
		assertEquals(-5, codeOf(() -> device.dealWithErrorResultInOpen(-(5 << 8 | 13))));
		assertTrue(assertThrows(DeviceException.class, () -> device.dealWithErrorResultInOpen(-19)).getMessage().endsWith("= -19"));
	}
}
