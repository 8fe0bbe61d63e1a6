/*
 * Views a 35-byte record that a Frame points to: int words at 0 to 32, a flags byte at 33 and a
 * boolean at 34. The static helpers treat words 16/20 and 24/28 as two 64-bit values, each stored
 * low word first. getTimestamp and addCounter work on 16/20, while getCounter and setTimestamp
 * work on 24/28. clearFlagsBit also zeroes the 16/20 pair, so it resets what getTimestamp returns.
 * Word 0 holds the address of a Handle, and words 8 and 12 hold the addresses of Frames.
 */
package com.fenreren.exec.frame;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

/**
 * Header struct referenced by a {@link Frame}.<BR/>
 */
public class Header extends Address {
    public final static int KIND_1 = 1;
    
    public final static int KIND_2 = 2;
    
    public final static int KIND_3 = 3;
    
    public final static int KIND_4 = 4;
    
    public final static int WORD_0_OFFSET = 0;
    
    public final static int WORD_4_OFFSET = 4;
    
    public final static int WORD_8_OFFSET = 8;
    
    public final static int WORD_12_OFFSET = 12;
    
    public final static int WORD_16_OFFSET = 16;
    
    public final static int WORD_20_OFFSET = 20;
    
    public final static int WORD_24_OFFSET = 24;
    
    public final static int WORD_28_OFFSET = 28;
    
    public final static int WORD_32_OFFSET = 32;
    
    public final static int FLAGS_OFFSET = 33;
    
    public final static int FLAG2_OFFSET = 34;
    
    public final static int SIZE = 35;

    public Header(char offset) {
        super(offset);
    }

    public Header(int offset) {
        super(offset);
    }

    public Header(MemoryBuffer buffer, char offset) {
        super(buffer, offset);
    }

    public Header(MemoryBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public static int getFlags(Header header) {
        // The byte is sign-extended to int, so a stored flags byte of 128 or more reads as
        // negative.
        return header.getByte(FLAGS_OFFSET);
    }

    /**
     * Stores the new flags and returns the previous ones.
     */
    public static int exchangeFlags(Header header, int flags) {
        // Reads before writing so the old value can be returned. Only the low 8 bits of flags are
        // kept, so 300 is stored as 44.
        byte previous = header.getByte(FLAGS_OFFSET);
        header.putByte(FLAGS_OFFSET, (byte) flags);
        return previous;
    }

    public static void clearFlagsBit(Header header) {
        // Sets the boolean at 34 to false, then zeroes the 16/20 pair through clearCounter.
        header.putBoolean(FLAG2_OFFSET, false);
        clearCounter(header);
    }

    public static void setFlagsBit(Header header) {
        header.putBoolean(FLAG2_OFFSET, true);
    }

    public static boolean isFlagSet(Header header) {
        return header.getBoolean(FLAG2_OFFSET);
    }

    public static long getTimestamp(Header header) {
        return joinWords(header.getInt(WORD_16_OFFSET), header.getInt(WORD_20_OFFSET));
    }

    private static long joinWords(int low, int high) {
        // Masking low stops sign extension, so low -1 with high 0 gives 4294967295 rather than -1.
        return (long) high << 32 | low & 0xffffffffL;
    }

    public static long getCounter(Header header) {
        return joinWords(header.getInt(WORD_24_OFFSET), header.getInt(WORD_28_OFFSET));
    }

    public static void setTimestamp(Header header, long value) {
        // Writes the 24/28 pair that getCounter reads, not the pair getTimestamp reads.
        header.putInt(WORD_24_OFFSET, (int) value);
        header.putInt(WORD_28_OFFSET, (int) (value >>> 32));
    }

    public static void addCounter(Header header, int amount) {
        // Adds across all 64 bits so a carry reaches the high word: 4294967295 plus 1 stores low 0
        // and high 1. The sum wraps at the long range.
        long sum = Header.getTimestamp(header) + amount;
        header.putInt(WORD_16_OFFSET, (int) sum);
        header.putInt(WORD_20_OFFSET, (int) (sum >>> 32));
    }

    public static void clearCounter(Header header) {
        // Zeroes the 16/20 pair read by getTimestamp; words 24 and 28 keep their values.
        header.putInt(WORD_16_OFFSET, 0);
        header.putInt(WORD_20_OFFSET, 0);
    }

    public Frame getFrame12() {
        return new Frame((MemoryBuffer) this.memory, getInt(WORD_12_OFFSET));
    }

    public Frame setFrame12(Frame value) {
        return new Frame((MemoryBuffer) this.memory, putInt(WORD_12_OFFSET, value.getAddress()));
    }

    public Frame getFrame8() {
        return new Frame((MemoryBuffer) this.memory, getInt(WORD_8_OFFSET));
    }

    public Frame setFrame8(Frame value) {
        return new Frame((MemoryBuffer) this.memory, putInt(WORD_8_OFFSET, value.getAddress()));
    }

    /**
     * The Handle address is the word at offset 0.
     */
    public Handle getHandle() {
        return new Handle((MemoryBuffer) this.memory, getInt(WORD_0_OFFSET));
    }

    public Handle setHandle(Handle value) {
        return new Handle((MemoryBuffer) this.memory, putInt(WORD_0_OFFSET, value.getAddress()));
    }
}
