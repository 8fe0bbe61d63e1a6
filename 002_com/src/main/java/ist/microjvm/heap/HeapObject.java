package ist.microjvm.heap;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Address;

/**
 * View of a heap object at a runtime symbol of the image.
 */
public class HeapObject extends Address {

	public HeapObject(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}
}
