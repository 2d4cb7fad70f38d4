/*
 * Tests the HSM device. Each test starts with the device opened by open() and ends with close(),
 * which also resets the shadow's static tamper status, keys and card-network key so nothing
 * carries into the next test. Covered here: tamper status read per model property, open errors,
 * random bytes, RSA key pairs with a certificate request, and the certificate store in PEM and
 * DER. Also covered: the card-network private key, injected only when the logo property is "cup",
 * and the encrypted unique code, which needs the key slot named by the terminal provider.
 */
package com.meltatia;

import static com.meltatia.DeviceErrors.codeOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.meltatia.hsm.HSMDevice;
import com.meltatia.jniinterface.ShadowHSMInterface;
import com.meltatia.terminal.provider.TerminalProvider;
import com.unionpay.cloudpos.hsm.HSMDeviceForUnionpay;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Base64;

import javax.security.auth.x500.X500Principal;

@RunWith(RobolectricTestRunner.class)
public class HSMDeviceTest {

	private HSMDeviceForUnionpay hsm;

	@Before
	public void open() throws DeviceException {
		hsm = (HSMDeviceForUnionpay) POSTerminal.getInstance(RuntimeEnvironment.getApplication()).getDevice("meltatia.device.hsm");
		hsm.open();
	}

	@After
	public void close() throws DeviceException {
		hsm.close();
		// Reset comes after close so the shadow is cleared once the device no longer uses it.
		ShadowHSMInterface.reset();
	}

	@Test
	public void tamperStatusIsReadPerModel() throws DeviceException {
		// The raw value 5 is returned as is by getIsTampered, but on the default model isTampered
		// reads it as not tampered.
		ShadowHSMInterface.setTamperStatus(5);
		assertEquals(5, hsm.getIsTampered());
		assertFalse(hsm.isTampered());
		// The same status counts as tampered once the model property is "brarovik 1", so the
		// reading depends on the model.
		ShadowSystemProperties.override("ro.wp.product.model", "brarovik 1");
		assertTrue(hsm.isTampered());
		// The model is cleared before trying 32769, so that value alone reads as tampered.
		ShadowSystemProperties.override("ro.wp.product.model", "");
		ShadowHSMInterface.setTamperStatus(32769);
		assertTrue(hsm.isTampered());
	}

	@Test
	public void openAndItsErrors() throws DeviceException {
		// @Before already opened the device, so this open is a second one and gives -1;
		// cancelRequest with nothing pending gives -4.
		assertEquals(-1, codeOf(hsm::open));
		assertEquals(-4, codeOf(hsm::cancelRequest));
		// The device is closed to check closed-state errors, then reopened in finally so the close
		// in @After still succeeds.
		hsm.close();
		try {
			assertEquals(-1, codeOf(() -> hsm.generateRandom(8)));
			assertEquals(-7, codeOf(() -> hsm.open(1)));
		} finally {
			hsm.open();
		}
	}

	@Test
	public void generatesRandomBytes() throws DeviceException {
		byte[] random = hsm.generateRandom(32);
		assertEquals(32, random.length);
		// Two 32-byte draws that were equal would mean the bytes are not fresh per call; a chance
		// match is negligible.
		assertFalse(java.util.Arrays.equals(random, hsm.generateRandom(32)));
		assertEquals(-7, codeOf(() -> hsm.generateRandom(0)));
	}

