/*
 * Reads and writes a record of four ints that hold offsets into the same memory buffer: the one at
 * offset 0 locates a MethodInfo and those at 4, 8 and 12 locate Operand views. Getters build a
 * fresh view at the stored offset on every call and setters store the given view's offset, so two
 * calls to one getter yield distinct objects over the same memory. The read methods pass a slot
 * through BindingBase.encode and rewrap the pointer it returns, while the setAt methods store a
 * pointer built n units past Align.zeroAddress().
 */
package ist.microjvm.bitfield;

import LANVETO.core.Address;
import LANVETO.core.Align;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import com.fenreren.memory.base.Base;
import ist.microjvm.binding.BindingBase;
import ist.microjvm.layout.MethodInfo;
import ist.microjvm.opcodes.Operand;

public class RecordView extends Address {
    public RecordView(char v) { super(v); }
    public RecordView(int v) { super(v); }
    public RecordView(MemoryBuffer m, char v) { super(m, v); }
    public RecordView(MemoryBuffer m, int v) { super(m, v); }
    public static final int OFFSET_0 = 0;
    public static final int OFFSET_4 = 4;
    public static final int OFFSET_8 = 8;
    public static final int OFFSET_12 = 12;
    public static final int OFFSET_16 = 16;

    /**
     * A null pointer from encode yields null, since wrapRef passes null through.
     */
    public final Operand readSlot4(Base base) {
        return wrapRef(BindingBase.encode(getSlot4()));
    }
    public final Operand readSlot8(Base base) {
        return wrapRef(BindingBase.encode(getSlot8()));
    }
    public final Operand readSlot12(Base base) {
        return wrapRef(BindingBase.encode(getSlot12()));
    }
    public final MethodInfo readHeader() {
        return wrapHeader(BindingBase.encode(getHeader()));
    }

    /**
     * The stride max(1, 1) is 1, so the stored slot lies n units past the zero address; the result
     * is true for every n.
     */
    public final boolean setSlot4At(int n) {
        setSlot4(wrapRef((Pointer.advance(wrapRef(Align.zeroAddress()), n, Math.max(1, 1)))));
        return true;
    }
    public final boolean setSlot8At(int n) {
        setSlot8(wrapRef((Pointer.advance(wrapRef(Align.zeroAddress()), n, Math.max(1, 1)))));
        return true;
    }
    public final boolean setSlot12At(int n) {
        setSlot12(wrapRef((Pointer.advance(wrapRef(Align.zeroAddress()), n, Math.max(1, 1)))));
        return true;
    }
    public Operand getSlot12() {
        return new Operand((MemoryBuffer) memory, getInt(OFFSET_12));
    }
    /**
     * A null argument throws NullPointerException at getOffset before anything is stored.
     */
    public Operand setSlot12(Operand other) {
        return new Operand((MemoryBuffer) memory, setInt(OFFSET_12, other.getOffset()));
    }
    public Operand getSlot8() {
        return new Operand((MemoryBuffer) memory, getInt(OFFSET_8));
    }
    public Operand setSlot8(Operand other) {
        return new Operand((MemoryBuffer) memory, setInt(OFFSET_8, other.getOffset()));
    }
    public Operand getSlot4() {
        return new Operand((MemoryBuffer) memory, getInt(OFFSET_4));
    }
    public Operand setSlot4(Operand other) {
        return new Operand((MemoryBuffer) memory, setInt(OFFSET_4, other.getOffset()));
    }
    public MethodInfo getHeader() {
        return new MethodInfo((MemoryBuffer) memory, getInt(OFFSET_0));
    }
    public MethodInfo setHeader(MethodInfo other) {
        return new MethodInfo((MemoryBuffer) memory, setInt(OFFSET_0, other.getOffset()));
    }
    public static Operand wrapRef(Pointer ref) {
        return ref == null ? null : new Operand((MemoryBuffer) ref.memory, ref.offset);
    }
    public static MethodInfo wrapHeader(Pointer ref) {
        return ref == null ? null : new MethodInfo((MemoryBuffer) ref.memory, ref.offset);
    }
}
