/*
 * Gives an Address view that can be reread as a ShortRecord over the same memory and offset:
 * asShortRecord copies this view into a plain Pointer and wraps that copy, and both static helpers
 * return null for a null pointer.
 */
package ist.microjvm.bitfield;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;

public class Segment extends Address {
    public Segment(char v) { super(v); }
    public Segment(int v) { super(v); }
    public Segment(MemoryBuffer m, char v) { super(m, v); }
    public Segment(MemoryBuffer m, int v) { super(m, v); }
    public static final int NULL_SLOT = 0;
    public static final int OFFSET_4 = 4;

    public final ShortRecord asShortRecord() {
        Pointer ref = this;
        return toShortRecord(copyRef(ref));
    }
    public static ShortRecord toShortRecord(Pointer ref) {
        return ref == null ? null : new ShortRecord((MemoryBuffer) ref.memory, ref.offset);
    }
    public static Pointer copyRef(Pointer ref) {
        return ref == null ? null : new Pointer((MemoryBuffer) ref.memory, ref.offset);
    }
}
