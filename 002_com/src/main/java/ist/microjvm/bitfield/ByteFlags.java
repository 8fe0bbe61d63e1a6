/*
 * Packs small fields into the byte at offset 4 of a Frame view: bits 0-1, a three-bit field in
 * bits 2-4 stored minus a bias of 5, bit 5, and the single bits 6 and 7. Each setter reads that
 * byte, clears only its own field, ORs the new bits in and writes the byte back, so the fields can
 * be set in any order without disturbing one another. The static extract methods decode the same
 * layout from an int such as the one readFlags returns. The remaining methods apply one arithmetic
 * or bitwise operator to the whole byte with 8-bit wraparound.
 */
package ist.microjvm.bitfield;

import com.fenreren.frame.Frame;
import LANVETO.core.MemoryBuffer;

public class ByteFlags extends Frame {
    public ByteFlags(char v) { super(v); }
    public ByteFlags(int v) { super(v); }
    public ByteFlags(MemoryBuffer m, char v) { super(m, v); }
    public ByteFlags(MemoryBuffer m, int v) { super(m, v); }
    /**
     * VALUE_4 is the offset of the flags byte, VALUE_3 and VALUE_7 are the masks of the two-bit
     * and three-bit fields, and VALUE_5_ALT is the bias of the three-bit field; the _ALT names
     * repeat the values of VALUE_7 and VALUE_5.
     */
    public static final int VALUE_3 = 3;
    public static final int VALUE_0 = 0;
    public static final int VALUE_7 = 7;
    public static final int VALUE_2 = 2;
    public static final int VALUE_1 = 1;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7_ALT = 7;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5_ALT = 5;
    public final boolean isZero(int a) { return a == VALUE_0; }
    // Stores the value in bits 0-1; returns false if it did not fit.
    public final boolean setLowBits(int a) { int a2 = a & VALUE_3; setByte(VALUE_4, (byte)((byte)(getByte(VALUE_4) & (byte)(~VALUE_3)) | (byte)(a2 << VALUE_0))); return a2 == a; }
    // Stores the difference in bit 5; returns false if it did not fit.
    public final boolean setBit5(int a, int a2) { int a3 = a - a2; int a4 = a3 & VALUE_1; setByte(VALUE_4, (byte)((byte)(getByte(VALUE_4) & ~0x20) | a4 << VALUE_5)); return a4 == a3; }
    // Stores the value minus 5 in bits 2-4; returns false if it did not fit.
    public final boolean setSizeBits(int a) { a -= VALUE_5_ALT; int a2 = a & VALUE_7; setByte(VALUE_4, (byte)((byte)(getByte(VALUE_4) & ~0x1c) | a2 << VALUE_2)); return a2 == a; }
    public final boolean isNullOffset(int a) { return a == VALUE_0; }
    public final boolean isDefaultMode(int a) { return a == VALUE_0; }
    /**
     * Sets bit 7 and keeps the other bits; no field setter here clears it, only whole-byte
     * operators such as andFlags.
     */
    public final void setHighFlag() { setByte(VALUE_4, (byte)(getByte(VALUE_4) | 0x80)); }
    public final void setBit6() { setByte(VALUE_4, (byte)(getByte(VALUE_4) | 0x40)); }
    public static boolean isNegative(int a) { return a < VALUE_0; }
    public static boolean isBit6Set(int a) { return (a & (1 << VALUE_6)) != VALUE_0; }
    public static int unusedIndex(int a) { return VALUE_0; }
    /**
     * The mask (1 << 2) - 1 = 3 keeps bits 0-1, so 0x2D gives 1.
     */
    public static int extractLowBits(int a) { return (a >>> VALUE_0) & ((1 << VALUE_2) - 1); }
    /**
     * Adds bit 5 to the low-bits value, undoing setBit5 when its second argument was that low
     * value: 0x2D has bit 5 set and low bits 1, giving 2.
     */
    public static int extractModeBits(int a) { return (int)((a >>> VALUE_5_ALT) & ((1 << VALUE_1) - 1)) + extractLowBits(a); }
    /**
     * Adds back the bias of 5 that setSizeBits removed, so results run from 5 to 12: for 0x2D,
     * (0x2D >>> 2) & 7 = 3, giving 8.
     */
    public static int extractSizeBits(int a) { int a2 = VALUE_7; return VALUE_5_ALT + (int)((a >>> VALUE_2) & a2); }
    public static int defaultOffset(int a) { return VALUE_0; }
    public static int defaultBits(int a) { return VALUE_0; }
    /**
     * The byte is sign-extended, so with bit 7 set the int is negative (0x80 gives -128); the
     * extract methods mask only bits below 7 and are unaffected.
     */
    public static int readFlags(ByteFlags a) { return a.getByte(VALUE_4); }
    /**
     * Returns the byte as it was before the change; 127 wraps to -128 in the stored byte.
     */
    public byte postIncrement() { byte a = getByte(VALUE_4); setByte(VALUE_4, (byte)(a + (byte)1)); return a; }
    public byte preIncrement() { byte a = getByte(VALUE_4); return setByte(VALUE_4, (byte)(a + (byte)1)); }
    public byte postDecrement() { byte a = getByte(VALUE_4); setByte(VALUE_4, (byte)(a - (byte)1)); return a; }
    public byte preDecrement() { byte a = getByte(VALUE_4); return setByte(VALUE_4, (byte)(a - (byte)1)); }
    /**
     * A zero divisor throws ArithmeticException before anything is written; divFlags behaves the
     * same.
     */
    public byte modFlags(byte a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 % a))); }
    public byte orFlags(int a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 | (byte)a))); }
    /**
     * The byte is sign-extended to int before >>>, so for a negative byte ones are shifted in and
     * the 8-bit result matches >>: -128 >>> 1 gives 0x7FFFFFC0, stored as 0xC0 (-64).
     */
    public byte shiftRightFlags(int a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 >>> (byte)a))); }
    public byte shiftLeftFlags(int a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 << (byte)a))); }
    public byte shiftRightSignedFlags(int a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 >> (byte)a))); }
    public byte andFlags(int a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 & (byte)a))); }
    public byte mulFlags(byte a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 * a))); }
    public byte divFlags(byte a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 / a))); }
    public byte subFlags(byte a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 - a))); }
    public byte addFlags(byte a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 + a))); }
    public byte xorFlags(int a) { byte a2 = getByte(VALUE_4); return setByte(VALUE_4, (byte)((byte)(a2 ^ (byte)a))); }
}
