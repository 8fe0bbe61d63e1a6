/*
 * Address subtype that marks a two-byte short slot with SIZE 2; it adds no methods.
 */
package LANVETO.types;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class ShortValue extends Address {
    public static final int SIZE=2;
	public ShortValue(int byteOffset) {
		super(byteOffset);
	}
	public ShortValue(MemoryBuffer memory, int streamOffset) {
		super(memory, streamOffset);
	}

}
