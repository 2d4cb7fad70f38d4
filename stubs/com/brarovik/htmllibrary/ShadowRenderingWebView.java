/*
 * Unlike a real WebView, which renders the page, this shadow takes content height from text alone.
 * Each block takes ceil(length / (width / 8)) lines of 20, so 100 characters at width 320 give 3
 * lines, 60. getScale is always the display density, whatever the zoom.
 */
package com.brarovik.htmllibrary;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the WebView's renderer, a host part Robolectric lacks: a Robolectric shadow that
 * lets the view take its frame, lays a loaded page out in lines of text once the view is laid out
 * (one line a block, wrapped at the view's width), reports that content height and the display's
 * scale, and then hands the picture listener the page's pictures (first paint, layout, final),
 * as a WebView does after a load.
 */
@Implements(WebView.class)
public class ShadowRenderingWebView extends ShadowWebView {

	private static final int LINE_HEIGHT = 20;
	private static final int CHAR_WIDTH = 8;

	@RealObject
	private WebView webView;
	private WebView.PictureListener pictureListener;
	private int contentHeight;

	@Implementation
	protected void setPictureListener(WebView.PictureListener listener) {
		pictureListener = listener;
	}

	@Override
	@Implementation
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		webView.post(() -> {
			contentHeight = layOut(data, Math.max(1, webView.getWidth() / CHAR_WIDTH));
			for (int picture = 0; picture < 3 && pictureListener != null; picture++) {
				pictureListener.onNewPicture(webView, null);
			}
		});
	}

	private static int layOut(String html, int charsPerLine) {
		int lines = 0;
		for (String block : html.split("(?i)<(br|/p|/div|/tr|/li|/h\\d)\\b[^>]*>")) {
			String text = block.replaceAll("<[^>]*>", "").trim();
			if (!text.isEmpty()) {
				lines += (text.length() + charsPerLine - 1) / charsPerLine;
			}
		}
		return Math.max(1, lines) * LINE_HEIGHT;
	}

	@Implementation
	protected int getContentHeight() {
		return contentHeight;
	}

	@Implementation
	protected float getScale() {
		return webView.getResources().getDisplayMetrics().density;
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return reflector(ViewReflector.class, webView).setFrame(left, top, right, bottom);
	}

	@ForType(View.class)
	interface ViewReflector {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}
}
