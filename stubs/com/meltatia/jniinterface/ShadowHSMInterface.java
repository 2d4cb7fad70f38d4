/*
 * Keeps all its state in static fields shared by every call, and sends each driver call other than
 * open, close and isOpened through run, which returns -255 until open has succeeded and turns any
 * thrown exception (an RSA key size the provider rejects, say) into -5. Results reach the caller
 * through copy, which fills the buffer from its start and returns the byte count, or -22 when the
 * result is longer than the length allowed: a 256-byte RSA output with length 128 gives -22 and
 * leaves the buffer as it was. On a closed driver isKeyExist gives false, because -255 is not 1.
 * reset clears keys, certificates, the network key and the tamper status, but keeps the flash id
 * and whether the driver is open.
 */
package com.meltatia.jniinterface;

import com.meltatia.hsm.HSMDevice;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the terminal's HSM driver (HSMInterface's natives), a Robolectric shadow. It keeps
 * RSA key pairs by alias, certificates by type and alias (kept in DER, taken and given in PEM or
 * DER), the card network's private key and the symmetric (SM4) keys loaded by id, and computes
 * what it returns: random bytes, RSA encryption and decryption, a PKCS#10 request signed by the
 * key pair, SM4 in place. Its flash id is drawn once; its tamper sensor reads what a test sets.
 * Failures are negative errno codes: ENOENT (-2) for what it does not hold, EEXIST (-17), EINVAL
 * (-22) and EIO (-5).
 */
@Implements(HSMInterface.class)
public class ShadowHSMInterface {

	private static final DriverState driver = new DriverState();
	private static final SecureRandom random = new SecureRandom();
	private static final byte[] flashId = new byte[8];
	private static final Map<String, KeyPair> keyPairs = new HashMap<String, KeyPair>();
	private static final Map<Integer, Map<String, byte[]>> certificates = new HashMap<Integer, Map<String, byte[]>>();
	private static final Map<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
	private static byte[] unionPayKey;
	private static int tamperStatus;

	static {
		random.nextBytes(flashId);
	}

	private interface Operation {
		int run() throws Exception;
	}

	/**
	 * Runs an operation on the open driver; any failure inside it is an I/O error.
	 */
	private static synchronized int run(Operation operation) {
		if (!driver.isOpened()) {
			return DriverState.ERR_NOT_OPENED;
		}
		try {
			return operation.run();
		} catch (Exception e) {
			return -5;
		}
	}

	private static int copy(byte[] data, byte[] buffer, int length) {
		if (data.length > length) {
			return -22;
		}
		System.arraycopy(data, 0, buffer, 0, data.length);
		return data.length;
	}

	/** Loads a 16-byte SM4 key under keyID, as the terminal's key loading does. */
	public static synchronized void loadKey(int keyID, byte[] key) {
		keys.put(keyID, key.clone());
	}

	/** Sets what the tamper sensor reads. */
	public static synchronized void setTamperStatus(int status) {
		tamperStatus = status;
	}

	public static synchronized byte[] getUnionPayKey() {
		return unionPayKey;
	}

	/** Forgets every key and certificate, as a new HSM would hold none. */
	public static synchronized void reset() {
		keyPairs.clear();
		certificates.clear();
		keys.clear();
		unionPayKey = null;
		tamperStatus = 0;
	}

	@Implementation
	protected static int open() {
		return driver.open();
	}

	@Implementation
	protected static int close() {
		return driver.close();
	}

	@Implementation
	protected static boolean isOpened() {
		return driver.isOpened();
	}

	@Implementation
	protected static int isTampered() {
		return run(() -> tamperStatus);
	}

	@Implementation
	protected static int getRandom(byte[] buffer, int length) {
		return run(() -> {
			byte[] bytes = new byte[length];
			random.nextBytes(bytes);
			return copy(bytes, buffer, buffer.length);
		});
	}

	@Implementation
	protected static int generateKeyPair(String alias, int algorithm, int keySize) {
		return run(() -> {
			if (keyPairs.containsKey(alias)) {
				return -17;
			}
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(keySize, random);
			keyPairs.put(alias, generator.generateKeyPair());
			return 0;
		});
	}

	@Implementation
	protected static int deleteKeyPair(String alias) {
		return run(() -> keyPairs.remove(alias) == null ? -2 : 0);
	}

	@Implementation
	protected static int injectPublicKeyCertificate(String alias, String aliasPrivateKey, byte[] cert, int length, int dataFormat) {
		return run(() -> keyPairs.containsKey(aliasPrivateKey) ? store(HSMDevice.CERT_TYPE_PUBLIC_KEY, alias, cert, length, dataFormat) : -2);
	}

