/*
 * Reads and writes a native class record: a kind byte at offset 13, an ArrayHeader address at
 * offset 16 and a TableRef address at offset 20. headerOf passes the header address through
 * BindingBase.resolve. constantsOf returns the stored TableRef exactly as read.
 */
package ist.microjvm.layout;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.binding.BindingBase;
import com.fenreren.memory.table.TableRef;

/**
 * Binder for a native structure with a byte field at offset 13, a header
 * pointer at offset 16 and a table reference at offset 20.
 */
public class ClassInfo extends Address {

    public ClassInfo(int p) {
        super(p);
    }

    public ClassInfo(char c) {
        super(c);
    }

    public ClassInfo(MemoryBuffer mem, char c) {
        super(mem, c);
    }

    public ClassInfo(MemoryBuffer mem, int p) {
        super(mem, p);
    }

    public static final boolean isValid = true;

    public static final int methodsOffset = 24;
    // header_offset = 16
    public static final int headerOffset = 16;
    // constants_offset = 20
    public static final int constantsOffset = 20;
    // kind_offset = 14
    public static final int kindOffset = 14;


    //------------------------------------------------------------------- PUBLIC ACCESSOR METHODS
    public static ArrayHeader headerOf(ClassInfo clsi) {
        return toHeader(BindingBase.resolve(clsi.getHeader()));
    }

    public static int defaultConstantsOffset() {
        // Same value as constantsOffset.
        return 20;
    }

    public static TableRef constantsOf(ClassInfo clsi) {
        return clsi.getConstants();
    }

    public static int kindOf(ClassInfo clsi) {
        // Masking with 255 makes the byte unsigned, so a stored 0xF0 reads as 240, not -16.
        return (int)clsi.getByte(13) & 255;
    }

    public static boolean setKindChecked(MemoryBuffer buf, int p, int toSet) {
        ClassInfo ci = new ClassInfo(buf, p);
        // The byte is stored before the range check, so an out-of-range value is still written in
        // truncated form. For example, 300 stores 44 and returns false, and -1 stores 255 and
        // returns false.
        ci.setByte(13, (byte)toSet);
        return toSet==(((int)(byte)toSet) & 255);
    }

    public TableRef getConstants() {
        return new TableRef((MemoryBuffer) this.memory, getInt(20));
    }

    public TableRef setConstants(TableRef r) {
        return new TableRef((MemoryBuffer) this.memory, setInt(20, r.getAddress()));
    }

    public ArrayHeader getHeader() {
        return new ArrayHeader((MemoryBuffer) this.memory, getInt(16));
    }

    public ArrayHeader setHeader(ArrayHeader h) {
        return new ArrayHeader((MemoryBuffer) this.memory, setInt(16, h.getAddress()));
    }
    public static ArrayHeader toHeader(Pointer src) {
        if (src == null) return null;
        return new ArrayHeader((MemoryBuffer) src.memory, src.offset);
    }
}
