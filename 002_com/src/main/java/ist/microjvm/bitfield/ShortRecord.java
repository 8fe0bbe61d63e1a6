/*
 * Accesses a record of 20 bytes or more: a 16-bit word at offset 0 whose bits 2-12 give a length
 * and whose other bits act as flags, a 16-bit index at offset 2, and ints at 4, 8, 12 and 16
 * holding offsets of an Operand, a Base and two Frame views. Word methods read a short, apply one
 * operator in int arithmetic and store the low 16 bits back. Navigation methods build new views
 * from this record's position, while the cursor methods move a stored offset and write it back in
 * place. Four-byte slots are reached backwards from the record start by slotSegment and forwards
 * by shortAt.
 */
package ist.microjvm.bitfield;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import com.fenreren.exec.frame.Frame;
import com.fenreren.memory.base.Base;
import ist.microjvm.opcodes.Operand;

public class ShortRecord extends Address {
    public ShortRecord(char v) { super(v); }
    public ShortRecord(int v) { super(v); }
    public ShortRecord(MemoryBuffer m, char v) { super(m, v); }
    public ShortRecord(MemoryBuffer m, int v) { super(m, v); }
    public static final int ZERO_WORD = 0;
    public static final int BIT_15 = 0x8000;
    public static final int BIT_14 = 0x4000;
    public static final int BIT_13 = 0x2000;
    public static final int BIT_0 = 1;
    public static final int BIT_1 = 2;
    public static final int MASK_13 = 0x2000;
    public static final int MASK_13_14 = 0x6000;
    /**
     * MASK_MID (bits 2-12) and MASK_OTHER (bits 0-1 and 13-15) are disjoint and together cover all
     * 16 bits; SIGN_BIT equals (short) 0x8000.
     */
    public static final int MASK_MID = 0x1ffc;
    public static final int MASK_OTHER = 0xe003;
    public static final int SIGN_BIT = -32768;
    public static final int ZERO_B = 0;
    public static final int ZERO_GB = 0;
    public static final int OFFSET_2 = 2;
    public static final int OFFSET_4 = 4;
    public static final int OFFSET_8 = 8;
    public static final int OFFSET_16 = 16;
    public static final int OFFSET_0 = 0;
    public static final int OFFSET_2_ALT = 2;
    public static final int OFFSET_4_ALT = 4;
    public static final int OFFSET_8_ALT = 8;
    public static final int OFFSET_12 = 12;
    public static final int OFFSET_16_ALT = 16;
    public static final int OFFSET_20 = 20;
    public static int headerSize() { return 5; }
    public Frame getRef16() { return new Frame((MemoryBuffer) memory, getInt(OFFSET_16)); }
    public Frame setRef16(Frame a) { return new Frame((MemoryBuffer) memory, setInt(OFFSET_16, a.getOffset())); }
    public Frame getRef12() { return new Frame((MemoryBuffer) memory, getInt(OFFSET_12)); }
    public Frame setRef12(Frame a) { return new Frame((MemoryBuffer) memory, setInt(OFFSET_12, a.getOffset())); }
    public Base getRef8() { return new Base((MemoryBuffer) memory, getInt(OFFSET_8)); }
    public Base setRef8(Base a) { return new Base((MemoryBuffer) memory, setInt(OFFSET_8, a.getOffset())); }
    public Operand setRef4(Operand a) { return new Operand((MemoryBuffer) memory, setInt(OFFSET_4, a.getOffset())); }
    public short andWord0(int a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 & a)); }
    public short remWord0(short a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 % a)); }
    /**
     * Overflow wraps in the stored short: 32767 + 1 stores -32768.
     */
    public short addWord0(short a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 + a)); }
    public short mulWord0(short a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 * a)); }
    public short xorWord0(int a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 ^ a)); }
    public short orWord0(int a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 | a)); }
    public short subWord0(short a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 - a)); }
    /**
     * The short is sign-extended before >>>, so negative words shift like >>: -32768 >>> 1 is
     * 0x7FFFC000 as an int, stored as 0xC000 (-16384); ushrWord2 behaves the same.
     */
    public short ushrWord0(int a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 >>> a)); }

    /**
     * Returns the word before the change, whereas the pre forms return setShort's result.
     */
    public short postIncWord0() { short a = getShort(OFFSET_0); setShort(OFFSET_0, (short)(a + (short)1)); return a; }
    public short preIncWord0() { short a = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a + (short)1)); }
    public short postDecWord0() { short a = getShort(OFFSET_0); setShort(OFFSET_0, (short)(a - (short)1)); return a; }
    public short preDecWord0() { short a = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a - (short)1)); }
    /**
     * A zero divisor throws ArithmeticException before the write, as in remWord0 and the offset-2
     * division and remainder.
     */
    public short divWord0(short a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 / a)); }
    /**
     * The offset-2 methods mirror the offset-0 ones on the index word that fetchWord reads.
     */
    public short andWord2(int a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 & a)); }
    public short xorWord2(int a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 ^ a)); }
    public short orWord2(int a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 | a)); }
    public short ushrWord2(int a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 >>> a)); }
    public short shlWord0(int a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 << a)); }
    public short sarWord0(int a) { short a2 = getShort(OFFSET_0); return setShort(OFFSET_0, (short)(a2 >> a)); }
    public short sarWord2(int a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 >> a)); }
    public short shlWord2(int a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 << a)); }
    public short remWord2(short a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 % a)); }
    public short addWord2(short a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 + a)); }
    public short mulWord2(short a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 * a)); }
    public short subWord2(short a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 - a)); }
    public short divWord2(short a) { short a2 = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a2 / a)); }
    public short preDecWord2() { short a = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a - (short)1)); }
    public short postIncWord2() { short a = getShort(OFFSET_2); setShort(OFFSET_2, (short)(a + (short)1)); return a; }
    public short postDecWord2() { short a = getShort(OFFSET_2); setShort(OFFSET_2, (short)(a - (short)1)); return a; }
    public short preIncWord2() { short a = getShort(OFFSET_2); return setShort(OFFSET_2, (short)(a + (short)1)); }
    /**
     * True when any bit outside the length bits 2-12 is set: 0x2004 gives true through bit 13,
     * while 0x0010 gives false.
     */
    public static boolean hasReservedBits(int a) { return (a & MASK_OTHER) != ZERO_GB; }
    public static Operand extractRef(ShortRecord a) { return a.getRef4(); }

    // Advances by the length held in the middle bits of the first word.
    public final ShortRecord nextRecord() {
        Pointer ref = this;
        // The mask keeps bits 2-12 of the sign-extended word, so the step is a non-negative
        // multiple of 4 up to 8188: the word 0x2015 gives 0x14, so the next record starts 20 units
        // on.
        int a = getShort(OFFSET_0) & MASK_MID;
        // The stride is max(0, 1) = 1, and the advance starts from a fresh copy of this record's
        // pointer.
        return wrapRecord((copyRefOf((Pointer.advance(copyRefOf(ref), a, Math.max(OFFSET_0, 1))))));
    }
    public final Segment getNextSegment() {
        Pointer ref = this;
        int n = 1;
        // One step of size max(20, 1) = 20 lands just past the int at offset 16, where the
        // following segment begins.
        return wrapRecord((Pointer.advance(ref, n, Math.max(OFFSET_20, 1)))).segment();
    }
    public final Segment segment() {
        Pointer ref = this;
        return wrapSegment(copyRefOf(ref));
    }
    /**
     * Steps slot units of size 4 forward from this record's offset and rereads there as a
     * ShortRecord, so slot 3 lands 12 units on.
     */
    public final ShortRecord shortAt(int slot) {
        Pointer ref = segment();
        return wrapSegment((Pointer.advance(ref, slot, Math.max(OFFSET_4, 1)))).asShortRecord();
    }
    // Slots lie before the segment start, counted backwards.
    public final Segment slotSegment(int slot) {
        // Retreats slot + 1 steps of size 4, so slot 0 is the four units just before this record
        // and slot 2 starts 12 units before it; getSlotAt and setSlotAt read and write the int
        // there.
        return wrapSegment((Pointer.retreat(segment(), slot + 1, Math.max(OFFSET_4, 1))));
    }
    public final int getSlotAt(int slot) {
        return slotSegment(slot).getInt(ZERO_B);
    }
    public final void setSlotAt(int slot, int val) {
        slotSegment(slot).setInt(ZERO_B, val);
    }
    /**
     * The index word at offset 2 gives the step count from the pool's position with stride 1;
     * getShort sign-extends, so a stored 0xFFFF steps back by one.
     */
    public final WordRef fetchWord(WordRef pool) {
        int idx = getShort(OFFSET_2);
        Pointer ref = pool; int n = idx;
        return wrapWordRef((copyRefOf((Pointer.advance(copyRefOf(ref), n, Math.max(0, 1))))));
    }
    public Operand getRef4() { return new Operand((MemoryBuffer) memory, getInt(OFFSET_4)); }

    /**
     * Each wrap helper returns null for null and otherwise a new view over the same memory and
     * offset.
     */
    public static ShortRecord wrapRecord(Pointer ref) {
        return ref == null ? null : new ShortRecord((MemoryBuffer) ref.memory, ref.offset);
    }
    public static WordRef wrapWordRef(Pointer ref) {
        return ref == null ? null : new WordRef((MemoryBuffer) ref.memory, ref.offset);
    }
    public static Pointer copyRefOf(Pointer ref) {
        return ref == null ? null : new Pointer((MemoryBuffer) ref.memory, ref.offset);
    }
    public static Segment wrapSegment(Pointer ref) {
        return ref == null ? null : new Segment((MemoryBuffer) ref.memory, ref.offset);
    }
    public static Operand wrapRef(Pointer ref) {
        return ref == null ? null : new Operand((MemoryBuffer) ref.memory, ref.offset);
    }
    public static Base wrapSlot(Pointer ref) {
        return ref == null ? null : new Base((MemoryBuffer) ref.memory, ref.offset);
    }
    public static Frame wrapLink(Pointer ref) {
        return ref == null ? null : new Frame((MemoryBuffer) ref.memory, ref.offset);
    }

    /**
     * Moves the offset stored at 4 by i steps of size 1 and stores the moved offset back, so
     * repeated calls walk a cursor; prevElementRef moves it back the same way.
     */
    public Operand elementRef(int i) {
        int n = i;
        return setRef4((wrapRef((Pointer.advanceInPlace(getRef4(), n, Math.max(1, 1), false)))));
    }
    public Operand prevElementRef(int i) {
        int n = i;
        return setRef4((wrapRef((Pointer.retreatInPlace(getRef4(), n, Math.max(1, 1), false)))));
    }
    /**
     * Same cursor walk for the Base offset at 8, with stride max(0, 1) = 1.
     */
    public Base elementSlot(int i) {
        int n = i;
        return setRef8((wrapSlot((Pointer.advanceInPlace(getRef8(), n, Math.max(0, 1), false)))));
    }
    public Base prevElementSlot(int i) {
        int n = i;
        return setRef8((wrapSlot((Pointer.retreatInPlace(getRef8(), n, Math.max(0, 1), false)))));
    }
    /**
     * Moves the Frame offset at 12 by i steps of size 68, so nextLink(2) moves it 136 further;
     * prevLink moves it back.
     */
    public Frame nextLink(int i) {
        int n = i;
        return setRef12((wrapLink((Pointer.advanceInPlace(getRef12(), n, Math.max(68, 1), false)))));
    }
    public Frame prevLink(int i) {
        int n = i;
        return setRef12((wrapLink((Pointer.retreatInPlace(getRef12(), n, Math.max(68, 1), false)))));
    }
    /**
     * Same walk for the Frame offset at 16, with nextTag and prevTag also using the stride of 68.
     */
    public Frame nextTag(int i) {
        int n = i;
        return setRef16((wrapLink((Pointer.advanceInPlace(getRef16(), n, Math.max(68, 1), false)))));
    }
    public Frame prevTag(int i) {
        int n = i;
        return setRef16((wrapLink((Pointer.retreatInPlace(getRef16(), n, Math.max(68, 1), false)))));
    }
}
