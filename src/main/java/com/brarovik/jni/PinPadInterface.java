/*
 * Static Java bridge to a native PIN pad library, which is loaded when the class is first used.
 * Its native methods open and close the device, set and update keys, run PIN entry, and compute
 * MACs and encryptions. The int constants name key types, DES or 3DES, and MAC methods used as
 * arguments. One Java handler, set through setupCallbackHandler, receives any byte data passed to
 * pinpadCallback.
 */
package com.brarovik.jni;

public class PinPadInterface {
	public static final int KEY_TYPE_DUKPT = 0;
	public static final int KEY_TYPE_TDUKPT = 1;
	public static final int KEY_TYPE_MASTER = 2;
	public static final int KEY_TYPE_PUBLIC = 3;
	public static final int KEY_TYPE_FIX = 4;

	public static final int ALGORITH_DES = 0;
	public static final int ALGORITH_3DES = 1;

	public static final int MAC_METHOD_X99 = 0;
	public static final int MAC_METHOD_ECB = 1;

	/**
	 * Index ranges: master keys 0 through 9, user keys 0 and 1.
	 */
	public static final int[] MASTER_KEY_ID = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	public static final int[] USER_KEY_ID = new int[] { 0, 1 };

	private static PinPadCallbackHandler callbackHandler;

	static {
		System.loadLibrary("brarovik_pinpad");
	}
	
	public static int setupCallbackHandler(PinPadCallbackHandler handler) {
		callbackHandler = handler;
		// Null clears the handler and returns 0 without a native call. Otherwise the native
		// registration result is returned.
		return handler != null ? setPinblockCallback() : 0;
	}

	public static void pinpadCallback(byte[] data) {
		// Data is dropped while no handler is registered.
		if(callbackHandler != null) callbackHandler.processCallback(data);
	} 

	public static native int open();

	public static native int getHwserialno(byte[] result);

	public static native int close();

	public static native int setPinLength(int min, int max);

	public static native int setKey(int type, int index, int algo, int useFlag);

	public static native int updateMasterKey(int masterIndex, byte[] encByMasterKey, int algo, byte[] kcv,int useFlag);

	public static native int updateUserKey(int usage, int keyIndex, byte[] encByMasterKey, int algo);

	public static native int getMacForSnk(byte[] snk, byte[] params,byte[] SectorX);

	public static native int encrypt(byte[] data, int length, byte[] encRet);

	public static native int setPinblockCallback();

	public static native int setText(int titleLength, byte[] title,int textLength, byte[] text);

	public static native int inputPIN(byte[] title, int size, byte[] pan,int userIndex, int masterIndex);

	public static native int calculateMac(byte[] data, int index, int algo,byte[] ret);

	public static native int setFlagAllowBypass(int flag);

	public static native int getAuthInfo(byte[] ret);

	public static native int importTMK(byte[] key);

	public static native int encryptWithMode(byte[] key, byte[] plainText, int mode, byte[] encryptedText, int len);
}
