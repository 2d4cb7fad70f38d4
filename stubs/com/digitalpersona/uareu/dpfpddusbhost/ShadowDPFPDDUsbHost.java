package com.digitalpersona.uareu.dpfpddusbhost;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the fingerprint reader library's native entry (DPFPDDUsbHost.DPFPDDUsbInit), a
 * Robolectric shadow: it starts on an application's context and refuses anything else (-22).
 * DPFPDDUsbHost's Java calls run as they are.
 */
@Implements(DPFPDDUsbHost.class)
public class ShadowDPFPDDUsbHost {

	@Implementation
	protected static int DPFPDDUsbInit(Object hApplication) {
		return hApplication instanceof Context ? 0 : -22;
	}
}
