/*
 * Packs a bitmap into a single GS v 0 raster command and sends it with one PrinterInterface.write.
 * When asked, it opens the printer driver first and closes it in finally, so the driver is
 * released even when the write fails.
 */
package com.brarovik.htmllibrary;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.meltatia.DeviceException;
import com.meltatia.jniinterface.PrinterInterface;

/**
 * Prints a bitmap as an ESC/POS raster image (GS v 0): one bit a dot, set for a dark pixel.
 */
public class PrinterBitmapUtil {

	/**
	 * @param left blank dots before each row
	 * @param top blank rows before the image
	 * @param openPrinter whether to open the printer's driver for this print and close it after
	 */
	public static void printBitmap(Bitmap bitmap, int left, int top, boolean openPrinter) throws DeviceException {
		if (openPrinter) {
			check(PrinterInterface.open());
		}
		try {
			// Each row covers the left margin plus the image, rounded up to whole bytes: left 3
			// and width 10 give (3 + 10 + 7) / 8 = 2.
			int bytesPerRow = (left + bitmap.getWidth() + 7) / 8;
			int rows = top + bitmap.getHeight();
			byte[] data = new byte[8 + bytesPerRow * rows];
			// The width in bytes and the row count each go low byte first.
			byte[] header = { 0x1D, 0x76, 0x30, 0, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) rows, (byte) (rows >> 8) };
			System.arraycopy(header, 0, data, 0, header.length);
			int[] pixels = new int[bitmap.getWidth()];
			for (int y = 0; y < bitmap.getHeight(); y++) {
				bitmap.getPixels(pixels, 0, pixels.length, 0, y, pixels.length, 1);
				for (int x = 0; x < pixels.length; x++) {
					int c = pixels[x];
					// A pixel is dark when its alpha is over 127 and its weighted brightness is
					// under 128, the weights summing to 1000. For example, x 6 with left 3 is dot
					// 9, which sets bit 0x40 of byte 1.
					if (Color.alpha(c) > 127 && Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000) {
						int dot = left + x;
						data[8 + (top + y) * bytesPerRow + dot / 8] |= 0x80 >> (dot % 8);
					}
				}
			}
			check(PrinterInterface.write(data, data.length));
		} finally {
			if (openPrinter) {
				PrinterInterface.close();
			}
		}
	}

	private static void check(int result) throws DeviceException {
		if (result < 0) {
			// This goes through the message constructor, so the exception's code is -6 whatever
			// the driver returned.
			throw new DeviceException("print error! Error code = " + result);
		}
	}
}
