/*
 * Address subtype for a two-byte char slot. It adds the constants SIZE 2 and OFFSET 0 and no
 * accessors.
 */
package LANVETO.types;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class CharValue extends Address {
    public static final int OFFSET=0;
    public static final int SIZE=2;
	public CharValue(char p) {
		super(p);
	}
	public CharValue(int byteOffset) {
		super(byteOffset);
	}
	public CharValue(MemoryBuffer memory, char p) {
		super(memory, p);
	}
	public CharValue(MemoryBuffer memory, int streamOffset) {
		super(memory, streamOffset);
	}

}
