package com.fenreren.soar.reader.elf;

import com.fenreren.soar.reader.IDebugSoarFileReader;
import com.fenreren.soar.reader.IDebugSoarFileReaderSet;

/**
 * The reader set of ELF SOAR images, registered in META-INF/services.
 */
public class ElfSoarFileReaderSet implements IDebugSoarFileReaderSet {

	public static final String FORMAT = "elf";

	@Override
	public IDebugSoarFileReader getReader(String format) {
		return FORMAT.equals(format) ? new ElfSoarFileReader() : null;
	}
}
