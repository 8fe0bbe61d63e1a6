/*
 * Builds the template array used by ElfError, indexed by ElfError's kind.
 */
package com.fenreren.elf.writer.errors;

public class ErrorMessages implements ErrorCodes {

    private static String[] createMessages() {
        // The array has MESSAGE_COUNT (100) slots, but only indices 0 to 3 are filled, so any
        // other kind finds null.
        String[] result = new String[MESSAGE_COUNT];

        result[ZERO] = "Symbol '\\0' is declared absolute with a null value. This is discouraged when used with third party linkers."; //$NON-NLS-1$
        result[ONE] = "Symbol name '\\0' is not declared in the String section."; //$NON-NLS-1$
        result[TWO] = "Invalid value for '\\0' field. Overflow detected when writing '\\1'."; //$NON-NLS-1$
        result[THREE] = "Unsupported ELF 64 bits architecture generation ('\\0')."; //$NON-NLS-1$
        return result;
    }

    public static String[] MESSAGES = createMessages();

}
