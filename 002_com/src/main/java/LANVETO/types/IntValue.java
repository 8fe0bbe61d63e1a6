/*
 * Address subtype that marks a four-byte int slot with SIZE 4; it adds no methods.
 */
package LANVETO.types;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class IntValue extends Address {
    public static final int SIZE=4;
	public IntValue(int byteOffset) {
		super(byteOffset);
	}
	public IntValue(MemoryBuffer memory, int streamOffset) {
		super(memory, streamOffset);
	}

}
