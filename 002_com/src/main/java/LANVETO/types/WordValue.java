/*
 * Address subtype that marks a four-byte word slot with SIZE 4; it adds no methods.
 */
package LANVETO.types;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class WordValue extends Address {
    public static final int SIZE=4;
	public WordValue(int byteOffset) {
		super(byteOffset);
	}
	public WordValue(MemoryBuffer memory, int streamOffset) {
		super(memory, streamOffset);
	}

}
