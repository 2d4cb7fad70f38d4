/*
 * Wraps the terminal's security module as one lazily created shared instance that passes each
 * operation to static native calls on HSMInterface. open sets and close clears the inherited
 * isOpened flag, and every other public operation starts with the inherited checkNotOpened guard.
 * Each operation checks its arguments through ParameterUtils, hands the native layer fixed-size
 * output buffers, treats a negative return (and for some calls zero) as failure, and copies out
 * only the number of bytes the native call returned. getEncryptedUniqueCode also reads a key ID
 * from a content provider and chains two key-encrypt calls with XOR folding to produce a short
 * code.
 */
package com.meltatia.sdk.hsm.impl;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.meltatia.DeviceException;
import com.meltatia.hsm.HSMDevice;
import com.meltatia.jniinterface.HSMInterface;
import com.meltatia.sdk.impl.AbstractDevice;
import com.meltatia.sdk.impl.POSTerminalImpl;
import com.meltatia.sdk.util.ByteConvertStringUtil;
import com.meltatia.sdk.util.Debug;
import com.meltatia.sdk.util.ErrorCode;
import com.meltatia.sdk.util.SystemUtil;
import com.unionpay.cloudpos.hsm.HSMDeviceForUnionpay;

import javax.security.auth.x500.X500Principal;

public class HSMDeviceImpl extends AbstractDevice implements HSMDeviceForUnionpay {

    public static final String APP_TAG = "HSMDeviceImpl";
    private static final String TAG = HSMDeviceImpl.class.getSimpleName();

    /**
     * Shared instance handed out by getInstance; stays null until the first call.
     */
    private static HSMDevice instance = null;

    protected HSMDeviceImpl() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HSMDevice getInstance() {
        if (instance == null) {
            instance = new HSMDeviceImpl();
        }
        return instance;
    }

    /**
     * Opens with logical ID 0, the same path as open(0).
     */
    public void open() throws DeviceException {
        open(0);
    }

    @Override
    public synchronized void close() throws DeviceException {
        Debug.debug("<<<<<hsm close");
        checkNotOpened();
        // isOpened is cleared before the result is checked, so the object counts as closed even
        // when the native close fails and an exception follows.
        int result = HSMInterface.close();
        super.isOpened = false;
        Log.d(APP_TAG, "invoke close method , result = " + result);
        if (result < 0) {
            throwsExceptionByErrorResult(result);
        }
        Debug.debug("hsm close>>>>>");
    }

    /**
     * Never cancels anything; after the guard it always throws DeviceException(-4).
     */
    public void cancelRequest() throws DeviceException {
        checkNotOpened();
        throw new DeviceException(-4);
    }

    @Override
    public void open(int logicalID) throws DeviceException {
        Debug.debug("<<<<<hsm open");
        checkOpened();
        // The ID is checked before the native open, so a rejected ID leaves the native side and
        // the inherited state untouched.
        checkDefaultID(logicalID);
        int result = HSMInterface.open();
        Log.d(APP_TAG, "invoke open method , result = " + result);
        if (result < 0) {
            // Only this method converts the native code before comparing it; other methods compare
            // the raw result with PERMISSION_CODE.
            int errorCode = ErrorCode.transfer2SoftWareErrorCode(result);
            boolean isBrarovik = SystemUtil.isModelBrarovik();
            // The converted code -13 maps to DeviceException(-5), and so does -200, but only on
            // Brarovik models. Any other failure carries the raw native code in its message.
            if (errorCode == PERMISSION_CODE || isBrarovik && errorCode == -200) {
                throw new DeviceException(-5);
            } else {
                throw new DeviceException("open error! Error code = " + result);
            }
        }
        // State is recorded only after a non-negative native result, so a failed open leaves
        // isOpened and currentID as they were.
        super.isOpened = true;
        super.currentID = logicalID;
        Debug.debug("hsm open>>>>>");
    }

