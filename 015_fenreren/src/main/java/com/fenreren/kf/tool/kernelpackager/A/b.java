/*
 * Kinds run from 1 to 10 with no gaps, and MAX_MESSAGES is one more than the highest so that it
 * can size the message array. A new kind needs the next number, a raised MAX_MESSAGES and a text
 * in a.
 */
package com.fenreren.kf.tool.kernelpackager.A;

/**
 * Kinds of {@link KernelPackagerError}, each the index of its message in {@link a#messages}.
 */
public interface b {
	public static final int COULD_NOT_LOAD_FILE = 1;
	public static final int COULD_NOT_WRITE_FILE = 2;
	public static final int DEPRECATED_FEATURE = 3;
	public static final int EXCLUSIVE_OPTIONS = 4;
	public static final int MISSING_OPTION = 5;
	public static final int SYMBOL_NOT_FOUND = 6;
	public static final int UNEXPECTED_SYMBOL = 7;
	public static final int CANNOT_CONNECT_SOAR_MODEL_READER = 8;
	public static final int CANNOT_FIND_KERNEL_METADATA = 9;
	public static final int CANNOT_LOAD_SOAR_WORLD = 10;
	public static final int MAX_MESSAGES = 11;
}
