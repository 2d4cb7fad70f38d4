package com.meltatia.jniinterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the terminal's smart card reader driver (SmartCardReaderInterface's natives), a
 * Robolectric shadow: three slots (the user card and two SAMs), each open or not; any other slot
 * is no such device (-19).
 */
@Implements(SmartCardReaderInterface.class)
public class ShadowSmartCardReaderInterface {

	private static final DriverState[] slots = { new DriverState(), new DriverState(), new DriverState() };

	@Implementation
	protected static int open(int logicalID) {
		return logicalID >= 0 && logicalID < slots.length ? slots[logicalID].open() : -19;
	}

	@Implementation
	protected static int close(int logicalID) {
		return logicalID >= 0 && logicalID < slots.length ? slots[logicalID].close() : -19;
	}
}
