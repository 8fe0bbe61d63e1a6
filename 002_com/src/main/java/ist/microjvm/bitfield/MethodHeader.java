package ist.microjvm.bitfield;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Address;

/**
 * View of a method header at a method symbol of the image.
 */
public class MethodHeader extends Address {

	public MethodHeader(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}
}
