/*
 * Shared base for device implementations. It holds the open and busy flags that subclasses set,
 * and a set of check methods that turn a failed precondition into a DeviceException with a numeric
 * code. throwsExceptionByErrorResult maps a negative native result to an exception with a code or
 * message. Asynchronous work ends through handleResult, handlePresentResult or handleAbsentResult,
 * and each of them hands the result to the listener on a new thread and clears its own pair of
 * flags. Blocking calls park on the shared monitor object through waitUntilNotify or
 * waitUntilNotifyOrTimeout, and notifyForWait releases them.
 */
package com.meltatia.sdk.impl;

import android.util.Log;
import android.util.SparseArray;

import com.meltatia.Device;
import com.meltatia.DeviceException;
import com.meltatia.OperationListener;
import com.meltatia.OperationResult;
import com.meltatia.sdk.common.Common;
import com.meltatia.sdk.util.Debug;
import com.meltatia.sdk.util.ErrorCode;

abstract public class AbstractDevice implements Device {

	/**
	 * Optional messages for hardware codes, keyed by the positive value.
	 * throwsExceptionByErrorResult looks up -hardError and falls back to the bare code when this
	 * map is null or has no entry.
	 */
	public static SparseArray<String> ERROR_HARD_INFOS;

	/**
	 * The only logical ID that checkDefaultID accepts; any other value throws -7.
	 */
	public static final int DEFAULT_ID = 0;
	/**
	 * These codes go straight into DeviceException. ERR_TIME_OUT is what both timeout checks and
	 * the two native timeout codes end up as.
	 */
	public static final int ERR_TIME_OUT = -8;
	public static final int ERR_CANCEL = -9;
	public static final int ERR_NO_INFO = -10;

	protected static final int DEVICE_TYPE_Q1 = 1;
	protected static final int DEVICE_TYPE_W1 = 2;
	protected static final int DEVICE_TYPE_PAD1 = 3;
	protected static final int DEVICE_TYPE_Q2 = 4;

	/**
	 * Raw or converted codes that throwsExceptionByErrorResult and dealWithErrorResultInOpen
	 * compare against. Each maps to a smaller DeviceException code, for example PERMISSION_CODE to
	 * -5 and both timeout codes to ERR_TIME_OUT.
	 */
	protected static final int PERMISSION_CODE = -13;
	protected static final int NO_IMPLEMENT_CODE = -253;
	protected static final int INVALID_ARGUMENT_CODE = -252;
	protected static final int INTERRUPTED_CODE = -4;
	protected static final int DEVICE_HAS_OPENED_CODE = -254;
	protected static final int DEVICE_NOT_OPENED_CODE = -255;
	protected static final int TIMEOUT_CODE = -110;
	protected static final int TIMEOUT_CODE_2 = -202;
	protected static final int ARGUMENT_CODE = -22;

	/**
	 * Flags read by the check methods. isRun and isWaiting guard the general operation, and the
	 * Present and Absent pairs guard two further operations. Each handle*Result method resets only
	 * its own pair.
	 */
	protected boolean isOpened = false;
	protected boolean isRun = false;
	protected boolean isWaiting = false;
	protected boolean isRunPresent = false;
	protected boolean isRunAbsent = false;
	protected boolean isWaitingPresent = false;
	protected boolean isWaitingAbsent = false;
	/**
	 * Monitor shared by the wait methods and notifyForWait; a waiter and its notifier meet only
	 * through this same instance.
	 */
	protected Object object = new Object();
	protected int currentID = -1;

	/**
	 * Throws -1 when the device is not open; checkOpened is the opposite test with the same code.
	 */
	public final void checkNotOpened() throws DeviceException {
		if (!isOpened) {
			throw new DeviceException(-1);
		}
	}

	@Override
	public long getUsageCount() {
		return 0;
	}

	@Override
	public long getFailCount() {
		return 0;
	}

	/**
	 * Throws once the elapsed time reaches the limit. For example, beginTime 1000, endTime 4000 and
	 * timeout 3000 give 3000 >= 3000, so it throws.
	 */
	public void checkTimeout(long beginTime, long endTime, int timeout) throws DeviceException {
		if (endTime - beginTime >= timeout) {
			throw new DeviceException(ERR_TIME_OUT);
		}
	}

