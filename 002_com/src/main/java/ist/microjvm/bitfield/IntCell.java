/*
 * Treats the int at offset 0 of an Address view as a counter that each method reads, changes with
 * one operator and writes back, with Java's 32-bit wraparound. getAndIncrement and getAndDecrement
 * return the value read before the write; all the others return what setInt returns. The read and
 * the write are two separate calls, so nothing shown makes an update atomic.
 */
package ist.microjvm.bitfield;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class IntCell extends Address {
    public IntCell(char v) { super(v); }
    public IntCell(int v) { super(v); }
    public IntCell(MemoryBuffer m, char v) { super(m, v); }
    public IntCell(MemoryBuffer m, int v) { super(m, v); }
    public static final int INDEX_FIRST = 0;
    public static final int OFFSET_4 = 4;
    public int add(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 + a))); }
    public int subtract(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 - a))); }
    public int incrementAndGet() { int a = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a + 1))); }
    /**
     * Returns the old value; Integer.MIN_VALUE wraps to Integer.MAX_VALUE in the stored int.
     */
    public int getAndDecrement() { int a = getInt(INDEX_FIRST); setInt(INDEX_FIRST, (int)((int)(a - 1))); return a; }
    public int getAndIncrement() { int a = getInt(INDEX_FIRST); setInt(INDEX_FIRST, (int)((int)(a + 1))); return a; }
    public int decrementAndGet() { int a = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a - 1))); }
    public int multiply(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 * a))); }
    /**
     * A zero divisor throws ArithmeticException before the write, and Integer.MIN_VALUE / -1
     * stores Integer.MIN_VALUE.
     */
    public int divide(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 / a))); }
    public int remainder(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 % a))); }
    /**
     * Java uses only the low five bits of the count, so shiftLeft(33) shifts by 1.
     */
    public int shiftLeft(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 << a))); }
    public int shiftRight(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 >> a))); }
    public int unsignedShiftRight(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 >>> a))); }
    public int bitOr(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 | a))); }
    public int bitXor(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 ^ a))); }
    public int bitAnd(int a) { int a2 = getInt(INDEX_FIRST); return setInt(INDEX_FIRST, (int)((int)(a2 & a))); }
}
