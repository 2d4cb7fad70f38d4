/*
 * Mutable holder for a signature capture, filled through setters and read through the
 * SignatureOperationResult getters, which hand back the stored objects themselves. The compressed
 * data and signatureLength are set separately, so nothing here ties one to the other. An unset
 * result reads as code 0, a null bitmap and data, and length 0.
 */
package com.meltatia.sdk.signature.impl;

import android.graphics.Bitmap;

import com.meltatia.signature.SignatureOperationResult;

public class SignatureOperationResultImpl implements SignatureOperationResult {

	private int resultCode;
	private Bitmap signature;
	private byte[] signatureCompressData;
	private int signatureLength;

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setSignature(Bitmap signature) {
		this.signature = signature;
	}

	public void setSignatureCompressData(byte[] signatureCompressData) {
		this.signatureCompressData = signatureCompressData;
	}

	public void setSignatureLength(int signatureLength) {
		this.signatureLength = signatureLength;
	}

	@Override
	public int getResultCode() {
		return resultCode;
	}

	@Override
	public Bitmap getSignature() {
		return signature;
	}

	@Override
	public byte[] getSignatureCompressData() {
		return signatureCompressData;
	}

	@Override
	public int getSignatureLength() {
		return signatureLength;
	}
}