	/**
	 * Rejects a zero timeout up front with ERR_TIME_OUT; any other value passes, negative ones
	 * included.
	 */
	public void checkTimeoutBefore(int timeout) throws DeviceException {
		if (timeout == 0) {
			throw new DeviceException(ERR_TIME_OUT);
		}
	}

	public final void checkOpened() throws DeviceException {
		if (isOpened) {
			throw new DeviceException(-1);
		}
	}

	/**
	 * Throws -3 while an operation is running, so a second start is refused until a result handler
	 * clears isRun. checkNotRun is the inverse and throws -4.
	 */
	protected void checkPending() throws DeviceException {
		if (isRun) {
			throw new DeviceException(-3);
		}
	}

	protected void checkNotRun() throws DeviceException {
		if (!isRun) {
			throw new DeviceException(-4);
		}
	}

	/**
	 * Runs the listener on a fresh thread so its callback does not block the caller. The flags are
	 * cleared right after start, so the listener may run before or after they read false. A null
	 * listener fails inside that new thread, not here.
	 */
	protected synchronized void handleResult(final OperationListener operationListener, final OperationResult result) {
		new HandleResultThread(operationListener, result).start();
		isWaiting = false;
		isRun = false;
	}

	/**
	 * Same as handleResult but clears only the present pair; handleAbsentResult below does the
	 * same for the absent pair.
	 */
	protected synchronized void handlePresentResult(final OperationListener operationListener, final OperationResult result) {
		new HandleResultThread(operationListener, result).start();
		isWaitingPresent = false;
		isRunPresent = false;
	}

	protected synchronized void handleAbsentResult(final OperationListener operationListener, final OperationResult result) {
		new HandleResultThread(operationListener, result).start();
		isWaitingAbsent = false;
		isRunAbsent = false;
	}
	
	/**
	 * Always throws. The raw result is first matched against five fixed native codes, and only
	 * then is the converted software code tested, so a raw -252 or -253 never reaches the later
	 * checks on error. A converted code of 0 routes to the hardware table instead.
	 */
	public final void throwsExceptionByErrorResult(final int result) throws DeviceException {
		Debug.debug("<<<<<  AbstractDevice throwsExceptionByErrorResult" + result);
		int error = ErrorCode.transfer2SoftWareErrorCode(result);
		if (result == -251) {
			throw new DeviceException(-6, "Error from JNI! Error normal.");
		} else if(result == INVALID_ARGUMENT_CODE){
			throw new DeviceException(-7, "Error from JNI! Invalid argument.");
		}else if (result == NO_IMPLEMENT_CODE) {
			throw new DeviceException(-6, "Error from JNI! Method not implement.");
		}else if (result == DEVICE_HAS_OPENED_CODE) {
			throw new DeviceException(-6, "Error from JNI! Device has opened.");
		}else if (result == DEVICE_NOT_OPENED_CODE) {
			throw new DeviceException(-6, "Error from JNI! Device not open.");
		}else if (error == 0) {
			// Reached only when the software mapping gives 0. If the hardware mapping also gives
			// 0, the message carries the raw result.
			int hardError = ErrorCode.transfer2HardWareErrorCode(result);

			if (hardError == 0) {
				Debug.debug("AbstractDevice throwsExceptionByErrorResult>>>>>");
				throw new DeviceException("Operation error! Hard Error code = " + result);
			} else if (ERROR_HARD_INFOS != null && ERROR_HARD_INFOS.get(-hardError) != null) {
				throw new DeviceException(String.format("Operation error! Hard Error code = %s, Hard Error message = %s", hardError, ERROR_HARD_INFOS.get(-hardError)));
			} else {
				throw new DeviceException("Operation error! Hard Error code = " + hardError);
			}
		} else if (error == PERMISSION_CODE) {
			throw new DeviceException(-5);
		} else if (error == NO_IMPLEMENT_CODE) {
			throw new DeviceException(-2);
		} else if (error == TIMEOUT_CODE || error == TIMEOUT_CODE_2) {
			throw new DeviceException(ERR_TIME_OUT);
		} else if (error == INTERRUPTED_CODE) {
			throw new DeviceException(-4);
		} else if (error == DEVICE_HAS_OPENED_CODE || error == DEVICE_NOT_OPENED_CODE) {
			throw new DeviceException(-1);
		} else if (error == INVALID_ARGUMENT_CODE || error == ARGUMENT_CODE) {
			throw new DeviceException(-7);
		} else if (ERROR_INFOS.get(-error) != null) {
			throw new DeviceException(String.format("Operation error! Error code = %s, Error message = %s", error, ERROR_INFOS.get(-error)));
		} else {
			throw new DeviceException("Operation error! Error code = " + result);
		}
	}

