/*
 * Reads and writes a 24-byte record holding a long split across two int words, plus reference
 * slots and single bytes. getReference and setLong join and split the long, with the low word at 8
 * and the high word at 12. clearKind nulls reference slots 2 to 4, and getGeneration sets the long
 * to -1 and the byte at 17 to zero.
 */
package com.fenreren.exec.frame;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

/**
 * Handle struct<BR/>
 */
public class Handle extends Address {
    private final static int REF_SLOT_2 = 2;
    
    private final static int REF_SLOT_3 = 3;
    
    private final static int REF_SLOT_4 = 4;
    
    public final static int FIELD_0 = 0;
    
    public final static int FIELD_1 = 1;
    
    public final static int FIELD_2 = 2;
    
    public final static int FIELD_3 = 3;
    
    public final static int KIND_0 = 0;
    
    public final static int KIND_1 = 1;
    
    public final static int KIND_2 = 2;
    
    public final static int KIND_3 = 3;
    
    public final static int KIND_4 = 4;
    
    public final static int FLAG_0 = 0;
    
    public final static int LOW_WORD_OFFSET = 8;
    
    public final static int HIGH_WORD_OFFSET = 12;
    
    public final static int OFFSET_16 = 16;
    
    public final static int OFFSET_17 = 17;
    
    public final static int OFFSET_18 = 18;
    
    public final static int OFFSET_19 = 19;
    
    public final static int OFFSET_20 = 20;
    
    public final static int SIZE = 24;

    public Handle(char offset) {
        super(offset);
    }

    public Handle(int offset) {
        super(offset);
    }

    public Handle(MemoryBuffer buffer, char offset) {
        super(buffer, offset);
    }

    public Handle(MemoryBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public static long getReference(
            Handle handle) {
        // Masks the low word so its sign does not spill into the high half. For example, high 1
        // and low -1 give 0x1FFFFFFFF, which is 8589934591.
        return (long) handle.getInt(HIGH_WORD_OFFSET) << 32 | handle.getInt(LOW_WORD_OFFSET) & 0xffffffffL;
    }

    public static void setLong(
            Handle handle, long value) {
        // Writes the low half first, then the unsigned-shifted high half, so getReference rebuilds
        // the same long.
        handle.putInt(LOW_WORD_OFFSET, (int) value);
        handle.putInt(HIGH_WORD_OFFSET, (int) (value >>> 32));
    }

    public static void clearKind(
            Handle handle) {
        handle.putReference(REF_SLOT_2, null);
        handle.putReference(REF_SLOT_3, null);
        handle.putReference(REF_SLOT_4, null);
    }

    public static void getGeneration(
            Handle handle) {
        // With both words set to -1, getReference returns -1L.
        handle.putInt(LOW_WORD_OFFSET, -1);
        handle.putInt(HIGH_WORD_OFFSET, -1);
        // Only the byte at OFFSET_17 is reset; bytes 16 and 18 to 20 keep their values.
        handle.putByte(OFFSET_17, (byte) 0);
    }
}
