/*
 * Prints an HTML page or renders it to a bitmap, and reports either outcome through a
 * PrinterHtmlListener.
 */
package com.brarovik.htmllibrary;

import android.content.Context;

public interface PrintHtmlInterface {

	void printHTML(Context context, String htmlContent, PrinterHtmlListener listener);

	void convert2Image(Context context, String htmlContent, PrinterHtmlListener listener);
}
