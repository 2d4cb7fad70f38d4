/*
 * Tests the SignatureDevice the POSTerminal hands out against a signature board service that
 * Robolectric's shadow application gives to bindService. The tests cover waiting and listening for
 * a signature, a timeout, cancelling, a failing remote call, refused opens and a SignatureResult
 * crossing a Parcel. Each test that opens first registers a service for BOARD and then calls
 * openPad. Those tests close in a finally block, so a failed assertion still releases the pad.
 */
package com.meltatia.signature;

import static com.meltatia.DeviceErrors.codeOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.meltatia.OperationResult;
import com.meltatia.POSTerminal;
import com.meltatia.signature.aidl.ISignatureService;
import com.meltatia.signature.aidl.SignatureResult;
import com.meltatia.signatureboard.service.SignService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SignatureDeviceTest {

	private static final ComponentName BOARD = new ComponentName("com.meltatia.signatureboard",
			"com.meltatia.signatureboard.service.SignService");

	/**
	 * JUnit 4 builds a new test instance for every test, so each test gets a fresh board.
	 */
	private final SignService board = new SignService();
	private Application app;
	private SignatureDevice pad;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The id string picks the device, and the cast holds only if the terminal maps that id to
		// a SignatureDevice.
		pad = (SignatureDevice) POSTerminal.getInstance(app).getDevice("meltatia.device.signature");
	}

	/** Opens the pad as a terminal app does, off the main thread, which delivers the binding. */
	private void openPad() throws Exception {
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		Thread opener = new Thread(() -> {
			try {
				pad.open();
			} catch (Exception e) {
				failure.set(e);
			}
		});
		opener.start();
		// Polls every millisecond and idles the main looper only while the opener sits in a timed
		// wait. This lets work queued on the main thread, such as the service connection callback,
		// run while open waits.
		while (opener.isAlive()) {
			if (opener.getState() == Thread.State.TIMED_WAITING) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			opener.join(1);
		}
		// Rethrowing here lets callers such as codeOf(this::openPad) see the opener's failure.
		if (failure.get() != null) {
			throw failure.get();
		}
	}

	@Test
	public void signsWaitingAndListeningThenCloses() throws Exception {
		shadowOf(app).setComponentNameAndServiceForBindService(BOARD, board);
		openPad();
		try {
			// Signing runs on its own thread because the waitSignature call below blocks this one
			// until a result arrives or 5000 ms pass.
			new Thread(() -> {
				try {
					board.userSigns(40, 20, 3, 4, 5, 6);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}).start();
			SignatureOperationResult signed = pad.waitSignature("tx-1", 5000);
			assertEquals(SignatureResult.RESULT_SUCCESS, signed.getResultCode());
			// (3, 4) is the first point pair passed to userSigns after 40, 20, and the pixel there
			// is expected to be black.
			assertEquals(Color.BLACK, signed.getSignature().getPixel(3, 4));
			assertEquals(signed.getSignatureCompressData().length, signed.getSignatureLength());
			assertTrue(signed.getSignatureLength() > 0);

			BlockingQueue<OperationResult> results = new ArrayBlockingQueue<OperationResult>(1);
			// The listener adds to a queue of capacity 1, so a second delivery would make add
			// throw IllegalStateException.
			pad.listenSignature("tx-2", results::add, -1);
			// Waiting until the board holds the tx-2 request makes sure the strokes below answer
			// it.
			assertEquals("tx-2", board.awaitRequest());
			board.userSigns(40, 20, 1, 1);
			// If no result arrives within 2 seconds, poll returns null and the getResultCode call
			// fails the test.
			assertEquals(SignatureResult.RESULT_SUCCESS, results.poll(2, TimeUnit.SECONDS).getResultCode());

			// When nobody signs, the 100 ms wait ends with RESULT_TIMEOUT as a result, not as an
			// exception.
			assertEquals(SignatureResult.RESULT_TIMEOUT, pad.waitSignature("tx-3", 100).getResultCode());
			assertEquals(-4, codeOf(pad::cancelRequest));
		} finally {
			pad.close();
		}
		// After close, a wait is refused with -1.
		assertEquals(-1, codeOf(() -> pad.waitSignature("tx-4", 100)));
	}

	@Test
	public void cancelEndsAPendingSignature() throws Exception {
		shadowOf(app).setComponentNameAndServiceForBindService(BOARD, board);
		openPad();
		try {
			BlockingQueue<OperationResult> results = new ArrayBlockingQueue<OperationResult>(1);
			pad.listenSignature("tx-5", results::add, -1);
			// While tx-5 is pending, a second request is refused with -3 rather than queued.
			assertEquals(-3, codeOf(() -> pad.waitSignature("tx-6", 100)));
			// Cancelling only after the board holds the request makes the cancel end a pending
			// call.
			board.awaitRequest();
			pad.cancelRequest();
			SignatureOperationResult cancelled = (SignatureOperationResult) results.poll(2, TimeUnit.SECONDS);
			assertEquals(SignatureResult.RESULT_CANCEL, cancelled.getResultCode());
			assertNull(cancelled.getSignature());
		} finally {
			pad.close();
		}
	}

	@Test
	public void aFailedRequestReachesTheListenerAndEnds() throws Exception {
		// This binder's sign always fails with DeadObjectException, to drive the failure path.
		shadowOf(app).setComponentNameAndServiceForBindService(BOARD, new ISignatureService.Stub() {
			@Override
			public SignatureResult sign(String transactionCode, int timeout) throws RemoteException {
				throw new DeadObjectException();
			}

			@Override
			public void cancelRequest() {
			}
		});
		openPad();
		try {
			BlockingQueue<OperationResult> results = new ArrayBlockingQueue<OperationResult>(1);
			pad.listenSignature("tx-7", results::add, -1);
			// The remote failure reaches the listener as a result carrying -3; listenSignature
			// itself does not throw.
			assertEquals(-3, results.poll(2, TimeUnit.SECONDS).getResultCode());
			assertEquals(-4, codeOf(pad::cancelRequest));
		} finally {
			pad.close();
		}
	}

	@Test
	public void openRefusesOtherIdsAndAMissingBoard() throws Exception {
		assertEquals(-2, codeOf(() -> pad.open(1)));
		assertEquals(-7, codeOf(() -> pad.open(2)));
		// declareComponentUnbindable makes bindService fail for BOARD.
		shadowOf(app).declareComponentUnbindable(BOARD);
		assertEquals(-6, codeOf(this::openPad));
	}

	@Test
	public void resultCrossesAParcel() {
		Bitmap bitmap = Bitmap.createBitmap(30, 12, Bitmap.Config.ARGB_8888);
		byte[] data = { 9, 8, 7 };
		Parcel parcel = Parcel.obtain();
		// Three results go into one parcel one after another, and they are read back in the same
		// order from position 0.
		new SignatureResult(SignatureResult.RESULT_SUCCESS, data, 3, bitmap).writeToParcel(parcel, 0);
		new SignatureResult(SignatureResult.RESULT_CANCEL, data, 3, Bitmap.createBitmap(30, 12, Bitmap.Config.ARGB_8888)).writeToParcel(parcel, 0);
		new SignatureResult(SignatureResult.RESULT_SUCCESS, data, 3, null).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		SignatureResult signed = SignatureResult.CREATOR.createFromParcel(parcel);
		SignatureResult cancelled = SignatureResult.CREATOR.createFromParcel(parcel);
		SignatureResult withoutPicture = SignatureResult.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		// Writing the bitmap into the parcel must leave the caller's bitmap usable.
		assertFalse(bitmap.isRecycled());
		assertArrayEquals(data, withoutPicture.getSignatureData());
		assertNull(withoutPicture.getBitmap());

		assertEquals(SignatureResult.RESULT_SUCCESS, signed.getResultCode());
		assertArrayEquals(data, signed.getSignatureData());
		assertEquals(3, signed.getLength());
		assertEquals(30, signed.getBitmap().getWidth());
		assertEquals(SignatureResult.RESULT_CANCEL, cancelled.getResultCode());
		// A cancel result drops the data, length and bitmap it was built with.
		assertNull(cancelled.getSignatureData());
		assertEquals(0, cancelled.getLength());
		assertNull(cancelled.getBitmap());
	}
}
