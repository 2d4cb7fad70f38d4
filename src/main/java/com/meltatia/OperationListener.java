/*
 * Callback through which an asynchronous device operation hands back its result.
 */
package com.meltatia;

public interface OperationListener {

	void handleResult(OperationResult result);
}
