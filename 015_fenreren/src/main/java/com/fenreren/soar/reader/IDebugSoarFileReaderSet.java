package com.fenreren.soar.reader;

/**
 * A set of SOAR image readers, one per file format, found through {@link java.util.ServiceLoader}.
 */
public interface IDebugSoarFileReaderSet {

	/**
	 * Returns the reader of the given format (e.g. "elf"), or null if this set has none.
	 */
	IDebugSoarFileReader getReader(String format);
}
