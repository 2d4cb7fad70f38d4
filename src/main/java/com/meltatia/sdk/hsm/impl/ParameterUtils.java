/*
 * Validates HSM arguments before use. Each check accepts only a value HSMDevice defines or a
 * non-empty input, and otherwise throws DeviceException with code -7. checkX500PrincipalForCN also
 * returns the common name it finds.
 */
package com.meltatia.sdk.hsm.impl;

import com.meltatia.DeviceException;
import com.meltatia.hsm.HSMDevice;

import javax.security.auth.x500.X500Principal;

/**
 * The HSM's argument checks: each throws DeviceException(-7) for a bad argument.
 */
public class ParameterUtils {

	private static final int INVALID_ARGUMENT = -7;

	public static void checkLengthByInt(int length) throws DeviceException {
		// Zero and negative lengths both fail.
		check(length > 0);
	}

	public static void checkAlgorithm(int algorithm) throws DeviceException {
		check(algorithm == HSMDevice.ALG_RSA);
	}

	public static void checkAlgorithmKeySize(int keySize) throws DeviceException {
		check(keySize == HSMDevice.KEY_SIZE_1024 || keySize == HSMDevice.KEY_SIZE_2048);
	}

	public static void checkAlias(String alias) throws DeviceException {
		// Null and zero-length aliases both fail.
		check(alias != null && alias.length() > 0);
	}

	public static void checkBuff(byte[] buff) throws DeviceException {
		check(buff != null && buff.length > 0);
	}

	public static void checkCertFormat(int dataFormat) throws DeviceException {
		check(dataFormat == HSMDevice.CERT_FORMAT_PEM || dataFormat == HSMDevice.CERT_FORMAT_DER);
	}

	public static void checkRootCertType(int certType) throws DeviceException {
		check(certType == HSMDevice.CERT_TYPE_COMM_ROOT || certType == HSMDevice.CERT_TYPE_APP_ROOT);
	}

	public static void checkCertType(int certType) throws DeviceException {
		check(certType == HSMDevice.CERT_TYPE_PUBLIC_KEY || certType == HSMDevice.CERT_TYPE_COMM_ROOT
				|| certType == HSMDevice.CERT_TYPE_APP_ROOT);
	}

	/**
	 * The subject's common name, unescaped; a subject without one is refused.
	 */
	public static String checkX500PrincipalForCN(X500Principal subject) throws DeviceException {
		check(subject != null);
		// Splits the RFC 2253 form on commas that have no backslash before them, so an escaped
		// comma stays inside its value: CN=a\,b,O=c gives CN=a\,b and O=c.
		for (String rdn : subject.getName(X500Principal.RFC2253).split("(?<!\\\\),")) {
			if (rdn.startsWith("CN=")) {
				// The first CN= component found wins. The code drops its three prefix characters,
				// then removes each escaping backslash, turning a\,b into a,b.
				return rdn.substring(3).replaceAll("\\\\(.)", "$1");
			}
		}
		// Reached when no component starts with CN=.
		throw new DeviceException(INVALID_ARGUMENT);
	}

	private static void check(boolean valid) throws DeviceException {
		if (!valid) {
			throw new DeviceException(INVALID_ARGUMENT);
		}
	}
}
