/*
 * Opens the terminal's serial port, sets its parameters and writes a greeting. It then calls
 * waitForRead(64, 1000) and prints the result code and data. close runs in finally even when a
 * call throws DeviceException. Nothing is asserted, so only an escaping exception fails the test.
 */
package example;

import com.meltatia.DeviceException;
import com.meltatia.POSTerminal;
import com.meltatia.serialport.SerialPortDevice;
import com.meltatia.serialport.SerialPortOperationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: the terminal's serial port, written to and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

	@Test
	public void run() throws DeviceException {
		POSTerminal terminal = POSTerminal.getInstance(RuntimeEnvironment.getApplication());
		SerialPortDevice port = (SerialPortDevice) terminal.getDevice("meltatia.device.serialport");
		port.open();
		try {
			port.changeSerialPortParams(115200, 3, 0, 0);
			byte[] hello = "hello, terminal".getBytes();
			port.write(hello, 0, hello.length);
			SerialPortOperationResult result = port.waitForRead(64, 1000);
			System.out.println("result " + result.getResultCode() + ": " + new String(result.getData()));
		} finally {
			port.close();
		}
	}
}
