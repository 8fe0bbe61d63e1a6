/*
 * Reads and writes a native array record: a raw class address at offset 0, a size word at offset 4
 * and 4-byte slots from offset 8. The size word holds 8 + 4 × element count, as setCount writes it
 * and countOf reads it back. entryOf uses that same word as the distance to a further run of
 * slots. Slot contents and the class address are passed through BindingBase.resolve before being
 * wrapped as ObjectHeader, Descriptor or ClassInfo.
 */
package ist.microjvm.layout;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.PointerValue;
import ist.microjvm.binding.BindingBase;
import ist.microjvm.bitfield.ObjectHeader;
import com.fenreren.memory.table.Descriptor;

/**
 * Binder for a native array structure: a class reference at offset 0,
 * a 32-bit word at offset 4 and 4-byte elements from offset 8.
 */
public class ArrayObject extends Address {

    public ArrayObject(int p) {
        super(p);
    }

    public ArrayObject(char c) {
        super(c);
    }

    public ArrayObject(MemoryBuffer mem, char c) {
        super(mem, c);
    }

    public ArrayObject(MemoryBuffer mem, int p) {
        super(mem, p);
    }

    public static final boolean isValid = true;

    // fields body index offsets
    public static final int classRefOffset = 0;
    public static final int countOffset = 4;
    public static final int elementsOffset = 8;

    /**
     * getClassRef wraps the raw address from offset 0, and that wrapper is resolved before it is
     * returned.
     */
    public static ClassInfo classInfoOf(ArrayObject ao) {
        ClassInfo tmp = toClassInfo(ao.getClassRef());
        return toClassInfo(BindingBase.resolve(tmp));
    }

    public static ObjectHeader elementOf(ArrayObject ao, int index) {
        // Advances by 1 with a stride of 8 to clear the header, then by index with a stride of 4.
        // It reads that slot through asPointer and resolves it into an ObjectHeader.
        Pointer pEl = toAddress(toCursor(Pointer.advance(toCursor(toCursor(toAddress(toArrayObject(Pointer.advance(ao, 1, Math.max(8, 1)))))), index, Math.max(4, 1))).asPointer());
        return toData(BindingBase.resolve(pEl));
    }

    /**
     * Eight header bytes plus two 4-byte words per entry: nl = 3 gives 8 + 12 + 12 = 32.
     */
    public static int headerSizeFor(int nl) {
        return 8 + nl * 4 + nl * 4;
    }

    public static boolean setClassRefChecked(MemoryBuffer buf, int p, int toSet) {
        // The buffer-less ClassInfo only carries the address toSet into offset 0. The result is
        // always true.
        new ArrayObject(buf, p).setClassRef(new ClassInfo(toSet));
        return true;
    }

    public static void clearElementAt(MemoryBuffer buf, int base, int bigSlot) {
        int fieldOffset = elementOffset(base, bigSlot);
        buf.writeInt(fieldOffset, 0);
    }

    public static int elementOffset(int base, int cellOffset) {
        return base + 8 + cellOffset * 4;
    }

    /**
     * number and offset both count 4-byte words: base 100, number 2, offset 1 gives 100 + 8 + 8 +
     * 4 = 120.
     */
    public static int fieldOffset(int base, int number, int offset) {
        return base + 8 + number * 4 + offset * 4;
    }

    public static boolean setCount(MemoryBuffer buf, int base, int number) {
        // Stores a byte size, not the element count: number 5 writes 8 + 20 = 28, which countOf
        // turns back into 5.
        new ArrayObject(buf, base).setInt(4, 8 + number * 4);
        return true;
    }


    public static Descriptor entryOf(ArrayObject arr, int index) {
        // This word is the size written by setCount; zero means there is nothing to read, and the
        // method returns null.
        int nelts = arr.getInt(4);
        if (nelts == 0) {
            return null;
        } else {
            // Moves forward by that size with a stride of 1, then by index with a stride of 4.
            // With two elements (size 16), index 0 is therefore read 16 units past arr, then
            // resolved and wrapped as a Descriptor.
            Pointer ptr = toAddress(toCursor(Pointer.advance(toCursor(toCursor(toAddress(Pointer.advance(toAddress(arr), nelts, Math.max(0, 1))))), index, Math.max(4, 1))).asPointer());
            return toBlock(BindingBase.resolve(ptr));
        }
    }

