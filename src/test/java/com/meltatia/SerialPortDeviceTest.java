/*
 * Tests the serial port device. Bytes written to the port come back as reads, so one test can
 * write and check what is read. Each test opens the shared port and closes it in finally. The
 * checks cover parameter and argument rules, the native port name chosen from model and logical
 * ID, read timeouts, and a background listener that reports either the data or its cancellation
 * through the callback.
 */
package com.meltatia;

import static com.meltatia.DeviceErrors.codeOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.meltatia.jniinterface.ShadowSerialPortInterface;
import com.meltatia.serialport.SerialPortDevice;
import com.meltatia.serialport.SerialPortOperationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SerialPortDeviceTest {

	private final SerialPortDevice port = (SerialPortDevice) POSTerminal.getInstance(RuntimeEnvironment.getApplication())
			.getDevice("meltatia.device.serialport");

	@Test
	public void writesAndReadsBack() throws DeviceException {
		port.open();
		try {
			// The baud rate cannot be read until changeSerialPortParams has set it.
			assertEquals(-1, codeOf(port::getBaudRate));
			// Among the values tried, only 3, 0, 0 pass for the last three arguments: 4 and stop
			// value 3 give -7, while 2 and parity 1 give -2.
			port.changeSerialPortParams(9600, 3, 0, 0);
			assertEquals(9600, port.getBaudRate());
			byte[] pingPong = "ping-pong".getBytes();
			port.write(pingPong, 0, 9);
			// A limit of 4 returns "ping" with result code 1, and the rest stays buffered for the
			// next read.
			SerialPortOperationResult result = port.waitForRead(4, 1000);
			assertEquals(1, result.getResultCode());
			assertArrayEquals("ping".getBytes(), result.getData());
			assertArrayEquals("-pong".getBytes(), port.waitForRead(64, 1000).getData());
			// Offset 5, length 4 sends only "pong" from the same array.
			port.write(pingPong, 5, 4);
			assertArrayEquals("pong".getBytes(), port.waitForRead(64, 1000).getData());
		} finally {
			port.close();
		}
	}

	@Test
	public void portNameFollowsTheTerminalType() throws DeviceException {
		// Each case gives a model, a logical ID and the native port name expected. A space or
		// underscore in the model gives the same handling.
		String[][] cases = { { "robolectric", "0", "DB9" }, { "robolectric", "1", "PRINTER_WARNING_1" },
				{ "WIZARHAND Q1", "0", "WIZARHANDQ1" }, { "WIZARHAND_Q1", "1", "Q1_USB_SERIAL" },
				{ "brarovik q2", "0", "USB_SLAVE_SERIAL" }, { "WIZARPOSQ2", "1", "USB_HOST_SERIAL" },
				{ "WIZARPOSQ2", "2", "PRINTER_WARNING_2" } };
		for (String[] c : cases) {
			ShadowSystemProperties.override("ro.product.model", c[0]);
			port.open(Integer.parseInt(c[1]));
			port.close();
			// The name is read after close, so the shadow keeps the last name it was given.
			assertEquals(c[0] + " " + c[1], c[2], ShadowSerialPortInterface.getPortName());
		}
	}

	@Test
	public void argumentsAndStateAreChecked() throws DeviceException {
		// Logical ID 3 is refused, and write on a closed port gives -1.
		assertEquals(-7, codeOf(() -> port.open(3)));
		assertEquals(-1, codeOf(() -> port.write(new byte[1], 0, 1)));
		port.open();
		try {
			assertEquals(-1, codeOf(port::open));
			assertEquals(-7, codeOf(() -> port.changeSerialPortParams(9600, 4, 0, 0)));
			assertEquals(-2, codeOf(() -> port.changeSerialPortParams(9600, 2, 0, 0)));
			assertEquals(-2, codeOf(() -> port.changeSerialPortParams(9600, 3, 1, 0)));
			assertEquals(-7, codeOf(() -> port.changeSerialPortParams(9600, 3, 0, 3)));
			assertEquals(-7, codeOf(() -> port.changeSerialPortParams(0, 3, 0, 0)));
			assertEquals(-7, codeOf(() -> port.write(null, 0, 1)));
			// Offset 1 plus length 2 runs past the two-byte array.
			assertEquals(-7, codeOf(() -> port.write(new byte[2], 1, 2)));
			assertEquals(-7, codeOf(() -> port.waitForRead(0, 100)));
			// A timeout of -2 is refused, while -1 is accepted by listenForRead below.
			assertEquals(-7, codeOf(() -> port.waitForRead(8, -2)));
			// cancelRequest with nothing pending gives -4, and retrieveCTS gives -2.
			assertEquals(-4, codeOf(port::cancelRequest));
			assertEquals(-2, codeOf(port::retrieveCTS));
		} finally {
			port.close();
		}
	}

	@Test
	public void readTimesOut() throws DeviceException {
		port.open();
		try {
			long start = System.currentTimeMillis();
			// A timeout is reported as result code -4, not as an exception, after at least 200 ms;
			// a timeout of 0 with no data also gives -4.
			assertEquals(-4, port.waitForRead(8, 200).getResultCode());
			assertEquals(true, System.currentTimeMillis() - start >= 200);
			assertEquals(-4, port.waitForRead(8, 0).getResultCode());
		} finally {
			port.close();
		}
	}

	@Test
	public void listenerHearsTheReadOrItsCancel() throws Exception {
		// Capacity 2 holds the two results the listeners deliver.
		BlockingQueue<OperationResult> results = new ArrayBlockingQueue<OperationResult>(2);
		port.open();
		try {
			port.listenForRead(16, results::add, -1);
			// While a listener is active, write on the device is refused with -3.
			assertEquals(-3, codeOf(() -> port.write(new byte[1], 0, 1)));
			// The sleep lets the listener start waiting. Data is then pushed through the native
			// interface directly, which the busy check does not block.
			Thread.sleep(50);
			byte[] data = { 1, 2, 3 };
			com.meltatia.jniinterface.SerialPortInterface.write(data, 0, 3);
			SerialPortOperationResult read = (SerialPortOperationResult) results.poll(2, TimeUnit.SECONDS);
			assertEquals(1, read.getResultCode());
			assertArrayEquals(data, read.getData());

			port.listenForRead(16, results::add, 300);
			// Cancelling delivers result code 2 to the listener; the next data is read normally,
			// so the cancel freed the port.
			port.cancelRequest();
			assertEquals(2, results.poll(2, TimeUnit.SECONDS).getResultCode());
			com.meltatia.jniinterface.SerialPortInterface.write(data, 0, 3);
			assertEquals(1, port.waitForRead(16, 1000).getResultCode());
		} finally {
			port.close();
		}
	}
}