    public boolean isTampered() throws DeviceException {
        Debug.debug("<<<<<hsm isTampered");
        checkNotOpened();
        int result = HSMInterface.isTampered();
        Log.d(APP_TAG, "invoke isTampered method , result = " + result);
        String model = SystemUtil.getSystemModel();
        boolean flag;
        // The raw status is read differently per model. On BRAROVIK_1 any nonzero value means
        // tampered. On other models only values above 32768 count, so 32768 itself reads as not
        // tampered.
        if (model.equals("BRAROVIK_1") || model.equals("BRAROVIK 1")) {
            Debug.debug("hsm isTampered>>>>>");
            flag = result != 0;
        } else {
            Debug.debug("hsm isTampered>>>>>");
            flag = result > 32768;
        }
        return flag;
    }

    /**
     * Returns the raw native status with no per-model reading, for callers that apply their own
     * threshold.
     */
    public int getIsTampered() throws DeviceException {
        checkNotOpened();
        int result = HSMInterface.isTampered();
        Log.d(APP_TAG, "invoke isTampered method , result = " + result);
        return result;
    }

    public byte[] generateRandom(int length) throws DeviceException {
        Debug.debug("<<<<<hsm generateRandom");
        checkNotOpened();
        // The length is checked before the buffer is allocated, so the array size comes from an
        // accepted value.
        ParameterUtils.checkLengthByInt(length);
        byte[] bufRandom = new byte[length];
        int result = HSMInterface.getRandom(bufRandom, bufRandom.length);
        Log.d(APP_TAG, "invoke isTampered method , result = " + result);
        // Any non-negative result returns the whole buffer of the requested length; the result is
        // not used as a byte count here.
        if (result < 0) {
            throw new DeviceException(-6, "generateRandom error! Error code = " + result);
        }
        Debug.debug("hsm generateRandom>>>>>");
        return bufRandom;
    }

    public void generateKeyPair(String alias, int algorithm, int keySize) throws DeviceException {
        Debug.debug("<<<<<hsm generateKeyPair");
        checkNotOpened();
        ParameterUtils.checkAlgorithm(algorithm);
        ParameterUtils.checkAlgorithmKeySize(keySize);
        ParameterUtils.checkAlias(alias);
        // The native call always receives ALG_RSA; the algorithm argument only goes through the
        // check above.
        int result = HSMInterface.generateKeyPair(alias, ALG_RSA, keySize);
        Log.d(APP_TAG, "invoke generateKeyPair method , result = " + result);
        if (result < 0) {
            if (result == PERMISSION_CODE) {
                throw new DeviceException(-5);
            } else {
                throw new DeviceException(-6, "generateKeyPair error! Error code = " + result);
            }
        }
        Debug.debug("hsm generateKeyPair>>>>>");
    }

    public boolean injectPublicKeyCertificate(String alias, String aliasPrivateKey, byte[] bufCert, int dataFormat)
            throws DeviceException {
        Debug.debug("<<<<<hsm injectPublicKeyCertificate");
        checkNotOpened();
        ParameterUtils.checkAlias(alias);
        ParameterUtils.checkAlias(aliasPrivateKey);
        ParameterUtils.checkBuff(bufCert);
        ParameterUtils.checkCertFormat(dataFormat);
        // The certificate's own length is passed, so the whole array is handed to the native
        // layer.
        int result = HSMInterface.injectPublicKeyCertificate(alias, aliasPrivateKey, bufCert, bufCert.length,
                dataFormat);
        Log.d(APP_TAG, "invoke injectPublicKeyCertificate method , result = " + result);
        if (result < 0) {
            if (result == PERMISSION_CODE) {
                throw new DeviceException(-5);
            } else {
                throw new DeviceException(-6, "injectPublicKeyCertificate error! Error code = " + result);
            }
        }
        Debug.debug("hsm injectPublicKeyCertificate>>>>>");
        return true;
    }

