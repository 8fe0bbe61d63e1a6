/*
 * Numbers the kinds of SOAR-O messages. DirectiveBuilder stores one per report and implements this
 * interface so it can use the names unqualified. Values are grouped by tens with gaps, and the
 * _ALT names and EMPTY share another constant's number, so a number alone doesn't show which name
 * was used.
 */
package com.bravetor.soar.optimizer;

/**
 * Message kinds set by {@link DirectiveBuilder}.
 */
public interface OperationKind {

    static final int NO_OPERANDS = 0;

    /**
     * Another name for 0, the kind set by clear.
     */
    static final int EMPTY = NO_OPERANDS;

    static final int ONE_STRING = 1;

    static final int STRING_VALUE = 2;

    static final int STRING_FLAG = 3;

    static final int STRING_PAIR = 4;

    static final int SYMBOL = 5;

    static final int STRING_PAIR_ENABLED = 6;

    /**
     * The kind setHighPriority sets, with no arguments.
     */
    static final int HIGH_PRIORITY = 7;

    static final int SYMBOL_PAIR = 10;

    static final int SYMBOL_PAIR_ALT = SYMBOL_PAIR;

    static final int NAMED_PAIR = 11;

    static final int FLAGGED_PAIR = 12;

    static final int INDEXED_RANGE = 13;

    static final int FLAGGED_PAIR_ALT = 14;

    static final int INDEXED_RANGE_ALT = 15;

    static final int CLASS_REF = 20;

    static final int CLASS_REF_ALT = CLASS_REF;

    static final int CLASS_REF_SINGLE = 21;

    static final int MEMBER_REF = 22;

    static final int MEMBER_REF_SINGLE = 23;

    static final int MEMBER_REF_ALT = 24;

    static final int DESCRIPTOR_REF = 25;

    static final int TRIPLE_STRING = 26;

    static final int STRING_PAIR_SECOND = 27;

    static final int NAMED = 30;

    static final int NAMED_ALT = NAMED;

    static final int NAMED_PAIR_ALT = 31;

    static final int METHOD_REF = 32;

    static final int STRING_CONSTANT = 33;

    static final int BYTE_ARRAY = 37;

    /**
     * INDEXED_NAME to INDEXED_NAME_10 are 40 to 49, the ten values addIndexed takes directly as
     * the kind.
     */
    static final int INDEXED_NAME = 40;

    static final int INDEXED_NAME_ALT = INDEXED_NAME;

    static final int INDEXED_NAME_2 = 41;

    static final int INDEXED_NAME_3 = 42;

    static final int INDEXED_NAME_4 = 43;

    static final int INDEXED_NAME_5 = 44;

    static final int INDEXED_NAME_6 = 45;

    static final int INDEXED_NAME_7 = 46;

    static final int INDEXED_NAME_8 = 47;

    static final int INDEXED_NAME_9 = 48;

    static final int INDEXED_NAME_10 = 49;

    /**
     * This and its two aliases are all 50; addIndexedPair carries the actual number in the
     * arguments instead.
     */
    static final int INDEX_NAME_PAIR = 50;

    static final int INDEX_NAME_PAIR_ALT = INDEX_NAME_PAIR;

    static final int INDEX_NAME_PAIR_ALT2 = INDEX_NAME_PAIR;

    static final int TRIPLE_CLASS = 60;

    static final int TRIPLE_CLASS_ALT = TRIPLE_CLASS;

    static final int TRIPLE_CLASS_ALT2 = TRIPLE_CLASS;

    static final int CLASS_DESCRIPTOR = 61;

    static final int CLASS_NAMED = 62;

    static final int MEMBER_NAMED = 63;

    static final int DESCRIPTOR_NAMED = 64;

    static final int CLASS_NAMED_ALT = 65;

    static final int MEMBER_DESCRIPTOR = 66;

    static final int CLASS_MEMBER = 67;

    static final int CLASS_FLAGS = 68;

    static final int DESCRIPTOR_NAMED_ALT = 69;

    static final int MEMBER_FLAGS = 70;

    static final int METHOD_FLAGS = 71;

    static final int CLASS_BOOL_FLAGS = 72;

    static final int RANGE_REVERSED = 73;

    static final int RANGE = 74;

    /**
     * LAST_KIND and its alias are 80, above every kind that a DirectiveBuilder method sets, the
     * highest being RANGE at 74.
     */
    static final int LAST_KIND = 80;

    static final int LAST_KIND_ALT = LAST_KIND;
}
