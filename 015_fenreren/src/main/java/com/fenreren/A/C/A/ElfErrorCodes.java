package com.fenreren.A.C.A;

/**
 * The error codes for ELF building.
 *
 */
public interface ElfErrorCodes {

	/**
	 * The maximum number of messages.
	 */
	int MaxMessages = 100;

	/**
	 * Absolute symbol with a null value.
	 */
	int NullAbsoluteSymbol = 0;

	/**
	 * Symbol name is missing.
	 */
	int MissingSymbolName = 1;
}
