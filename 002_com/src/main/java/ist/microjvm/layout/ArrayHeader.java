/*
 * Reads and writes a native array header laid out as a 32-bit count at offset 0, followed by
 * 4-byte element slots from offset 4. The static offset helpers place slot index i at base + 4 + 4
 * × i. classAt follows one slot through BindingBase.resolve to a ClassInfo, and the instance
 * methods rewrite the count in place. The to* helpers rewrap a pointer's buffer and offset as
 * another binder type.
 */
package ist.microjvm.layout;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.PointerValue;
import ist.microjvm.binding.BindingBase;

/**
 * Binder for a native array header: a count at offset 0 followed by
 * 4-byte elements from offset 4.
 */
public class ArrayHeader extends Address {

	public ArrayHeader(int p) {
        super(p);
    }

    public ArrayHeader(char c) {
        super(c);
    }

    public ArrayHeader(MemoryBuffer mem, char c) {
        super(mem, c);
    }

    public ArrayHeader(MemoryBuffer mem, int p) {
        super(mem, p);
    }

    // fields body index offsets
    public static final int countOffset = 0;
    public static final int elementsOffset = 4;

    public static ClassInfo classAt(ArrayHeader ah, int index) {
         // Advances past the count by 1 with a stride of 4, then by index with a stride of 4. It
         // turns that slot into a pointer with asPointer, passes it through BindingBase.resolve
         // and wraps the result as a ClassInfo.
         Pointer p1 = toCursor(Pointer.advance(toCursor(toCursor(toAddress(toArrayHeader(Pointer.advance(ah, 1, Math.max(4, 1)))))), index, Math.max(4, 1))).asPointer();
		 Pointer p2 = toAddress(p1);
		 Pointer p3 = BindingBase.resolve(p2);
		 return toClassInfo(p3);
    }

    public static int countOf(ArrayHeader ar) {
        return ar.getInt(0);
    }

    /**
     * Relative offset of slot number count: a count of 3 gives 4 + 12 = 16.
     */
    public static int offsetOf(int count) {
        return 4 + 4*count;
    }

    /**
     * The count is written without any range check, and the result is always true.
     */
    public static boolean setCount(MemoryBuffer buffer, int p, int count) {
        toArrayHeader(new ArrayHeader(buffer, p)).setInt(0, count);
        return true;
    }

    /**
     * Here count is a slot index, not the array length: with p = 100 and index 2, the word at 112
     * is zeroed.
     */
    public static void clearElement(MemoryBuffer buffer, int p, int count) {
        buffer.writeInt(p + 4 + 4*count, 0);
    }

    public static int elementOffsetAt(int p, int count) {
        return p + 4 + count * 4;
    }


    public int andCount(int count) {
        return setInt(0, getInt(0) & count);
    }

    public int xorCount(int count) {
        return setInt(0, getInt(0) ^ count);
    }

    public int orCount(int count) {
        return setInt(0, getInt(0) | count);
    }

    public int ushrCount(int count) {
        return setInt(0, getInt(0) >>> count);
    }

    /**
     * Java uses only the low five bits of an int shift distance, so shlCount(33) shifts by 1; the
     * same holds for the other shift methods.
     */
    public int shlCount(int count) {
        return setInt(0, getInt(0) << count);
    }

    public int shrCount(int count) {
        return setInt(0, getInt(0) >> count);
    }

    public int remCount(int divisor) {
        return setInt(0, getInt(0) % divisor);
    }

    public int addCount(int increment) {
        return setInt(0, getInt(0) + increment);
    }

    public int subCount(int decrement) {
        return setInt(0, getInt(0) - decrement);
    }

    public int mulCount(int multiplier) {
        return setInt(0, getInt(0) * multiplier);
    }

    /**
     * A divisor of zero throws ArithmeticException during the division, before setInt runs;
     * remCount behaves the same way.
     */
    public int divCount(int divisor) {
        return setInt(0, getInt(0) / divisor);
    }

    /**
     * Returns the count as it was before the write. The read and the write are two separate
     * accesses.
     */
    public int getAndIncrementCount() {
        int temp = getInt(0);
        setInt(0, temp + 1);
        return temp;
    }

    public int incrementCount() {
        return setInt(0, getInt(0) + 1);
    }

    public int getAndDecrementCount() {
        int temp = getInt(0);
        setInt(0, temp - 1);
        return temp;
    }

    public int decrementCount() {
        return setInt(0, getInt(0) - 1);
    }
    /**
     * Each to* helper returns null for null input. Otherwise it keeps the source buffer and
     * offset, casting memory to MemoryBuffer.
     */
    public static PointerValue toCursor(Pointer src) {
        if (src == null) return null;
        return new PointerValue((MemoryBuffer) src.memory, src.offset);
    }
    public static Pointer toAddress(Pointer src) {
        if (src == null) return null;
        return new Pointer((MemoryBuffer) src.memory, src.offset);
    }
    public static ArrayHeader toArrayHeader(Pointer src) {
        if (src == null) return null;
        return new ArrayHeader((MemoryBuffer) src.memory, src.offset);
    }
    public static ClassInfo toClassInfo(Pointer src) {
        if (src == null) return null;
        return new ClassInfo((MemoryBuffer) src.memory, src.offset);
    }
}
