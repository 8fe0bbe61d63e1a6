package ist.microjvm.layout;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.binding.BindingBase;
import ist.microjvm.refs.RefObject;

/**
 * Layout of an object header in memory: the class reference, a flags byte and a
 * second byte that follows the flags.
 */
public class ObjectHeader extends MemoryView {

    /**
     * Single-bit masks for the byte at FLAGS_OFFSET. Each is a distinct power of two, so they
     * combine with | and test with &.
     */
    public final static byte FLAG_1 = 0x01;
    public final static byte FLAG_2 = 0x02;
    public final static byte FLAG_4 = 0x04;
    public final static byte FLAG_8 = 0x08;
    public final static byte FLAG_16 = 0x10;
    public final static byte FLAG_32 = 0x20;
    public final static byte FLAG_64 = 0x40;
    public final static int BYTE_MASK = 0xff;

    /**
     * The offset of the class reference in the header.
     */
    public static final int CLASS_OFFSET = 8;

    /**
     * The offset of the flags field in the header.
     */
    public static final int FLAGS_OFFSET = 12;
    /**
     * The second byte sits directly after the flags byte, and offset 14 follows it. The class
     * reference at 8..11 ends where the flags begin.
     */
    public static final int FLAGS2_OFFSET = 13;
    public static final int KIND_OFFSET = 14;

    public ObjectHeader(char offset) {
        super(offset);
    }

    public ObjectHeader(int offset) {
        super(offset);
    }

    public ObjectHeader(MemoryBuffer memory, char offset) {
        super(memory, offset);
    }

    /**
     * Initializes this view into memory.
     * 
     * @param memory a memory buffer
     * @param offset an offset in the memory <code>memory</code> of the header
     */
    public ObjectHeader(MemoryBuffer memory, int offset) {
        super(memory, offset);
    }

    public static int getByteMask() {
        return 255;
    }

    /**
     * Returned as read, without BYTE_MASK applied.
     */
    public static int getFlags(ObjectHeader header) {
        return header.getByte(FLAGS_OFFSET);
    }

    public final boolean hasFlag1() {
        return (getByte(FLAGS_OFFSET) & 1) != 0;
    }

    public final boolean hasFlag2() {
        return (getByte(FLAGS_OFFSET) & 2) != 0;
    }

    /**
     * True only when none of 0x01, 0x02 and 0x04 is set: flags 0x08 gives true, 0x05 gives false.
     */
    public final boolean hasNoLowFlags() {
        return (getByte(FLAGS_OFFSET) & 7) == 0;
    }

    public static boolean hasFlag32(ObjectHeader header) {
        return (header.getByte(FLAGS_OFFSET) & 0x20) != 0;
    }

    public static void setFlagsAt(MemoryBuffer memory, int offset, int flags) {
        // Only the low 8 bits of flags are stored, so 0x1A3 is written as 0xA3.
        new ObjectHeader(memory, offset).setByte(FLAGS_OFFSET, (byte) flags);
    }

    /**
     * Rounds up to a multiple of 16: 0 stays 0, 17 becomes 32 and 32 stays 32. Inputs within 15 of
     * Integer.MAX_VALUE wrap to a negative result.
     */
    public static int alignTo16(int n) {
        return (n + 15) & ~0xf;
    }

    public static int getAlignment() {
        return 16;
    }

    public static RefObject getReference(ObjectHeader header) {
        // The stored class word is decoded through BindingBase; the raw value at CLASS_OFFSET is
        // never returned here.
        RefObject tmp = toRef(header.getClassRef());
        return toRef(BindingBase.decode(tmp));
    }

    public static boolean setClassRefAt(MemoryBuffer memory, int offset, int classRefOffset) {
        // Stores the raw offset as given, with no encoding, and returns true in every case.
        new ObjectHeader(memory, offset).setReference(new RefObject(classRefOffset));
        return true;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Equals CLASS_OFFSET. With a 4-byte reference the class word covers bytes 8..11.
     */
    public static int getClassOffset() {
        return 8;
    }

    public static int getReferenceSize() {
        return 4;
    }

    public static boolean hasFlag64(ObjectHeader header) {
        return (header.getByte(FLAGS_OFFSET) & 0x40) != 0;
    }

    /**
     * Returns the reference to the objects' class.
     * @return the reference to the object's class
     */
    public RefObject getClassRef() {
        // The 32-bit word at CLASS_OFFSET is taken as an offset into this same memory buffer.
        return new RefObject((MemoryBuffer) memory, getInt(CLASS_OFFSET));
    }
    
    public RefObject setReference(RefObject objectRef) {
        return new RefObject((MemoryBuffer) memory, setInt(CLASS_OFFSET, objectRef.getOffset()));
    }

    public static RefObject toRef(Pointer p) {
        return p == null ? null : new RefObject((MemoryBuffer) p.memory, p.offset);
    }
}
