package LANVETO.types;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

/**
 * Pointer to nothing.
 *
 * Used for C pointer to void; its SIZE is 0 bytes.
 */
public class Void extends Address {
    /**
     * Zero size, so advancing by Void.SIZE leaves the offset unchanged, and distance with it
     * divides by zero.
     */
    public static final int SIZE = 0;

    public Void(MemoryBuffer memory, int offset) {
        super(memory, offset);
    }

    public Void(int offset) {
        super(offset);
    }

}