	@Test
	public void keyPairEncryptsDecryptsAndSignsARequest() throws Exception {
		hsm.generateKeyPair("terminal", HSMDevice.ALG_RSA, HSMDevice.KEY_SIZE_2048);
		byte[] plain = "PIN block 4711".getBytes();
		byte[] cipher = hsm.encrypt(HSMDevice.ALG_RSA, "terminal", plain);
		// A 2048-bit RSA key gives a 2048 / 8 = 256-byte cipher block, whatever the plaintext
		// length.
		assertEquals(256, cipher.length);
		assertArrayEquals(plain, hsm.decrypt(HSMDevice.ALG_RSA, "terminal", cipher));

		// The escaped comma keeps "lane 2" inside the CN. Bouncy Castle parses the PKCS#10
		// request, and the CN must come back with the comma and without the escape.
		byte[] csr = hsm.generateCSR("terminal", new X500Principal("CN=Terminal 7\\, lane 2,O=Meltatia,C=CN"));
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(csr);
		assertEquals("Terminal 7, lane 2", request.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue().toString());

		assertTrue(hsm.deleteKeyPair("terminal"));
		// After deletion the alias is unknown, so using it and deleting it again both give -6.
		assertEquals(-6, codeOf(() -> hsm.encrypt(HSMDevice.ALG_RSA, "terminal", plain)));
		assertEquals(-6, codeOf(() -> hsm.deleteKeyPair("terminal")));
	}

	@Test
	public void keyPairArgumentsAreChecked() {
		// Algorithm 2, key size 512, an empty alias, empty plaintext and a subject without CN are
		// all rejected with -7.
		assertEquals(-7, codeOf(() -> hsm.generateKeyPair("k", 2, HSMDevice.KEY_SIZE_2048)));
		assertEquals(-7, codeOf(() -> hsm.generateKeyPair("k", HSMDevice.ALG_RSA, 512)));
		assertEquals(-7, codeOf(() -> hsm.generateKeyPair("", HSMDevice.ALG_RSA, HSMDevice.KEY_SIZE_1024)));
		assertEquals(-7, codeOf(() -> hsm.encrypt(HSMDevice.ALG_RSA, "k", new byte[0])));
		assertEquals(-7, codeOf(() -> hsm.generateCSR("k", new X500Principal("O=Meltatia"))));
		// getFreeSpace throws -2 even though the device is open.
		assertEquals(-2, codeOf(hsm::getFreeSpace));
	}

	@Test
	public void certificatesAreStoredListedAndDeleted() throws DeviceException {
		byte[] root = "root certificate".getBytes();
		// The PEM form wraps the MIME base64 of the same bytes in BEGIN and END lines. root1 is
		// stored as PEM and root2 as DER, and each is read back in the other format, so conversion
		// is checked both ways.
		byte[] rootPem = ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(root) + "\n-----END CERTIFICATE-----\n").getBytes();
		byte[] own = "terminal certificate".getBytes();
		assertTrue(hsm.injectRootCertificate(HSMDevice.CERT_TYPE_COMM_ROOT, "root1", rootPem, HSMDevice.CERT_FORMAT_PEM));
		assertTrue(hsm.injectRootCertificate(HSMDevice.CERT_TYPE_COMM_ROOT, "root2", root, HSMDevice.CERT_FORMAT_DER));
		hsm.generateKeyPair("own", HSMDevice.ALG_RSA, HSMDevice.KEY_SIZE_1024);
		// A public key certificate refers to an existing key pair, so "own" is generated first;
		// "noKey" later gives -6.
		assertTrue(hsm.injectPublicKeyCertificate("ownCert", "own", own, HSMDevice.CERT_FORMAT_DER));

		assertArrayEquals(root, hsm.getCertificate(HSMDevice.CERT_TYPE_COMM_ROOT, "root1", HSMDevice.CERT_FORMAT_DER));
		assertArrayEquals(rootPem, hsm.getCertificate(HSMDevice.CERT_TYPE_COMM_ROOT, "root2", HSMDevice.CERT_FORMAT_PEM));
		assertArrayEquals(own, hsm.getCertificate(HSMDevice.CERT_TYPE_PUBLIC_KEY, "ownCert", HSMDevice.CERT_FORMAT_DER));
		// Aliases come back in order root1, root2.
		assertArrayEquals(new String[] { "root1", "root2" }, hsm.queryCertificates(HSMDevice.CERT_TYPE_COMM_ROOT));

