/*
 * Integer tag constants that callers compare against to tell records apart. Several names share a
 * value, so a test against one also matches the others.
 */
package com.b.b.tags;

public interface Tags {
    static final int TAG_INFO = 3;
    
    static final int TAG_ON = 4;
    
    static final int TAG_OFFSET = 5;
    
    static final int TAG_LENGTH = 6;
    
    static final int TAG_POOL = 7;
    
    static final int TAG_EXCEPTIONS = 8;
    
    static final int TAG_LINE_NUMBER_MAP = 9;
    
    static final int TAG_VARIABLES = 10;
    
    static final int TAG_COMPILER = 11;
    
    static final int TAG_EXTRA = 12;
    
    /**
     * TAG_EXTRA and TAG_TRAILER are both 12, and TAG_EXCEPTIONS, TAG_SIZE and TAG_LOCAL are all 8,
     * so code keyed on these values cannot tell them apart.
     */
    static final int TAG_TRAILER = 12;
    
    /**
     * These are aliases: TAG_SOURCE, TAG_FIELD_INDEX and TAG_METHOD_INDEX equal TAG_ON (4), and
     * TAG_LINE equals TAG_COMPILER (11).
     */
    static final int TAG_SOURCE = TAG_ON;
    
    static final int TAG_LINE = TAG_COMPILER;
    
    static final int TAG_CLASS_INFO = 1;
    
    static final int TAG_METHOD_INFO = 1;
    
    static final int TAG_FIELD_INFO = 2;
    
    static final int TAG_CODE = 2;
    
    static final int TAG_FIELD_INDEX = TAG_ON;
    
    static final int TAG_METHOD_INDEX = TAG_ON;
    
    static final int TAG_SIZE = 8;
    
    static final int TAG_LOCAL = 8;
}
