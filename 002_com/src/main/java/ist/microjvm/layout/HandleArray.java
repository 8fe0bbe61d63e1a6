package ist.microjvm.layout;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.PointerValue;
import ist.microjvm.binding.BindingBase;
import com.fenreren.exec.frame.Handle;

/**
 * A run of 32-bit encoded handle words from offset 0. This view stores no length.
 */
public class HandleArray extends Address {

    /**
     * Offset of elements in memory.
     */
    public static final int ELEMENTS_OFFSET = 0;

    public HandleArray(char offset) {
        super(offset);
    }

    public HandleArray(int offset) {
        super(offset);
    }

    /**
     * Initializes this view into memory.
     * 
     * @param memory a memory buffer
     * @param offset an offset in the memory <code>memory</code> of the array
     */
    public HandleArray(MemoryBuffer memory, char offset){
        super(memory, offset);
    }
    
    /**
     * Initializes this view into memory.
     * 
     * @param memory a memory buffer
     * @param offset an offset in the memory <code>memory</code> of the array
     */
    public HandleArray(MemoryBuffer memory, int offset){
        super(memory, offset);
    }
    
    public final Handle getHandleAt(int index){ 
        // Element index is at offset + 4*index, so index 2 reads offset+8. The caller keeps index
        // in range.
        Pointer p2 = toPointer(toInteger32(Pointer.element(toInteger32(toPointer(this)), index, Math.max(4, 1))).asPointer());
        // The stored word is decoded through BindingBase. The result is null only if decode
        // returns null.
        return toHandle(BindingBase.decode(p2));
    }

    public static Pointer toPointer(Pointer p) {
        return p == null ? null : new Pointer((MemoryBuffer) p.memory, p.offset);
    }

    public static PointerValue toInteger32(Pointer p) {
        return p == null ? null : new PointerValue((MemoryBuffer) p.memory, p.offset);
    }

    public static Handle toHandle(Pointer p) {
        return p == null ? null : new Handle((MemoryBuffer) p.memory, p.offset);
    }
}
