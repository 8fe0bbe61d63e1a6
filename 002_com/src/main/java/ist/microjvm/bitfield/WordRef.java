/*
 * Adds nothing to FieldArray but its constructors, giving ShortRecord.fetchWord a typed view to
 * return at the computed pool position.
 */
package ist.microjvm.bitfield;

import ist.microjvm.heap.FieldArray;
import LANVETO.core.MemoryBuffer;

public class WordRef extends FieldArray {
    public WordRef(char v) { super(v); }
    public WordRef(int v) { super(v); }
    public WordRef(MemoryBuffer m, char v) { super(m, v); }
    public WordRef(MemoryBuffer m, int v) { super(m, v); }
    public static final int OFFSET_4 = 4;
}
