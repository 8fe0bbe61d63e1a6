/*
 * A four-byte slot that holds another pointer's offset as an int at OFFSET 0, read and written
 * through its memory.
 */
package LANVETO.types;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;

public class PointerValue extends Address {
    public static final int OFFSET=0;
    public static final int SIZE=4;
	public PointerValue(char p) {
		super(p);
	}

	public PointerValue(int byteOffset) {
		super(byteOffset);
	}

	public PointerValue(MemoryBuffer memory, char p) {
		super(memory, p);
	}

	public PointerValue(MemoryBuffer memory, int streamOffset) {
		super(memory, streamOffset);
	}

    public Pointer asPointer() {
        // Builds a pointer in this same memory from the stored int: a stored 40 gives a pointer at
        // offset 40.
        return new Pointer((MemoryBuffer) memory, getInt(OFFSET));
    }
    public Pointer pointerAt(Pointer p) {
        // Stores p's offset and returns a pointer at it in this slot's memory; p's own memory is
        // not kept.
        return new Pointer((MemoryBuffer) memory, setInt(OFFSET, p.getOffset()));
    }
}
