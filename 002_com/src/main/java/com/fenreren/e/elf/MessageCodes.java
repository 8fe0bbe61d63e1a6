/*
 * Holds indexes into ElfErrorMessages.ERROR_MESSAGES; MAX_MESSAGES sizes that table, and
 * DEFAULT_CODE equals the header error code.
 */
package com.fenreren.e.elf;

public interface MessageCodes {
	public static int ERR_HEADER = 0;
	public static int ERR_SECTION_TYPE = 1;
	public static int ERR_LIBRARY = 2;
	public static int ERR_RELOCATION = 3;
	public static int ERR_PROGRAM_HEADER = 4;
	public static int ERR_NOT_ELF = 5;
	public static int MAX_MESSAGES = 50;
	public static final int DEFAULT_CODE = ERR_HEADER;
}