    public boolean injectRootCertificate(int certType, String alias, byte[] bufCert, int dataFormat)
            throws DeviceException {
        Debug.debug("<<<<<hsm injectRootCertificate");
        checkNotOpened();
        ParameterUtils.checkRootCertType(certType);
        ParameterUtils.checkAlias(alias);
        ParameterUtils.checkBuff(bufCert);
        ParameterUtils.checkCertFormat(dataFormat);
        int result = HSMInterface.injectRootCertificate(certType, alias, bufCert, bufCert.length, dataFormat);
        Log.d(APP_TAG, "invoke injectRootCertificate method , result = " + result);
        if (result < 0) {
            if (result == PERMISSION_CODE) {
                throw new DeviceException(-5);
            } else {
                throw new DeviceException(-6, "injectRootCertificate error! Error code = " + result);
            }
        }
        Debug.debug("hsm injectRootCertificate>>>>>");
        return true;
    }

    public byte[] getCertificate(int certType, String alias, int dataFormat) throws DeviceException {
        Debug.debug("<<<<<hsm getCertificate");
        checkNotOpened();
        ParameterUtils.checkCertType(certType);
        ParameterUtils.checkAlias(alias);
        ParameterUtils.checkCertFormat(dataFormat);
        // 8196-byte output buffer; the native result is the number of valid bytes in it.
        byte[] buf = new byte[8196];
        int result = HSMInterface.getCertificate(certType, alias, buf, buf.length, dataFormat);
        Log.d(APP_TAG, "invoke getCertificate method , result = " + result);

        // Zero also counts as failure, and PERMISSION_CODE gets no special mapping here, so every
        // failure becomes DeviceException(-6).
        if (result <= 0) {
            throw new DeviceException(-6, "getCertificate error! Error code = " + result);
        } else {
            // Trims to the returned length; for example, a result of 900 yields a 900-byte array
            // copied from the front of the buffer.
            byte[] tempBuf = new byte[result];
            System.arraycopy(buf, 0, tempBuf, 0, result);
            Debug.debug("hsm getCertificate>>>>>");
            return tempBuf;
        }
    }

    public boolean deleteCertificate(int certType, String alias) throws DeviceException {
        Debug.debug("<<<<<hsm deleteCertificate");
        checkNotOpened();
        ParameterUtils.checkCertType(certType);
        ParameterUtils.checkAlias(alias);
        int result = HSMInterface.deleteCertificate(certType, alias);
        Log.d(APP_TAG, "invoke getCertificate method , result = " + result);
        if (result < 0) {
            if (result == PERMISSION_CODE) {
                throw new DeviceException(-5);
            } else {
                throw new DeviceException(-6, "deleteCertificate error! Error code = " + result);
            }
        }
        Debug.debug("hsm deleteCertificate>>>>>");
        return true;
    }

    public String[] queryCertificates(int certType) throws DeviceException {
        Debug.debug("<<<<<hsm queryCertificates");
        checkNotOpened();
        ParameterUtils.checkCertType(certType);
        // Labels come back as one string in a 256-byte buffer, so the combined text must fit
        // there.
        byte[] data = new byte[256];
        int result = HSMInterface.queryCertLabels(certType, data, data.length);
        Log.d(APP_TAG, "invoke queryCerts method , result = " + result);
        if (result < 0) {
            if (result == PERMISSION_CODE) {
                throw new DeviceException(-5);
            } else {
                throw new DeviceException(-6, "deleteCertificate error! Error code = " + result);
            }
        }
        // The buffer is decoded with the platform default charset and cut to the returned length;
        // for example, "rsa1:rsa2" with result 9 splits into two labels.
        String labels = new String(data).substring(0, result);
        String split[] = null;
        // A result of 0 gives an empty string, and the method then returns null rather than an
        // empty array.
        if (!labels.equals("")) {
            split = labels.split(":");
            Debug.debug("hsm queryCertificates>>>>>");
            return split;
        }
        return split;
    }

