/*
 * JNI bindings behind the HSM operations. Calls that fill output take the buffer and its capacity
 * as separate arguments, so callers allocate the space and keep only the returned count.
 * ByteConvert2.subByteArray can cut a buffer to that count: a count of 16 in a 32-byte buffer
 * keeps its first 16 bytes.
 */
package com.meltatia.jniinterface;

/**
 * Static wrappers over the native HSM driver, which loads when the class initialises. A driver
 * without isKeyExist, keyEncrypt or getFlashID raises NoSuchMethodException for them. Results
 * that fill a buffer return the count of bytes written.
 */
public class HSMInterface {

	static {
		System.loadLibrary("brarovik_hsm");
	}

	public static native int open();

	public static native int close();

	public static native boolean isOpened();

	public static native int isTampered();

	public static native int getRandom(byte[] buffer, int length);

	/**
	 * Takes the algorithm and key size as raw ints; only HSMDevice.ALG_RSA and the two HSMDevice
	 * key sizes pass ParameterUtils.
	 */
	public static native int generateKeyPair(String alias, int algorithm, int keySize);

	public static native int deleteKeyPair(String alias);

	public static native int injectPublicKeyCertificate(String alias, String aliasPrivateKey, byte[] cert, int length, int dataFormat);

	public static native int injectRootCertificate(int certType, String alias, byte[] cert, int length, int dataFormat);

	public static native int getCertificate(int certType, String alias, byte[] buffer, int length, int dataFormat);

	public static native int deleteCertificate(int certType, String alias);

	/**
	 * Fills buffer with the labels of one certificate type, separated by ':'.
	 */
	public static native int queryCertLabels(int certType, byte[] buffer, int length);

	/**
	 * Takes the subject as a plain common name string, which is the form
	 * ParameterUtils.checkX500PrincipalForCN returns from an X500Principal.
	 */
	public static native int generateCSR(String aliasPrivateKey, String commonName, byte[] buffer, int length);

	public static native int doRSAEncrypt(String aliasPrivateKey, byte[] plain, byte[] buffer, int length);

	public static native int doRSADecrypt(String aliasPrivateKey, byte[] cipher, byte[] buffer, int length);

	public static native int saveUnionPayPrivateKey(byte[] key, int length);

	public static native int deleteUnionPayPrivateKey();

	/**
	 * NoSuchMethodException is a checked exception, so every caller must catch or declare it even
	 * when the loaded driver has this method.
	 */
	public static native boolean isKeyExist(int keyID, int keyType) throws NoSuchMethodException;

	/**
	 * Encrypts data in place with the loaded key keyID.
	 */
	public static native int keyEncrypt(int keyID, int keyType, int mode, byte[] data, byte[] out) throws NoSuchMethodException;

	public static native int getFlashID(byte[] buffer) throws NoSuchMethodException;
}