	/**
	 * Throws -1 unless an operation is waiting.
	 */
	protected void checkNotWaiting() throws DeviceException {
		if (!isWaiting)
			throw new DeviceException(-1);
	}
	
	/**
	 * Turns -1 into Integer.MAX_VALUE as an effectively unbounded wait and rejects anything below
	 * -1 with -7. Zero and positive values come back unchanged: 3000 stays 3000, while -5 throws.
	 */
	public final int checkAndTransferTimeout(int timeout) throws DeviceException {
		Debug.debug("<<<<<AbstractDevice checkAndTransferTimeout " + timeout);
		if (timeout < -1) {
			throw new DeviceException(-7);
		} else if (timeout == -1) {
			timeout = Integer.MAX_VALUE;
		}
		Debug.debug("AbstractDevice checkAndTransferTimeout>>>>>");
		return timeout;
	}

	/**
	 * Throws -7 when the argument is null.
	 */
	public final void checkNull(Object object) throws DeviceException {
		if (object == null || object.equals(null)) {
			throw new DeviceException(-7);
		}
	}

	protected void checkDefaultID(final int ID) throws DeviceException {
		if (ID != DEFAULT_ID) {
			throw new DeviceException(-7);
		}
	}

	/**
	 * Requires a value above zero, so 0 throws -7; checkLongLessFrom0 does the same for long.
	 * checkIntLess0 below admits 0 and throws only for negatives.
	 */
	protected void checkIntLessFrom0(final int ID) throws DeviceException {
		if (ID <= 0) {
			throw new DeviceException(-7);
		}
	}

	protected void checkLongLessFrom0(final long ID) throws DeviceException {
		if (ID <= 0) {
			throw new DeviceException(-7);
		}
	}

	protected void checkIntLess0(final int ID) throws DeviceException {
		if (ID < 0) {
			throw new DeviceException(-7);
		}
	}

	/**
	 * Accepts only 8, 16 or 24 bytes and throws -7 otherwise; a null array throws
	 * NullPointerException where its length is read.
	 */
	protected void checkMasterKeyLength(byte[] masterKey) throws DeviceException {
		Debug.debug("<<<<<AbstractDevice checkMasterKeyLength ");
		final int length = masterKey.length;
		if (length != 8 && length != 16 && length != 24) {
			throw new DeviceException(-7);
		}
		Debug.debug("AbstractDevice checkMasterKeyLength>>>>>");
	}

	/**
	 * Encodes with the platform default charset and passes null through.
	 */
	protected byte[] string2ByteArray(final String s) {
		return s == null ? null : s.getBytes();
	}

	/**
	 * A null array counts as length 0.
	 */
	protected int getArryLength(final byte[] s) {
		return (s == null || s.length == 0) ? 0 : s.length;
	}

	/**
	 * Always throws: -5 when the converted code is the permission code, otherwise a message with
	 * the raw result.
	 */
	public void dealWithErrorResultInOpen(int result) throws DeviceException {
		Debug.debug("<<<<<AbstractDevice dealWithErrorResultInOpen ");
		if (ErrorCode.transfer2SoftWareErrorCode(result) == PERMISSION_CODE) {
			throw new DeviceException(-5);
		}
		Debug.debug("AbstractDevice dealWithErrorResultInOpen>>>>>");
		throw new DeviceException("open error! Error code = " + result);
	}

