/*
 * Indices of message templates, the template array size, and sentinel values.
 */
package com.fenreren.elf.writer.errors;

public interface ErrorCodes {
    int ZERO = 0;
    int ONE = 1;
    int TWO = 2;
    int THREE = 3;

    int MESSAGE_COUNT = 100;

    int UNDEFINED = -1;

    int INVALID = -2;

    int UNSUPPORTED = -3;
}
