package com.fenreren.soar.reader;

import com.fenreren.soar.world.ISoarWorld;

/**
 * Reads a SOAR image file into its world.
 */
public interface IDebugSoarFileReader {

	void setBigEndianness(boolean bigEndian);

	ISoarWorld read(String fileName) throws ImageReadException;
}
