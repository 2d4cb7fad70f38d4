package com.meltatia.signature.aidl;

parcelable SignatureResult;
