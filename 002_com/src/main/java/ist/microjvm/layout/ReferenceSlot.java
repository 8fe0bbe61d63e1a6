package ist.microjvm.layout;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

/**
 * A single 4-byte slot (SIZE) holding a raw object offset at VALUE_OFFSET.
 */
public class ReferenceSlot extends Address {

	public static final int VALUE_OFFSET = 0;
	public final static int SIZE = 4;

	public ReferenceSlot(char offset){
		super(offset);
	}

	public ReferenceSlot(int offset){
		super(offset);
	}

	/**
	 * Initializes this view into memory.
	 * 
	 * @param memory a memory buffer
	 * @param offset an offset in the memory <code>memory</code> of the slot
	 */
	public ReferenceSlot(MemoryBuffer memory, char offset){
		super(memory, offset);
	}
    
	/**
	 * Initializes this view into memory.
	 * 
	 * @param memory a memory buffer
	 * @param offset an offset in the memory <code>memory</code> of the slot
	 */
	public ReferenceSlot(MemoryBuffer memory, int offset){
		super(memory, offset);
	}

    public ObjectHeader getReference(){
        // The stored offset is used as is, with no BindingBase decoding, unlike ReferenceArray.
        return new ObjectHeader((MemoryBuffer) memory, getInt(VALUE_OFFSET));
    }
    
    public ObjectHeader setReference(ObjectHeader t){
        // Stores t.getOffset(), so t must be non-null.
        return new ObjectHeader((MemoryBuffer) memory, setInt(VALUE_OFFSET, t.getOffset()));
    }   
}
