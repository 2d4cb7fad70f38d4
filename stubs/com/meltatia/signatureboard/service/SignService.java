package com.meltatia.signatureboard.service;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.meltatia.signature.aidl.ISignatureService;
import com.meltatia.signature.aidl.SignatureResult;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the signature board app's service (com.meltatia.signatureboard's SignService),
 * bound in tests. A sign request waits for the board's user: userSigns ends it signed,
 * cancelRequest cancelled, and the timeout (ms; negative waits without limit) timed out.
 */
public class SignService extends ISignatureService.Stub {

	private String transactionCode;
	private SignatureResult result;

	@Override
	public synchronized SignatureResult sign(String transactionCode, int timeout) {
		this.transactionCode = transactionCode;
		result = null;
		notifyAll();
		long end = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
		try {
			while (result == null && System.currentTimeMillis() < end) {
				wait(Math.max(1, Math.min(end - System.currentTimeMillis(), Integer.MAX_VALUE)));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		SignatureResult signed = result != null ? result : new SignatureResult(SignatureResult.RESULT_TIMEOUT, null, 0, null);
		this.transactionCode = null;
		result = null;
		return signed;
	}

	@Override
	public synchronized void cancelRequest() {
		end(new SignatureResult(SignatureResult.RESULT_CANCEL, null, 0, null));
	}

	/**
	 * Waits for a sign request and gives its transaction code, as the board shows it.
	 */
	public synchronized String awaitRequest() throws InterruptedException {
		while (transactionCode == null) {
			wait();
		}
		return transactionCode;
	}

	/**
	 * The board's user signs, once a request waits: the signature is the points touched, as x, y
	 * pairs on a pad of the given size. Its data are those points deflated.
	 */
	public synchronized void userSigns(int width, int height, int... points) throws InterruptedException {
		awaitRequest();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(data)) {
			for (int i = 0; i + 1 < points.length; i += 2) {
				bitmap.setPixel(points[i], points[i + 1], Color.BLACK);
				deflater.write(new byte[] { (byte) (points[i] >> 8), (byte) points[i], (byte) (points[i + 1] >> 8), (byte) points[i + 1] });
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		end(new SignatureResult(SignatureResult.RESULT_SUCCESS, data.toByteArray(), data.size(), bitmap));
	}

	private void end(SignatureResult signatureResult) {
		if (transactionCode != null) {
			result = signatureResult;
			notifyAll();
		}
	}
}
