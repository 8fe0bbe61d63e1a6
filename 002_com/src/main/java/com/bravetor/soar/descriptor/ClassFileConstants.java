/*
 * Shared sizes and small values for class-file handling; the charset gives exactly one byte per
 * character for Latin-1 text.
 */
package com.bravetor.soar.descriptor;

public interface ClassFileConstants {
    int TWO_BYTES = 2;
    
    int PAD_ALIGN = 4;
    int QUAD_SIZE = 4;
    
    int ZERO_VALUE = 0;
    int ONE_VALUE = 1;
    
    int ARG_SLOT_MAX = 3;

    String CHARSET_NAME = "ISO-8859-1";
    
    int WORD_SIZE = 4;
    int HALF_WORD = 2;
}
