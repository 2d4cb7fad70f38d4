/*
 * Counts the WebView's new-picture callbacks and, on the third one, passes the WebView to
 * PrinterHtmlUtil.renderPage with the print-or-convert mode fixed at construction, so capture
 * waits until the page has redrawn twice.
 */
package com.brarovik.htmllibrary;

import android.graphics.Picture;
import android.util.Log;
import android.webkit.WebView;

final class PrintPictureListener implements WebView.PictureListener {
    private PrinterHtmlUtil printer;
    private final boolean printMode;
    /**
     * Goes up after every callback, and only the value 2 triggers rendering, so callbacks after
     * the third never render again.
     */
    private int pictureCount;

    PrintPictureListener(PrinterHtmlUtil printer, boolean printMode) {
        this.printer = printer;
        this.printMode = printMode;
        pictureCount = 0;
    }

    @Override
    public final void onNewPicture(WebView wv, Picture pTemp) {
        Log.d("PrinterHtmlUtil", "view:setPictureListener" + wv.getWidth() + " ---- " + wv.getContentHeight());
        // 第三次回调时渲染页面
        if (pictureCount == 2) {
            long use_time = System.currentTimeMillis() - printer.startTime;//耗时
            Log.d("PrinterHtmlUtil", "onNewPicture Time " + use_time + " ms");
            printer.renderPage(wv, printMode);
        }
        this.pictureCount = this.pictureCount + 1;
    }
}
