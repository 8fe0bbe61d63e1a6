/*
 * Address subtype that marks an eight-byte slot with SIZE 8; it adds no methods.
 */
package LANVETO.types;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class QuadValue extends Address {
    public static final int SIZE=8;
	public QuadValue(int byteOffset) {
		super(byteOffset);
	}
	public QuadValue(MemoryBuffer memory, int streamOffset) {
		super(memory, streamOffset);
	}

}
