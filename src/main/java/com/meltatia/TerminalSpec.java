/*
 * Read-only identity of the terminal: maker, model, versions, serial and hardware identifiers, all
 * as strings.
 */
package com.meltatia;

public interface TerminalSpec {

	String getManufacturer();

	String getModel();

	String getOSVersion();

	String getAPILevel();

	String getSerialNumber();

	String getUniqueCode();

	String getFLashID();

	String getHardwareVersion();

	String getModuleVersion();
}