	/**
	 * return the type of the device, derived from the device model;
	 * DEVICE_TYPE_W1 if the model is not recognized
	 * 
	 * @return the type of the device
	 */
	public int getDeviceType() {
		Debug.debug("<<<<<AbstractDevice getDeviceType");
		int type = DEVICE_TYPE_W1;
		String model = Common.getModel();
		Log.d("model", model);
		// Five model names enter this branch, but only the three in the inner test set
		// DEVICE_TYPE_Q1. The other two keep the DEVICE_TYPE_W1 default, as does any model not
		// listed.
		if (model.equals("WIZARHAND_Q1") || model.equals("MSM8610") || model.equals("WIZARHAND_Q0")
				|| model.equals("FARS72_W_KK") || model.equals("WIZARHAND_M0")) {
			if (model.equals("WIZARHAND_Q1") || model.equals("MSM8610")|| model.equals("WIZARHAND_Q0")) {
				type = DEVICE_TYPE_Q1;
			}
		} else if (model.equals("BRAROVIK_1") || model.equals("BRAROVIK1")) {
			type = DEVICE_TYPE_W1;
		} else if (model.equals("BRAROVIK_Q2") || model.equals("WIZARPOSQ2")) {
			type = DEVICE_TYPE_Q2;
		}
		Debug.debug("AbstractDevice getDeviceType>>>>>");
		return type;
	}

	/**
	 * Blocks with no time limit until notifyForWait is called on object; an interrupt becomes a
	 * DeviceException.
	 */
	protected void waitUntilNotify() throws DeviceException {
		try {
			synchronized (object) {
				object.wait();
			}
		} catch (InterruptedException e) {
			throw new DeviceException("opertation(wait) is interrupted!");
		}
	}

	/**
	 * Returns after timeout milliseconds even without a notify. Under Object.wait, 0 waits without
	 * limit and a negative value throws IllegalArgumentException. It returns normally in both the
	 * notify case and the timeout case, so the caller cannot tell them apart from this call alone.
	 */
	protected void waitUntilNotifyOrTimeout(int timeout) throws DeviceException {
		try {
			synchronized (object) {
				object.wait(timeout);
			}
		} catch (InterruptedException e) {
			throw new DeviceException("opertation(wait) is interrupted!");
		}
	}

	/**
	 * Wakes one thread waiting on object. If none is waiting, the notify is lost, so it has to
	 * come after the wait has begun.
	 */
	protected void notifyForWait() {
		synchronized (object) {
			object.notify();
		}
	}

	/**
	 * Carries one listener and one result to a new thread; run calls handleResult once, and then
	 * the thread ends.
	 */
	protected class HandleResultThread extends Thread {
		OperationListener listener;
		OperationResult result;

		public HandleResultThread(OperationListener operationListener, OperationResult result) {
			this.listener = operationListener;
			this.result = result;
		}

		@Override
		public void run() {
			listener.handleResult(result);
		}
	}

