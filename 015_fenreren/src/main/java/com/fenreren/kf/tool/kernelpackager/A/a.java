/*
 * Fills the message table indexed by the kinds of b. MAX_MESSAGES sizes the array one past the
 * highest kind, and slot 0 is never set, so it stays null. \0 and \1 mark where the first and
 * second arguments go.
 */
package com.fenreren.kf.tool.kernelpackager.A;

/**
 * Message templates of {@link KernelPackagerError}; \# stands for argument #.
 */
public class a implements b {
	public static final String[] messages = new String[MAX_MESSAGES];

	static {
		messages[COULD_NOT_LOAD_FILE] = "Could not load file '\\0'.";
		messages[COULD_NOT_WRITE_FILE] = "Could not write file '\\0'.";
		messages[DEPRECATED_FEATURE] = "Option '\\0' is deprecated.";
		messages[EXCLUSIVE_OPTIONS] = "Options '\\0' and '\\1' cannot be used together.";
		messages[MISSING_OPTION] = "Missing option '\\0'.";
		messages[SYMBOL_NOT_FOUND] = "Symbol '\\0' not found.";
		messages[UNEXPECTED_SYMBOL] = "Symbol '\\0' does not bound the kernel UID (reason \\1: 1 = in no section, 2 = not in a data section, 3 = not in the section of the start symbol).";
		messages[CANNOT_CONNECT_SOAR_MODEL_READER] = "No reader of 'elf' SOAR images is available.";
		messages[CANNOT_FIND_KERNEL_METADATA] = "The build properties must give kernel.name and kernel.version.";
		messages[CANNOT_LOAD_SOAR_WORLD] = "Could not read the SOAR image: \\0";
	}
}
