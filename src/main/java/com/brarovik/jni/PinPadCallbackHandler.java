/*
 * Callback type for the raw bytes passed up from the pinpad driver.
 */
package com.brarovik.jni;

/**
 * Receives what the pinpad driver hands back through PinPadInterface.pinpadCallback.
 */
public interface PinPadCallbackHandler {

	void processCallback(byte[] data);
}
