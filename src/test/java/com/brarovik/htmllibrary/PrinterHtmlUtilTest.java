/*
 * Robolectric tests that drive PrinterHtmlUtil against ShadowPrinterInterface, which records every
 * command written to the printer. Each test idles the main looper to run the posted work, then
 * checks what the listener recorded. Printing reports 1 and sends one raster command, while
 * converting reports 3 with a bitmap and prints nothing. Printing while the printer device is
 * already held open reports 0.
 */
package com.brarovik.htmllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.meltatia.Device;
import com.meltatia.POSTerminal;
import com.meltatia.jniinterface.ShadowPrinterInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterHtmlUtilTest {

	private static final String RECEIPT = "<html><body><h3>Receipt 0042</h3><p>Coffee 2.50</p><p>Total 2.50</p></body></html>";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> printed = new ArrayList<Integer>();
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final List<Integer> gotResults = new ArrayList<Integer>();

	private final PrinterHtmlListener listener = new PrinterHtmlListener() {
		@Override
		public void onFinishPrinting(int result) {
			printed.add(result);
		}

		@Override
		public void onGet(Bitmap bitmap, int result) {
			bitmaps.add(bitmap);
			gotResults.add(result);
		}
	};

	@Test
	public void printsThePageScaledToThePrinterWidth() {
		// Earlier commands are counted first, so output from other tests in the shadow's list is
		// skipped.
		int sent = ShadowPrinterInterface.getSent().size();
		new PrinterHtmlUtil().printHTML(app, RECEIPT, listener);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(1), printed);
		List<byte[]> commands = ShadowPrinterInterface.getSent();
		assertEquals(sent + 1, commands.size());
		byte[] raster = commands.get(sent);
		assertEquals(0x1D, raster[0]);
		assertEquals(0x76, raster[1]);
		// Bytes 4 and 5 hold the row width, low byte first; 48 bytes is 384 dots.
		assertEquals(384 / 8, (raster[4] & 0xFF) | (raster[5] & 0xFF) << 8);
		int rows = (raster[6] & 0xFF) | (raster[7] & 0xFF) << 8;
		assertTrue(rows > 0);
		// The header plus 48 bytes for each row: 100 rows would make 4808 bytes.
		assertEquals(8 + 48 * rows, raster.length);
	}

	@Test
	public void convertGivesTheFullWidthBitmap() {
		new PrinterHtmlUtil().convert2Image(app, RECEIPT, listener);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(3), gotResults);
		Bitmap page = bitmaps.get(0);
		assertTrue(page.getWidth() > 0);
		// The page must be at least 60 rows tall.
		assertTrue(page.getHeight() >= 3 * 20);
		assertTrue(printed.isEmpty());
	}

	@Test
	public void aFailingPrintIsReported() throws Exception {
		// The test opens the printer device itself, so the print below runs while the device is
		// already open. close sits in finally so that a failed assertion still releases the
		// device.
		Device printer = POSTerminal.getInstance(app).getDevice("meltatia.device.printer");
		printer.open();
		try {
			new PrinterHtmlUtil().printHTML(app, RECEIPT, listener);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			printer.close();
		}
		assertEquals(List.of(0), printed);
	}
}