		assertTrue(hsm.deleteCertificate(HSMDevice.CERT_TYPE_COMM_ROOT, "root1"));
		assertArrayEquals(new String[] { "root2" }, hsm.queryCertificates(HSMDevice.CERT_TYPE_COMM_ROOT));
		// A type with no certificates gives null, not an empty array.
		assertNull(hsm.queryCertificates(HSMDevice.CERT_TYPE_APP_ROOT));
		assertEquals(-6, codeOf(() -> hsm.getCertificate(HSMDevice.CERT_TYPE_COMM_ROOT, "root1", HSMDevice.CERT_FORMAT_PEM)));
		assertEquals(-6, codeOf(() -> hsm.deleteCertificate(HSMDevice.CERT_TYPE_COMM_ROOT, "root1")));
		assertEquals(-6, codeOf(() -> hsm.injectPublicKeyCertificate("c", "noKey", own, HSMDevice.CERT_FORMAT_PEM)));
		// injectRootCertificate refuses the public-key certificate type. Certificate type 4 and
		// format 3 are also refused with -7.
		assertEquals(-7, codeOf(() -> hsm.injectRootCertificate(HSMDevice.CERT_TYPE_PUBLIC_KEY, "r", root, HSMDevice.CERT_FORMAT_PEM)));
		assertEquals(-7, codeOf(() -> hsm.getCertificate(4, "root2", HSMDevice.CERT_FORMAT_PEM)));
		assertEquals(-7, codeOf(() -> hsm.injectRootCertificate(HSMDevice.CERT_TYPE_APP_ROOT, "r", root, 3)));
	}

	@Test
	public void cardNetworkPrivateKeyOnlyOnACupTerminal() throws DeviceException {
		byte[] key = "network private key".getBytes();
		// Without the "cup" logo property the call returns false instead of throwing, and the
		// shadow stores no key.
		assertFalse(hsm.injectPrivateKey(key, HSMDevice.CERT_FORMAT_DER));
		assertNull(ShadowHSMInterface.getUnionPayKey());

		ShadowSystemProperties.override("ro.wp.logo", "cup");
		assertTrue(hsm.injectPrivateKey(key, HSMDevice.CERT_FORMAT_DER));
		assertArrayEquals(key, ShadowHSMInterface.getUnionPayKey());
		// The injected key is removed through deleteKeyPair under alias "pk2048". A second delete
		// returns false instead of throwing -6 as the "terminal" alias did.
		assertTrue(hsm.deleteKeyPair("pk2048"));
		assertNull(ShadowHSMInterface.getUnionPayKey());
		assertFalse(hsm.deleteKeyPair("pk2048"));
	}

	@Test
	public void encryptedUniqueCodeNeedsTheProvidersKey() throws DeviceException {
		// With no provider row and no loaded key there is no code, and the call returns null
		// instead of throwing.
		assertNull(hsm.getEncryptedUniqueCode("00001604SN-7731", "12345678"));

		// The provider row maps this package to keyID 5, so that slot decides the code.
		Robolectric.setupContentProvider(TerminalProvider.class, "com.meltatia.terminal.provider");
		ContentValues row = new ContentValues();
		row.put("packageName", RuntimeEnvironment.getApplication().getPackageName());
		row.put("keyID", 5);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.meltatia.terminal.provider/query"), row);
		// A key loaded only in slot 0 is not enough once the provider names slot 5, so the result
		// stays null.
		ShadowHSMInterface.loadKey(0, new byte[16]);
		assertNull(hsm.getEncryptedUniqueCode("00001604SN-7731", "12345678"));

		// With slot 5 loaded the code is 8 upper-case hex digits. It is the same for the same
		// inputs and changes when the second argument changes.
		ShadowHSMInterface.loadKey(5, "0123456789abcdef".getBytes());
		String code = hsm.getEncryptedUniqueCode("00001604SN-7731", "12345678");
		assertTrue(code, code.matches("[0-9A-F]{8}"));
		assertEquals(code, hsm.getEncryptedUniqueCode("00001604SN-7731", "12345678"));
		assertNotEquals(code, hsm.getEncryptedUniqueCode("00001604SN-7731", "87654321"));
	}
}
