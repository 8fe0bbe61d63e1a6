package ist.microjvm.layout;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.PointerValue;
import ist.microjvm.binding.BindingBase;

/**
 * A run of 32-bit encoded references starting at offset 0. This view stores no length.
 */
public class ReferenceArray extends Address {

    /**
     * Offset of elements in memory.
     */
    public static final int ELEMENTS_OFFSET = 0;

    public ReferenceArray(char offset) {
        super(offset);
    }

    public ReferenceArray(int offset) {
        super(offset);
    }

    /**
     * Initializes this view into memory.
     * 
     * @param memory a memory buffer
     * @param offset an offset in the memory <code>memory</code> of the array
     */
    public ReferenceArray(MemoryBuffer memory, char offset){
        super(memory, offset);
    }
    
    /**
     * Initializes this view into memory.
     * 
     * @param memory a memory buffer
     * @param offset an offset in the memory <code>memory</code> of the array
     */
    public ReferenceArray(MemoryBuffer memory, int offset){
        super(memory, offset);
    }
    
    public final ObjectHeader getReferenceAt(int index){ 
        // Element index is read at offset + 4*index, so index 3 reads offset+12. The caller keeps
        // index inside the array; nothing here checks it.
        Pointer p2 = toPointer(toInteger32(Pointer.element(toInteger32(toPointer(this)), index, Math.max(4, 1))).asPointer());
        // The stored word is decoded through BindingBase before it is viewed as a header.
        return toObjectHeader(BindingBase.decode(p2));
    }

    public static Pointer toPointer(Pointer p) {
        return p == null ? null : new Pointer((MemoryBuffer) p.memory, p.offset);
    }

    public static PointerValue toInteger32(Pointer p) {
        return p == null ? null : new PointerValue((MemoryBuffer) p.memory, p.offset);
    }

    public static ObjectHeader toObjectHeader(Pointer p) {
        return p == null ? null : new ObjectHeader((MemoryBuffer) p.memory, p.offset);
    }
}
