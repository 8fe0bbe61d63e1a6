/*
 * Fills a message template table indexed by the MessageCodes error codes; the 44 slots up to
 * MAX_MESSAGES that no code fills stay null.
 */
package com.fenreren.e.elf;

public class ElfErrorMessages
	implements MessageCodes
{
	public static String[] ERROR_MESSAGES = new String[MAX_MESSAGES];
	static {
		ERROR_MESSAGES[ERR_HEADER] = "Invalid header.";
		// The backslash-0 and backslash-1 markers line up with the first and second entries of the
		// arguments array that ElfException builds for this code.
		ERROR_MESSAGES[ERR_SECTION_TYPE] = "Invalid section type (\\0, type=\\1).";
		ERROR_MESSAGES[ERR_LIBRARY] = "Inconsistent library (code=\\0).";
		ERROR_MESSAGES[ERR_RELOCATION] = "Unknown relocation code (\\0).";
		ERROR_MESSAGES[ERR_PROGRAM_HEADER] = "Unknown program header type (\\0).";
		ERROR_MESSAGES[ERR_NOT_ELF] = "File '\\0' is not an ELF file.";
	}
}
