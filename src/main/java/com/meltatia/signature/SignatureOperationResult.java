/*
 * A signature capture result: the bitmap, the compressed data and its length, beside the result
 * code.
 */
package com.meltatia.signature;

import android.graphics.Bitmap;

import com.meltatia.OperationResult;

public interface SignatureOperationResult extends OperationResult {

	Bitmap getSignature();

	byte[] getSignatureCompressData();

	int getSignatureLength();
}