    public boolean deleteKeyPair(String aliasPrivateKey) throws DeviceException {
        boolean flag = false;
        Debug.debug("<<<<<hsm deleteKeyPair");
        checkNotOpened();
        ParameterUtils.checkAlias(aliasPrivateKey);
        // On CUP-logo devices the alias "pk2048" goes to the dedicated UnionPay private-key call,
        // where a failure returns false instead of throwing.
        if (SystemUtil.isLogoCUP() && aliasPrivateKey.equals("pk2048")) {
            int result = HSMInterface.deleteUnionPayPrivateKey();
            Log.d(APP_TAG, "invoke deleteUnionPayPrivateKey method , result = " + result);
            if (result >= 0) {
                flag = true;
            }
        } else {
            // Every other alias, and "pk2048" on devices without the CUP logo, goes through the
            // generic delete, which throws on a negative result.
            int result = HSMInterface.deleteKeyPair(aliasPrivateKey);
            Log.d(APP_TAG, "invoke deleteKeyPair method , result = " + result);
            if (result < 0) {
                if (result == PERMISSION_CODE) {
                    throw new DeviceException(-5);
                } else {
                    throw new DeviceException(-6, "deleteCertificate error! Error code = " + result);
                }
            }
            flag = true;
            Debug.debug("hsm deleteKeyPair>>>>>");
        }
        return flag;
    }

    public byte[] generateCSR(String aliasPrivateKey, X500Principal subject) throws DeviceException {
        Debug.debug("<<<<<hsm generateCSR");
        checkNotOpened();
        ParameterUtils.checkAlias(aliasPrivateKey);
        // Only the common name taken from the subject reaches the native layer; the rest of the
        // principal is not passed.
        String cn = ParameterUtils.checkX500PrincipalForCN(subject);
        // 8192-byte output buffer; the CSR is copied out by the returned length, and a result of 0
        // counts as failure.
        byte[] bufResult = new byte[8192];
        int result = HSMInterface.generateCSR(aliasPrivateKey, cn, bufResult, bufResult.length);
        Log.d(APP_TAG, "invoke generateCSR method , result = " + result);
        if (result <= 0) {
            throw new DeviceException(-6, "deleteCertificate error! Error code = " + result);
        }
        byte[] tempData = new byte[result];
        System.arraycopy(bufResult, 0, tempData, 0, result);
        Debug.debug("hsm generateCSR>>>>>");
        return tempData;
    }

    public byte[] encrypt(int algorithm, String aliasPrivateKey, byte[] bufPlain) throws DeviceException {
        Debug.debug("<<<<<hsm encrypt");
        checkNotOpened();
        ParameterUtils.checkAlias(aliasPrivateKey);
        ParameterUtils.checkAlgorithm(algorithm);
        ParameterUtils.checkBuff(bufPlain);
        // 256-byte output buffer, which is the size of one 2048-bit RSA block; the algorithm
        // argument is checked but the native call is always the RSA one.
        byte[] resultData = new byte[256];
        int result = HSMInterface.doRSAEncrypt(aliasPrivateKey, bufPlain, resultData, resultData.length);
        Log.d(APP_TAG, "invoke doRSAEncrypt method , result = " + result);
        if (result <= 0) {
            throw new DeviceException(-6, "encrypt error! Error code = " + result);
        }
        byte[] tempData = new byte[result];
        System.arraycopy(resultData, 0, tempData, 0, result);
        Debug.debug("hsm encrypt>>>>>");
        return tempData;
    }

