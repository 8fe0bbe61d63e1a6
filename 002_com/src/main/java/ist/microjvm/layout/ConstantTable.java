/*
 * Views a table of 16-bit units in a MemoryBuffer: a count at offset 0, then count entries of two
 * units each, then slots of one unit each. getEntry joins an entry's two halves into a 32-bit
 * value and decodes it through BindingBase into a Handle. getSlot uses getLength to find where the
 * slots begin past the entries.
 */
package ist.microjvm.layout;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.CharValue;
import LANVETO.types.Void;
import ist.microjvm.binding.BindingBase;
import com.fenreren.exec.frame.Handle;

public class ConstantTable extends Address {

    public static final int COUNT_OFFSET = 0;

    public ConstantTable(char offset) {
        super(offset);
    }

    public ConstantTable(int offset) {
        super(offset);
    }

    public ConstantTable(MemoryBuffer memory, char offset) {
        super(memory, offset);
    }

    public ConstantTable(MemoryBuffer memory, int offset) {
        super(memory, offset);
    }

    public final char getLength() {
        return toShort16(toPointer(this)).getChar(0);
    }

    /**
     * Reads an entry stored as two 16-bit halves after the count and decodes it.
     */
    public final Handle getEntry(int idx) {
        // This steps 2 * idx two-byte units from the base, then one more to skip the count, so
        // entry 0 starts at unit 1 and entry 3 at unit 7.
        CharValue entry = toShort16(toShort16(Pointer.element(
                toShort16(Pointer.element(toShort16(toPointer(this)), 2 * idx, Math.max(2, 1))), 1,
                Math.max(2, 1))));
        // lo is the first unit and hi the next. Both are chars, so they stay unsigned and no sign
        // bits spill into the upper half when they are combined.
        char lo = entry.getChar(0);
        char hi = toShort16(Pointer.element(entry, 1, Math.max(2, 1))).getChar(0);
        // For example, hi 0x0001 and lo 0x0002 combine to 0x00010002, which is then treated as a
        // pointer.
        Pointer p = toPointer(new Void(hi << 16 | lo));
        return toHandle(BindingBase.decode(p));
    }

    /**
     * Gets the slot value for this constant table.
     * 
     * @param idx the slot index
     * @return the slot value
     */
    public final char getSlot(int idx) {
        char length = getLength();
        // This skips the count and the 2 * length entry units: with length 3, slot 0 is unit 7 and
        // slot 2 is unit 9. The count is read again on every call.
        return toShort16(Pointer.element(toShort16(Pointer.element(
                toShort16(Pointer.element(toShort16(toPointer(this)), 2 * length, Math.max(2, 1))), idx,
                Math.max(2, 1))), 1, Math.max(2, 1))).getChar(0);
    }

    public static CharValue toShort16(Pointer p) {
        return p == null ? null : new CharValue((MemoryBuffer) p.memory, p.offset);
    }

    public static Pointer toPointer(Pointer p) {
        return p == null ? null : new Pointer((MemoryBuffer) p.memory, p.offset);
    }

    public static Handle toHandle(Pointer p) {
        return p == null ? null : new Handle((MemoryBuffer) p.memory, p.offset);
    }
}
