/*
 * Builds, once at class load, the message table that ElfError returns from getMessages, indexed by
 * the codes of ElfErrorCodes.
 */
package com.fenreren.A.C.A;

/**
 * The messages for ELF building.
 *
 */
public class ElfMessages implements ElfErrorCodes {

	public static String[] messages = createMessages();

	private static String[] createMessages() {
		// Slots below MaxMessages that get no message stay null.
		String[] result = new String[MaxMessages];

		result[NullAbsoluteSymbol] = "Symbol \\0 is declared absolute with a null value. This is discouraged when used with third party linkers.";
		result[MissingSymbolName] = "Symbol name \\0 is not declared in the String section.";

		return result;
	}
}