    public byte[] decrypt(int algorithm, String aliasPrivateKey, byte[] bufCipher) throws DeviceException {
        Debug.debug("<<<<<hsm decrypt");
        checkNotOpened();
        ParameterUtils.checkAlias(aliasPrivateKey);
        ParameterUtils.checkAlgorithm(algorithm);
        ParameterUtils.checkBuff(bufCipher);
        // Same 256-byte output buffer and trim-to-result handling as encrypt.
        byte[] resultData = new byte[256];
        int result = HSMInterface.doRSADecrypt(aliasPrivateKey, bufCipher, resultData, resultData.length);
        Log.d(APP_TAG, "invoke doRSAEncrypt method , result = " + result);
        if (result <= 0) {
            throw new DeviceException(-6, "encrypt error! Error code = " + result);
        }
        byte[] tempData = new byte[result];
        System.arraycopy(resultData, 0, tempData, 0, result);
        Debug.debug("hsm decrypt>>>>>");
        return tempData;
    }

    /**
     * Not supported: after the guard it always throws DeviceException(-2).
     */
    public long getFreeSpace() throws DeviceException {
        checkNotOpened();
        Log.e(APP_TAG, "Programmer no implement  this method . The programmer has been on the keyboard to write code. ");
        throw new DeviceException(-2);
    }

    @Override
    public boolean injectPrivateKey(byte[] bufCert, int dataFormat) throws DeviceException {
        boolean flag = false;
        Debug.debug("<<<<<hsm injectPrivateKey");
        checkNotOpened();
        Log.d(APP_TAG, "invoke injectPrivateKey method dataFormat = " + dataFormat);
        ParameterUtils.checkCertFormat(dataFormat);
        ParameterUtils.checkBuff(bufCert);
        // Only CUP-logo devices take the key; elsewhere the method returns false without calling
        // native code.
        if (SystemUtil.isLogoCUP()) {
            int result = HSMInterface.saveUnionPayPrivateKey(bufCert, bufCert.length);
            Log.e(APP_TAG, "invoke injectPrivateKey method finished:result " + result);
            // A native failure is reported as false, not as an exception.
            if (result >= 0) {
                flag = true;
            }
        } else {
            Log.e(APP_TAG, "invoke injectPrivateKey method failed: moudle not cup.");
            Debug.debug("hsm injectPrivateKey>>>>>");
            return false;
        }
        return flag;
    }

    @Override
    public String getEncryptedUniqueCode(String uniqueCode, String randomFactor) throws DeviceException {
        Debug.debug("<<<<<hsm getEncryptedUniqueCode");
        // Stays 0 when the provider has no row for this package or the query throws, so key slot 0
        // is then used.
        int keyID = 0;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.meltatia.terminal.provider/query");
            ContentResolver resolver = POSTerminalImpl.getAndoridContext().getContentResolver();
            String selection = "packageName=?";
            // Looks up the key ID stored for the calling app's package name; only the first
            // matching row is read.
            cursor = resolver.query(uri, new String[]{"keyID"}, selection,
                    new String[]{POSTerminalImpl.getAndoridContext().getPackageName()}, null);
            if (cursor != null && cursor.moveToNext()) {
                keyID = cursor.getInt(0);
                Log.d(TAG, String.format("find keyID : %d", keyID));
            }
        } catch (Exception exc) {
            Log.e(TAG, "find sn failed:" + exc.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "uniqueCode:" + uniqueCode);
        Log.d(TAG, "randomFactor:" + randomFactor);
        Log.d(TAG, "keyID:" + keyID);
        // The guard runs after the provider lookup, so that lookup happens even when the guard
        // fails.
        checkNotOpened();

        boolean isKeyExist = false;
        try {
            // A driver without this native method makes the whole call return null instead of
            // throwing.
            isKeyExist = HSMInterface.isKeyExist(keyID, 0);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "驱动不支持该操作.");
            e.printStackTrace();
            return null;
        }
        if (!isKeyExist) {
            Log.e(APP_TAG, "未注入银联统一密钥:" + keyID);
            return null;
        }
        String snInfo = uniqueCode + randomFactor;
        // Encoded with the platform default charset, so the byte length depends on that encoding.
        byte[] sourceBuffer = snInfo.getBytes();
        // pad with zero bytes to a multiple of 16
        int remainder = sourceBuffer.length % 16;
        if (remainder != 0) {
            Log.d(TAG, "remainder : " + remainder);
            // For example, 20 input bytes give remainder 4, so 12 zero bytes are appended and the
            // buffer grows to 32 bytes, two blocks.
            byte[] padding = new byte[16 - remainder];
            sourceBuffer = concatBuff(sourceBuffer, padding);
        }
        Log.d(TAG, "source:" + ByteConvertStringUtil.bytesToHexString(sourceBuffer, true));
        // XOR all 16-byte blocks together
        byte[] resultBlock = new byte[16];
        int i = 0;
        // The inner loop moves i forward 16 bytes per pass, and the padding makes the length a
        // multiple of 16, so i never runs past the end; empty input leaves resultBlock all zero.
        while (i < sourceBuffer.length) {
            int j = 0;
            while (j < resultBlock.length) {
                resultBlock[j] ^= sourceBuffer[i];
                ++j;
                ++i;
            }
        }

