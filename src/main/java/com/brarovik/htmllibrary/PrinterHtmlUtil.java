/*
 * Renders an HTML string in an off-screen WebView and either prints it as a scaled bitmap or hands
 * the bitmap back through a PrinterHtmlListener. Each public call builds a fresh instance whose
 * constructor puts the WebView in a transparent dialog and shows it. loadHtml then attaches a
 * PrintPictureListener, which later calls renderPage. renderPage captures the page, reports
 * through notifyResult and dismisses the dialog. startTime is set before loading and is read for
 * the timing logs.
 */
package com.brarovik.htmllibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

public class PrinterHtmlUtil implements PrintHtmlInterface {
	private static final String TAG = "PrinterHtmlUtil";
	private static final String VERSION = TAG + "-V1.0.1";
	private WebView webView;
	AlertDialog dialog;
	long startTime;// 开始时间
	private PrinterHtmlListener listener;

	public PrinterHtmlUtil() {
	}

	/*
	 * 参数解释： PrinterHtmlListener : 回调接口 context:上下文环境
	 */
	private PrinterHtmlUtil(Context context, PrinterHtmlListener listener) {
		this.listener = listener;
		enableSlowDraw();
		initWebView(context);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		configureDialog();
		Log.d(TAG, "VERSION=" + VERSION);
	}

	@Override
	public void printHTML(Context context, String htmlContent,
			PrinterHtmlListener listener) {
		// Each call gets its own instance, so the dialog, WebView and listener are never shared
		// between calls.
		new PrinterHtmlUtil(context, listener).printHtmlTimed(htmlContent);
	}

	@Override
	public void convert2Image(Context context, String htmlContent,
			PrinterHtmlListener listener) {
		new PrinterHtmlUtil(context, listener).convertHtmlTimed(htmlContent);
	}

	private void printHtmlTimed(String htmlContent) {
		startTime = System.currentTimeMillis();
		loadHtml(htmlContent, true);
	}

	private void convertHtmlTimed(String htmlContent) {
		startTime = System.currentTimeMillis();
		loadHtml(htmlContent, false);
	}

	private void loadHtml(String htmlContent, boolean needPrint) {
		try {
			webView.setPictureListener(new PrintPictureListener(this, needPrint));
			webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	void renderPage(WebView wv, boolean needPrint) {
		long currentTime = System.currentTimeMillis();
		// Height is content height times zoom scale, so the whole document is captured: content
		// height 1000 at scale 1.5 gives 1500 pixels.
		Bitmap bp = Bitmap.createBitmap(wv.getWidth(), (int) (wv.getContentHeight() * wv.getScale()), Bitmap.Config.RGB_565);
		wv.draw(new Canvas(bp));

		// A single factor for both axes brings the width to 384 and keeps the aspect ratio: a
		// width of 768 gives 0.5, so a height of 1500 becomes 750.
		float scaleWidth = 384 / (float) bp.getWidth(); // 计算缩放比例
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		long use_time = System.currentTimeMillis() - currentTime;// 耗时
		Log.d(TAG, "bmpReady = " + use_time);
		if (needPrint) {
			Bitmap finalBitmap;
			try {
				currentTime = System.currentTimeMillis();// 设置时间开始点
				finalBitmap = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(),
						bp.getHeight(), matrix, true);
				use_time = System.currentTimeMillis() - currentTime;// 耗时
				Log.d(TAG, "bmp resizeEnd = " + use_time);
				Log.d(TAG, "bitmap width =" + finalBitmap.getWidth() + "bitmapHeight = " + finalBitmap.getHeight());
				// Code 1 is reported only after printBitmap returns. An exception while resizing
				// or printing reports 0, and the dialog is dismissed in both cases.
				PrinterBitmapUtil.printBitmap(finalBitmap, 0, 0, true);
				Log.d(TAG, "printBitmapEnd,use time " + (System.currentTimeMillis() - startTime) + " ms");
				notifyResult(1, null);
			} catch (Exception e) {
				e.printStackTrace();
				notifyResult(0, null);
			} finally {
				wv.clearHistory();
				dialog.dismiss();
			}
		} else {
			try {
				wv.clearHistory();
				notifyResult(3, bp);
			} catch (Exception e) {
				notifyResult(2, bp);
			} finally {
				dialog.dismiss();
			}
			use_time = System.currentTimeMillis() - currentTime;// 耗时
			Log.d(TAG, "only wvDraw use time " + use_time + " ms");
		}
	}

	/**
	 * Codes 0 and 1 go to onFinishPrinting, 2 and 3 go to onGet together with the bitmap, and 4
	 * goes to onFinishPrinting(4). Other codes, or a null listener, report nothing.
	 */
	private void notifyResult(int result, Bitmap bp) {
		if (listener != null) {
			switch (result) {
				case 0:// PRINT FAILED
					listener.onFinishPrinting(0);
					break;
				case 1:// PRINT FINISH
					listener.onFinishPrinting(1);
					break;
				case 2:// GET BITMAP FAILED
					listener.onGet(bp, 2);
					break;
				case 3:// GET BITMAP FINISH
					listener.onGet(bp, 3);
					break;
				case 4:
					listener.onFinishPrinting(4);
				default:
					break;
			}
		}
	}

	private void initWebView(Context context) {
		webView = new WebView(context);
		webView.setHorizontalScrollBarEnabled(false);//取消水平滚动条
		webView.setVerticalScrollBarEnabled(false);//取消垂直滚动条
		dialog = new AlertDialog.Builder(context).create();
		dialog.setView(webView);
	}

	private void configureDialog() {
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// Zero alpha makes the dialog window fully transparent, and zero dim leaves the screen
		// behind it unchanged.
		layoutParams.alpha = 0;
		layoutParams.dimAmount = 0f;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * 让 WebView 绘制整个文档，而不只是可见部分
	 */
	@SuppressLint("NewApi")
	private static void enableSlowDraw() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WebView.enableSlowWholeDocumentDraw();
		}
	}
}
