/*
 * Receives the outcome of PrintHtmlInterface calls: a print result, or a rendered bitmap with its
 * result code.
 */
package com.brarovik.htmllibrary;

import android.graphics.Bitmap;

public interface PrinterHtmlListener {

	/**
	 * 1 when the page was printed, 0 when printing failed.
	 */
	void onFinishPrinting(int result);

	/**
	 * The page's bitmap, with 3 when it was made and 2 when that failed.
	 */
	void onGet(Bitmap bitmap, int result);
}
