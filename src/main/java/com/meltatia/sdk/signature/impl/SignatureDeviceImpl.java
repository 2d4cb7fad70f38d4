/*
 * Connects to a signature-capture Android service in a separate package and exposes it as a
 * SignatureDevice singleton. open starts and binds the service, then waits until SignConnection's
 * callback stores the remote interface and marks the device opened, or until 3000 ms pass. Capture
 * requests go through signatureBody, which calls the remote sign method and copies its result into
 * operationResult. That call runs synchronously in waitSignature or on a new thread in
 * listenSignature that hands the result to the listener. close cancels a running request, stops
 * and unbinds the service, and clears the connection state.
 */
package com.meltatia.sdk.signature.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.meltatia.DeviceException;
import com.meltatia.OperationListener;
import com.meltatia.sdk.impl.AbstractDevice;
import com.meltatia.sdk.impl.POSTerminalImpl;
import com.meltatia.sdk.util.Debug;
import com.meltatia.signature.SignatureDevice;
import com.meltatia.signature.SignatureOperationResult;
import com.meltatia.signature.aidl.ISignatureService;
import com.meltatia.signature.aidl.SignatureResult;

public class SignatureDeviceImpl extends AbstractDevice implements
		SignatureDevice {

	private static SignatureDeviceImpl instance;

	/**
	 * Replaced at the start of each request and shared by the synchronous and listener paths.
	 */
	private SignatureOperationResultImpl operationResult;

	/**
	 * Kept so that unbindService receives the same connection object that was bound. It is set to
	 * null after a failed open and after close.
	 */
	private SignConnection conn;

	private ISignatureService signService;

	private final String PACKAGE_NAME = "com.meltatia.signatureboard";

	private final String SERVICE_NAME = "com.meltatia.signatureboard.service.SignService";

	private class SignConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Runs when the bind completes: it stores the remote interface, marks the device
			// opened and wakes the wait in open.
			SignatureDeviceImpl.this.signService = ISignatureService.Stub
					.asInterface(service);
			isOpened = true;
			notifyForWait();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	public SignatureDeviceImpl() {
	}

	public static SignatureDeviceImpl getInstance() {
		if (instance == null) {
			instance = new SignatureDeviceImpl();
		}
		return instance;
	}

	@Override
	public void open() throws DeviceException {
		open(0);
	}

	@Override
	public void open(int logicID) throws DeviceException {
		Debug.debug("<<<<<signature open:" + logicID);
		checkLogicID(logicID);
		checkOpened();

		Context context = POSTerminalImpl.getAndoridContext();
		Intent intent = new Intent();
		intent.setClassName(PACKAGE_NAME, SERVICE_NAME);
		// The service is started as well as bound, and a started service outlives an unbind. The
		// failed-open path and close therefore also call stopService.
		context.startService(intent);
		if (conn == null) {
			conn = new SignConnection();
		}
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);

		// Waits up to 3000 ms for onServiceConnected. If it has not arrived, the service is unbound
		// and stopped and open fails with -6.
		waitUntilNotifyOrTimeout(3000);
		if (!isOpened || signService == null) {
			context.unbindService(conn);
			context.stopService(intent);
			conn = null;
			throw new DeviceException(-6,
					"bind signatureservice failed");
		}
		Debug.debug("signature open>>>>>");
	}

	private void checkLogicID(int logicID) throws DeviceException {
		switch (logicID) {
		// Only ID 0 is usable: 1 gives -2 and any other value gives -7.
		case 0:
			break;
		case 1:
			throw new DeviceException(-2);
		default:
			throw new DeviceException(-7);
		}
	}

	@Override
	public void cancelRequest() throws DeviceException {
		Debug.debug("<<<<<signature cancelRequest");
		checkNotOpened();
		checkNotRun();
		cancel();
		Debug.debug("signature cancelRequest>>>>>");
	}

	private void cancel() {
		try {
			// A RemoteException is printed and swallowed, so cancelRequest does not fail when the
			// remote cancel fails.
			signService.cancelRequest();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() throws DeviceException {
		Debug.debug("<<<<<signature close");
		checkNotOpened();
		if (isRun) {
			cancelRequest();
		}
		isRun = false;

		Context context = POSTerminalImpl.getAndoridContext();
		Intent intent = new Intent();
		intent.setClassName(PACKAGE_NAME, SERVICE_NAME);
		// stopService is called only while a remote interface is held, but an existing connection
		// is always unbound.
		if (signService != null) {
			context.stopService(intent);
		}
		if (conn != null) {
			context.unbindService(conn);
		}
		conn = null;

		signService = null;
		isOpened = false;
		Debug.debug("signature close>>>>>");
	}

	@Override
	public void listenSignature(final String transactionCode,
			final OperationListener listener, final int timeout)
			throws DeviceException {
		Debug.debug("<<<<<signature listenSignature");
		checkNotOpened();
		checkPending();
		checkNull(transactionCode);
		checkNull(listener);
		// The returned value is discarded, so the service receives the caller's timeout unchanged.
		checkAndTransferTimeout(timeout);

		isRun = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				operationResult = new SignatureOperationResultImpl();
				try {
					signatureBody(operationResult, transactionCode, timeout);
				} catch (RemoteException e) {
					e.printStackTrace();
					// Both remote and device failures reach the listener as result code -3,
					// without the exception.
					operationResult.setResultCode(-3);
				} catch (DeviceException e) {
					e.printStackTrace();
					operationResult.setResultCode(-3);
				}
				// isRun is cleared before the listener runs, so the listener can start a new
				// request. A failed request reaches the listener as -3.
				isRun = false;
				listener.handleResult(operationResult);
			}
		}).start();
		Debug.debug("signature listenSignature>>>>>");
	}

	@Override
	public SignatureOperationResult waitSignature(final String transactionCode,
			final int timeout) throws DeviceException {
		Debug.debug("<<<<<signature waitSignature");
		checkNotOpened();
		checkPending();
		checkNull(transactionCode);
		checkAndTransferTimeout(timeout);

		isRun = true;
		operationResult = new SignatureOperationResultImpl();
		try {

			// A RemoteException is rethrown as a DeviceException carrying its message, after isRun
			// has been cleared.
			signatureBody(operationResult, transactionCode, timeout);
		} catch (RemoteException e) {
			e.printStackTrace();
			isRun = false;
			throw new DeviceException(e.getMessage());
		}
		isRun = false;

		Debug.debug("signature waitSignature>>>>>");
		return operationResult;
	}

	private void signatureBody(SignatureOperationResultImpl operationResult,
			String transactionCode, int timeout) throws RemoteException,
			DeviceException {
		Debug.debug("<<<<<signature signatureBody");
		checkNotOpened();
		checkNotRun();
		// Without a remote interface nothing is called, and operationResult keeps the code its
		// constructor gave it.
		if (signService != null) {
			SignatureResult result = signService.sign(transactionCode, timeout);
			operationResult.setResultCode(result.getResultCode());
			// The bitmap, compressed data and length are copied only on success. Any other outcome
			// carries just the service's result code.
			if (result.getResultCode() == SignatureResult.RESULT_SUCCESS) {
				operationResult.setSignature(result.getBitmap());
				operationResult.setSignatureCompressData(result
						.getSignatureData());
				operationResult.setSignatureLength(result.getLength());
			}
		}
		Debug.debug("signature signatureBody>>>>>");
	}

}