        String hexStr = ByteConvertStringUtil.bytesToHexString(resultBlock, true);
        // The hex text is split at character 16; each half is then used as the ASCII bytes of its
        // hex characters, not as decoded binary.
        String high16Hex = hexStr.substring(0, 16);
        String low16Hex = hexStr.substring(16);

        // First round runs on the high half; only its first 16 bytes are then XORed with the low
        // half.
        byte[] sm4Result = calculateSM4(high16Hex.getBytes(), keyID);
        String encrypted = null;
        if (sm4Result != null) {
            byte[] low16Bytes = low16Hex.getBytes();
            int j = 0;
            while (j < 16) {
                resultBlock[j] = (byte) (sm4Result[j] ^ low16Bytes[j]);
                ++j;
            }
            // resultBlock now holds the XOR of the first round with the low half and is passed
            // through a second key-encrypt round.
            byte[] resultBuffer = calculateSM4(resultBlock, keyID);
            String resultStr = ByteConvertStringUtil.bytesToHexString(resultBuffer, true);
            Debug.debug("hsm getEncryptedUniqueCode>>>>>");
            // Only the first 8 hex characters are returned, upper-cased. When either calculateSM4
            // call fails, null is returned instead.
            encrypted = resultStr == null ? null : resultStr.substring(0, 8).toUpperCase();
        } else {
            Debug.debug("hsm getEncryptedUniqueCode>>>>>");
        }
        return encrypted;
    }

    /**
     * Runs the native key encryption with the given key ID and returns the same array it was
     * given, not a copy, when the native result is positive. A result of zero or less, or a
     * missing native method, returns null.
     */
    private byte[] calculateSM4(byte[] srcBuffer, int keyID){
        Debug.debug("<<<<<hsm calculateSM4");
        try {
            int result = HSMInterface.keyEncrypt(keyID, 0, 0, srcBuffer, new byte[0]);
            if (result > 0) {
                Debug.debug("hsm calculateSM4>>>>>");
                return srcBuffer;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e(TAG, "calculateSM4 failed! reason : not found keyEncrypt method.");
        }
        Debug.debug("hsm calculateSM4>>>>> null");
        return null;
    }

    /**
     * Joins the arrays in order into one new array sized to their total length; a null or empty
     * argument list gives an empty array.
     */
    private byte[] concatBuff(byte[]... arrs) {
        byte result[] = new byte[0];
        if (arrs != null && arrs.length >= 1) {
            // Summing first lets the result be allocated once, before any bytes are copied.
            int tlength = 0;
            for (byte[] arr : arrs) {
                tlength+=arr.length;
            }
            result = new byte[tlength];
            int startPos = 0;
            for (byte[] arr : arrs) {
                System.arraycopy(arr, 0, result, startPos, arr.length);
                startPos += arr.length;
            }
        }
        return result;
    }
}