	/**
	 * Converts an interrupt during the sleep into a DeviceException.
	 */
	protected void sleep(long millis) throws DeviceException {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new DeviceException("opertation(sleep) is interrupted!");
		}
	}

	/**
	 * Messages keyed by positive error numbers 1 to 124, filled once in an instance initializer.
	 * Lookups negate the negative code, so a code of -22 would read key 22, but -22 is caught
	 * earlier as ARGUMENT_CODE.
	 */
	protected static final SparseArray<String> ERROR_INFOS = new SparseArray<String>() {
		{
			put(1, "Operation not permitted.");
			put(2, "No such file or directory.");
			put(3, "No such process.");
			put(4, "Interrupted system call.");
			put(5, "I/O error.");
			put(6, "No such device or address.");
			put(7, "Arg list too long.");
			put(8, "Exec format error.");
			put(9, "Bad file number.");
			put(10, "No child processes.");
			put(11, "Try again.");
			put(12, "Out of memory.");
			put(13, "Permission denied.");
			put(14, "Bad address.");
			put(15, "Block device required.");
			put(16, "Device or resource busy.");
			put(17, "File exists.");
			put(18, "Cross-device link.");
			put(19, "No such device.");
			put(20, "Not a directory.");
			put(21, "Is a directory.");
			put(22, "Invalid argument.");
			put(23, "File table overflow.");
			put(24, "Too many open files.");
			put(25, "Not a typewriter.");
			put(26, "Text file busy.");
			put(27, "File too large.");
			put(28, "No space left on device.");
			put(29, "Illegal seek.");
			put(30, "Read-only file system.");
			put(31, "Too many links.");
			put(32, "Broken pipe.");
			put(33, "Math argument out of domain of func.");
			put(34, "Math result not representable.");
			put(35, "Resource deadlock would occur.");
			put(36, "File name too long.");
			put(37, "No record locks available.");
			put(38, "Function not implemented.");
			put(39, "Directory not empty.");
			put(40, "Too many symbolic links encountered.");
			put(41, " Operation would block.");
			put(42, "No message of desired type.");
			put(43, "Identifier removed.");
			put(44, "Channel number out of range.");
			put(45, "Level 2 not synchronized.");
			put(46, "Level 3 halted.");
			put(47, "Level 3 reset.");
			put(48, "Link number out of range.");
			put(49, "Protocol driver not attached.");
			put(50, "No CSI structure available.");
			put(51, "Level 2 halted.");
			put(52, "Invalid exchange.");
			put(53, "Invalid request descriptor.");
			put(54, "Exchange full.");
			put(55, "No anode.");
			put(56, "Invalid request code.");
			put(57, "Invalid slot.");
			put(58, "Dead lock.");
			put(59, "Bad font file format.");
			put(60, "Device not a stream.");
			put(61, "No data available.");
			put(62, "Timer expired.");
			put(63, "Out of streams resources.");
			put(64, "Machine is not on the network.");
			put(65, "Package not installed.");
			put(66, "Object is remote.");
			put(67, "Link has been severed.");
			put(68, "Advertise error.");
			put(69, "Srmount error.");
			put(70, "Communication error on send.");
			put(71, "Protocol error.");
			put(72, "Multihop attempted.");
			put(73, "RFS specific error.");
			put(74, "Not a data message.");
			put(75, "Value too large for defined data type.");
			put(76, "Name not unique on network.");
			put(77, "File descriptor in bad state.");
			put(78, "Remote address changed.");
			put(79, "Can not access a needed shared library.");
			put(80, "Accessing a corrupted shared library.");
			put(81, ".lib section in a.out corrupted.");
			put(82, "Attempting to link in too many shared libraries.");
			put(83, "Cannot exec a shared library directly.");
			put(84, "Illegal byte sequence.");
			put(85, "Interrupted system call should be restarted.");
			put(86, "Streams pipe error.");
			put(87, "Too many users.");
			put(88, "Socket operation on non-socket.");
			put(89, "Destination address required.");
			put(90, "Message too long.");
			put(91, "Protocol wrong type for socket.");
			put(92, "Protocol not available.");
			put(93, "Protocol not supported.");
			put(94, "Socket type not supported.");
			put(95, "Operation not supported on transport endpoint.");
			put(96, "Protocol family not supported.");
			put(97, "Address family not supported by protocol.");
			put(98, "Address already in use.");
			put(99, "Cannot assign requested address.");
			put(100, "Network is down.");
			put(101, "Network is unreachable.");
			put(102, "Network dropped connection because of reset.");
			put(103, "Software caused connection abort.");
			put(104, "Connection reset by peer.");
			put(105, "No buffer space available.");
			put(106, "Transport endpoint is already connected.");
			put(107, "Transport endpoint is not connected.");
			put(108, "Cannot send after transport endpoint shutdown.");
			put(109, "Too many references: cannot splice.");
			put(110, "Connection timed out.");
			put(111, "Connection refused.");
			put(112, "Host is down.");
			put(113, "No route to host.");
			put(114, "Operation already in progress.");
			put(115, "Operation now in progress.");
			put(116, "Stale NFS file handle.");
			put(117, "Structure needs cleaning.");
			put(118, "Not a XENIX named type file.");
			put(119, "No XENIX semaphores available.");
			put(120, "Is a named type file.");
			put(121, "Remote I/O error.");
			put(122, "Quota exceeded.");
			put(123, "No medium found.");
			put(124, "Wrong medium type.");
		}
	};
}
