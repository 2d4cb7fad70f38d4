/*
 * Operations on the terminal's hardware security module: tamper state, random bytes, RSA key pairs
 * addressed by alias, injecting, fetching and deleting certificates by type, CSR generation, and
 * RSA encryption and decryption. The int constants below are the only values ParameterUtils
 * accepts for algorithm, key size, data format and certificate type.
 */
package com.meltatia.hsm;

import com.meltatia.Device;
import com.meltatia.DeviceException;

import javax.security.auth.x500.X500Principal;

public interface HSMDevice extends Device {

	/** The key pair algorithm. */
	int ALG_RSA = 1;

	/** The RSA key sizes. */
	int KEY_SIZE_1024 = 1024;
	/**
	 * Any key size other than these two fails checkAlgorithmKeySize with code -7.
	 */
	int KEY_SIZE_2048 = 2048;

	/** Certificate data formats. */
	int CERT_FORMAT_PEM = 1;
	int CERT_FORMAT_DER = 2;

	/** Certificate types: the terminal's own public key certificate, then the root types. */
	int CERT_TYPE_PUBLIC_KEY = 1;
	/**
	 * Only the two root types pass checkRootCertType, while checkCertType also accepts
	 * CERT_TYPE_PUBLIC_KEY.
	 */
	int CERT_TYPE_COMM_ROOT = 2;
	int CERT_TYPE_APP_ROOT = 3;

	boolean isTampered() throws DeviceException;

	int getIsTampered() throws DeviceException;

	byte[] generateRandom(int length) throws DeviceException;

	void generateKeyPair(String alias, int algorithm, int keySize) throws DeviceException;

	boolean injectPublicKeyCertificate(String alias, String aliasPrivateKey, byte[] bufCert, int dataFormat) throws DeviceException;

	boolean injectRootCertificate(int certType, String alias, byte[] bufCert, int dataFormat) throws DeviceException;

	byte[] getCertificate(int certType, String alias, int dataFormat) throws DeviceException;

	boolean deleteCertificate(int certType, String alias) throws DeviceException;

	String[] queryCertificates(int certType) throws DeviceException;

	boolean deleteKeyPair(String aliasPrivateKey) throws DeviceException;

	byte[] generateCSR(String aliasPrivateKey, X500Principal subject) throws DeviceException;

	byte[] encrypt(int algorithm, String aliasPrivateKey, byte[] bufPlain) throws DeviceException;

	byte[] decrypt(int algorithm, String aliasPrivateKey, byte[] bufCipher) throws DeviceException;

	long getFreeSpace() throws DeviceException;
}
