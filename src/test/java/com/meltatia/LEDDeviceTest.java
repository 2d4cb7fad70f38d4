/*
 * Tests the LED device: on and off status, that close turns the light off, open and argument
 * errors, and the timing of blink and startBlink. The LED is a shared singleton, so every test
 * closes it in finally.
 */
package com.meltatia;

import static com.meltatia.DeviceErrors.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltatia.jniinterface.LEDInterface;
import com.meltatia.led.LEDDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LEDDeviceTest {

	private final LEDDevice led = (LEDDevice) POSTerminal.getInstance(RuntimeEnvironment.getApplication()).getDevice("meltatia.device.led");

	@Test
	public void turnsOnAndOffAndCloseTurnsItOff() throws DeviceException {
		led.open(2);
		led.turnOn();
		assertEquals(1, led.getStatus());
		assertEquals(2, led.getLogicalID());
		led.turnOff();
		assertEquals(0, led.getStatus());
		led.turnOn();
		led.close();
		// The native interface is opened directly to read logical ID 2 after the device closed,
		// then closed again.
		LEDInterface.open();
		try {
			assertEquals(0, LEDInterface.getStatus(2));
		} finally {
			LEDInterface.close();
		}
	}

	@Test
	public void openAndItsErrors() throws DeviceException {
		// Logical ID 4 is refused; these tests use 0 to 3.
		assertEquals(-7, codeOf(() -> led.open(4)));
		assertEquals(-1, codeOf(led::turnOn));
		led.open();
		try {
			assertEquals(0, led.getLogicalID());
			assertEquals(-1, codeOf(() -> led.open(1)));
			assertEquals(-4, codeOf(led::cancelRequest));
			// The byte-argument blink rejects a first argument of 3, and startBlink rejects a
			// first argument of 0.
			assertEquals(-7, codeOf(() -> led.blink((byte) 3, 10, 10, 1)));
			assertEquals(-7, codeOf(() -> led.startBlink(0, 10)));
		} finally {
			led.close();
		}
	}

	@Test
	public void blinkReturnsOnceItHasBlinked() throws DeviceException {
		led.open(1);
		try {
			long start = System.currentTimeMillis();
			led.blink(20, 20, 3);
			// Three cycles of 20 ms plus 20 ms take at least 3 × 40 = 120 ms, and the LED must be
			// off when blink returns.
			assertTrue(System.currentTimeMillis() - start >= 120);
			assertEquals(0, led.getStatus());
		} finally {
			led.close();
		}
	}

	@Test
	public void startBlinkRunsUntilCancelled() throws Exception {
		led.open(3);
		try {
			led.startBlink(20, 20);
			// While startBlink is running, turnOn is refused with -3.
			assertEquals(-3, codeOf(led::turnOn));
			// The sleeps let the blink run, then give it time to stop after cancel before turnOff
			// is called.
			Thread.sleep(100);
			led.cancelRequest();
			Thread.sleep(100);
			led.turnOff();
			assertEquals(0, led.getStatus());
			// A blink is left running on purpose, so close must stop it; getStatus afterwards
			// gives -1.
			led.startBlink((byte) 4, 20, 20, 1000);
		} finally {
			led.close();
		}
		assertEquals(-1, codeOf(led::getStatus));
	}
}