    public static int countOf(ArrayObject ao) {
        // Zero is handled separately because (0 - 8) / 4 would otherwise give -2.
        if (ao.getInt(4) == 0) {
            return 0;
        }
        return (ao.getInt(4) - 8) / 4;
    }

    public ClassInfo getClassRef() {
        return new ClassInfo((MemoryBuffer) this.memory, getInt(0));
    }

    public ClassInfo setClassRef(ClassInfo o) {
        return new ClassInfo((MemoryBuffer) this.memory, setInt(0, o.getAddress()));
    }

    public ClassInfo getClassRefAt(int one) {
        // Moves the stored class address by one steps of stride 24 and writes the moved address
        // back to offset 0. getClassRefAtBack moves it the other way.
        return setClassRef(toClassInfo(Pointer.advanceInPlace(getClassRef(), one, Math.max(24, 1),false)));
    }

    public ClassInfo getClassRefAtBack(int one) {
        return setClassRef(toClassInfo(Pointer.retreatInPlace(getClassRef(), one, Math.max(24, 1),false)));
    }

    public int andCount(int count) {
        return setInt(4, getInt(4) & count);
    }

    public int xorCount(int count) {
        return setInt(4, getInt(4) ^ count);
    }

    public int orCount(int count) {
        return setInt(4, getInt(4) | count);
    }

    public int ushrCount(int count) {
        return setInt(4, getInt(4) >>> count);
    }

    public int shlCount(int count) {
        return setInt(4, getInt(4) << count);
    }

    public int shrCount(int count) {
        return setInt(4, getInt(4) >> count);
    }

    public int remCount(int divisor) {
        return setInt(4, getInt(4) % divisor);
    }

    /**
     * The count operations act on the raw size word. So addCount(4) on a word of 16 moves countOf
     * from 2 to 3, while incrementCount adds only 1 to the word.
     */
    public int addCount(int increment) {
        return setInt(4, getInt(4) + increment);
    }

    public int subCount(int decrement) {
        return setInt(4, getInt(4) - decrement);
    }

    public int mulCount(int multiplier) {
        return setInt(4, getInt(4) * multiplier);
    }

    /**
     * A zero divisor throws ArithmeticException before anything is written.
     */
    public int divCount(int divisor) {
        return setInt(4, getInt(4) / divisor);
    }

    public int getAndIncrementCount() {
        int temp = getInt(4);
        setInt(4, temp + 1);
        return temp;
    }

    public int incrementCount() {
        return setInt(4, getInt(4) + 1);
    }

    public int getAndDecrementCount() {
        int temp = getInt(4);
        setInt(4, temp - 1);
        return temp;
    }

    public int decrementCount() {
        return setInt(4, getInt(4) - 1);
    }
    /**
     * Each to* helper returns null for null input. Otherwise it rewraps the same buffer and offset
     * as the target type.
     */
    public static ClassInfo toClassInfo(Pointer src) {
        if (src == null) return null;
        return new ClassInfo((MemoryBuffer) src.memory, src.offset);
    }
    public static PointerValue toCursor(Pointer src) {
        if (src == null) return null;
        return new PointerValue((MemoryBuffer) src.memory, src.offset);
    }
    public static Pointer toAddress(Pointer src) {
        if (src == null) return null;
        return new Pointer((MemoryBuffer) src.memory, src.offset);
    }
    public static ArrayObject toArrayObject(Pointer src) {
        if (src == null) return null;
        return new ArrayObject((MemoryBuffer) src.memory, src.offset);
    }
    public static ObjectHeader toData(Pointer src) {
        if (src == null) return null;
        return new ObjectHeader((MemoryBuffer) src.memory, src.offset);
    }
    public static Descriptor toBlock(Pointer src) {
        if (src == null) return null;
        return new Descriptor((MemoryBuffer) src.memory, src.offset);
    }
}