	@Implementation
	protected static int injectRootCertificate(int certType, String alias, byte[] cert, int length, int dataFormat) {
		return run(() -> store(certType, alias, cert, length, dataFormat));
	}

	private static int store(int certType, String alias, byte[] cert, int length, int dataFormat) {
		Map<String, byte[]> ofType = certificates.get(certType);
		if (ofType == null) {
			ofType = new LinkedHashMap<String, byte[]>();
			certificates.put(certType, ofType);
		}
		byte[] given = Arrays.copyOf(cert, length);
		ofType.put(alias, dataFormat == HSMDevice.CERT_FORMAT_PEM ? Base64.getMimeDecoder().decode(new String(given).replaceAll("-----[A-Z ]+-----", "")) : given);
		return 0;
	}

	@Implementation
	protected static int getCertificate(int certType, String alias, byte[] buffer, int length, int dataFormat) {
		return run(() -> {
			Map<String, byte[]> ofType = certificates.get(certType);
			byte[] cert = ofType == null ? null : ofType.get(alias);
			if (cert != null && dataFormat == HSMDevice.CERT_FORMAT_PEM) {
				cert = ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert) + "\n-----END CERTIFICATE-----\n").getBytes();
			}
			return cert == null ? -2 : copy(cert, buffer, length);
		});
	}

	@Implementation
	protected static int deleteCertificate(int certType, String alias) {
		return run(() -> {
			Map<String, byte[]> ofType = certificates.get(certType);
			return ofType == null || ofType.remove(alias) == null ? -2 : 0;
		});
	}

	@Implementation
	protected static int queryCertLabels(int certType, byte[] buffer, int length) {
		return run(() -> {
			Map<String, byte[]> ofType = certificates.get(certType);
			String labels = ofType == null ? "" : String.join(":", ofType.keySet());
			return copy(labels.getBytes(), buffer, length);
		});
	}

	@Implementation
	protected static int generateCSR(String aliasPrivateKey, String commonName, byte[] buffer, int length) {
		return run(() -> {
			KeyPair keyPair = keyPairs.get(aliasPrivateKey);
			if (keyPair == null) {
				return -2;
			}
			byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500NameBuilder().addRDN(BCStyle.CN, commonName).build(), keyPair.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
			return copy(csr, buffer, length);
		});
	}

	@Implementation
	protected static int doRSAEncrypt(String aliasPrivateKey, byte[] plain, byte[] buffer, int length) {
		return rsa(Cipher.ENCRYPT_MODE, aliasPrivateKey, plain, buffer, length);
	}

	@Implementation
	protected static int doRSADecrypt(String aliasPrivateKey, byte[] cipher, byte[] buffer, int length) {
		return rsa(Cipher.DECRYPT_MODE, aliasPrivateKey, cipher, buffer, length);
	}

	private static int rsa(int mode, String alias, byte[] input, byte[] buffer, int length) {
		return run(() -> {
			KeyPair keyPair = keyPairs.get(alias);
			if (keyPair == null) {
				return -2;
			}
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? keyPair.getPublic() : keyPair.getPrivate());
			return copy(cipher.doFinal(input), buffer, length);
		});
	}

	@Implementation
	protected static int saveUnionPayPrivateKey(byte[] key, int length) {
		return run(() -> {
			unionPayKey = Arrays.copyOf(key, length);
			return 0;
		});
	}

	@Implementation
	protected static int deleteUnionPayPrivateKey() {
		return run(() -> {
			int result = unionPayKey == null ? -2 : 0;
			unionPayKey = null;
			return result;
		});
	}

	@Implementation
	protected static boolean isKeyExist(int keyID, int keyType) {
		return run(() -> keys.containsKey(keyID) ? 1 : 0) == 1;
	}

	@Implementation
	protected static int keyEncrypt(int keyID, int keyType, int mode, byte[] data, byte[] out) {
		return run(() -> {
			byte[] key = keys.get(keyID);
			if (key == null) {
				return -2;
			}
			if (data.length % 16 != 0) {
				return -22;
			}
			SM4Engine sm4 = new SM4Engine();
			sm4.init(true, new KeyParameter(key));
			for (int i = 0; i < data.length; i += 16) {
				sm4.processBlock(data, i, data, i);
			}
			return data.length;
		});
	}

	@Implementation
	protected static int getFlashID(byte[] buffer) {
		return run(() -> copy(flashId, buffer, buffer.length));
	}
}
