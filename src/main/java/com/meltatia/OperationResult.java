/*
 * Base of operation results; subtypes add their payloads beside the result code.
 */
package com.meltatia;

public interface OperationResult {

	int getResultCode();
}
