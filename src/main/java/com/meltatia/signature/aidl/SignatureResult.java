/*
 * Carries the outcome of a signature capture across a Parcel: a result code and, on success, the
 * signature bytes, their length and a bitmap. What gets parceled depends on the result code. Only
 * RESULT_SUCCESS writes the length and a Bundle that holds the raw bytes and the bitmap re-encoded
 * as PNG, and the Parcel constructor reads back that same layout. For any other code only the int
 * is sent, so the receiver sees null data, zero length and no bitmap.
 */
package com.meltatia.signature.aidl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class SignatureResult implements Parcelable {

    /**
     * 结果码定义
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_TIMEOUT = -4;

    /**
     * Decides whether the payload fields are written to and read from the Parcel at all.
     */
    int resultCode;
    //签名数据
    byte[] signatureData;
    //签名数据长度
    int length;

    // 签名获得的bitmap
    Bitmap bitmap;

    /**
     * Bundle keys shared by writeToParcel and the Parcel constructor; changing one side alone
     * breaks decoding.
     */
    private static final String KEY_BITMAP = "key_bitmap";

    private static final String KEY_BUFFER = "key_buffer";


    /**
     * Keeps the array and bitmap by reference; len is stored as given and is not checked against
     * buffer.length.
     */
    public SignatureResult(int resultCode, byte[] buffer, int len, Bitmap bitmap) {
        this.resultCode = resultCode;
        this.signatureData = buffer;
        this.length = len;
        this.bitmap = bitmap;
    }

    public int getResultCode() {
        return resultCode;
    }

    public byte[] getSignatureData() {
        return signatureData;
    }

    public int getLength() {
        return length;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SignatureResult(Parcel in) {

        resultCode = in.readInt();
        // Must mirror writeToParcel's order: the code first, then the length and Bundle only for
        // success.
        if (resultCode == SignatureResult.RESULT_SUCCESS) {
            length = in.readInt();
            Bundle b = in.readBundle();
            signatureData = b.getByteArray(KEY_BUFFER);
            byte[] tempdata = b.getByteArray(KEY_BITMAP);
            bitmap = convertBuffer2Bitmap(tempdata);

        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        if (resultCode == SignatureResult.RESULT_SUCCESS) {
            dest.writeInt(length);
            Bundle b = new Bundle();
            b.putByteArray(KEY_BUFFER, signatureData);
            // A null bitmap makes compress throw inside convertBitmap2Buffer, which catches it and
            // returns null, so the receiver decodes a null bitmap.
            byte[] tempdata = convertBitmap2Buffer(bitmap);
            b.putByteArray(KEY_BITMAP, tempdata);
            dest.writeBundle(b);
        }
    }

    /******
     *
     * Parcelable的实现类中必需要有一个字段名为CREATOR的static final对象，
     * 该对象要实现Parcelable.Creator接口。
     *
     ***/
    public static final Parcelable.Creator<SignatureResult> CREATOR = new Parcelable.Creator<SignatureResult>() {

        @Override
        public SignatureResult createFromParcel(Parcel source) {
            // Relies on the Parcel constructor reading exactly the layout writeToParcel wrote.
            return new SignatureResult(source);
        }

        @Override
        public SignatureResult[] newArray(int size) {
            return new SignatureResult[size];
        }
    };

    /**
     * Encodes into memory; any failure is printed and yields null instead of throwing, so
     * parceling continues without an image.
     */
    private byte[] convertBitmap2Buffer(Bitmap bitmap) {
        byte[] data = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // format的值如果是PNG 则Quality无效
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // 获得图片的数据流
            data = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect on the array already copied out by
                // toByteArray.
                baos.close();
            } catch (Exception eClose) {
                eClose.printStackTrace();
            }
        }
        return data;
    }

    private Bitmap convertBuffer2Bitmap(byte[] buffer) {

        // The bitmap is decoded from the PNG bytes written by convertBitmap2Buffer, so the
        // receiver gets a new Bitmap instance. A result written without a bitmap gives null.
        return buffer == null ? null : BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }


}
