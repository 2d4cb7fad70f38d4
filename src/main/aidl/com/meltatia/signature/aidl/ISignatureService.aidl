package com.meltatia.signature.aidl;

import com.meltatia.signature.aidl.SignatureResult;

interface ISignatureService {

    SignatureResult sign(String transactionCode, int timeout);

    void cancelRequest();
}
