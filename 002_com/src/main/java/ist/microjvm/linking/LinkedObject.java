package ist.microjvm.linking;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Address;

/**
 * View of the object a link refers to in its word 0.
 */
public class LinkedObject extends Address {

	public LinkedObject(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}
}
