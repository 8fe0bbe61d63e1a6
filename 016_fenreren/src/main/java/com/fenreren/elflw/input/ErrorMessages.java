/*
 * Builds, once at class load, a static table of message templates indexed by the error kind
 * constants, with \0 and \1 placeholders for an error's parts.
 */
package com.fenreren.elflw.input;

/**
 * Errors messages.
 */
public class ErrorMessages implements ErrorMessagesConstants {

	public static String[] messages;
	static {
		// Nine slots cover kind indices 0 to 8; kinds not assigned below stay null.
		String[] messages = new String[9];
		messages[ElfLoaderErrorInvalidHeader] = "Invalid header.";
		messages[ElfLoaderErrorUnknownSectionType] = "Invalid section type (\\0, type=\\1).";
		messages[ElfLoaderErrorInconsistentLibrary] = "Inconsistent library (code=\\0).";
		messages[ElfLoaderUnknownRelocationCode] = "Unknown relocation code (\\0).";
		ErrorMessages.messages = messages;
	}
}
