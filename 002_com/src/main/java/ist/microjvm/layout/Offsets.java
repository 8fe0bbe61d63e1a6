package ist.microjvm.layout;

import LANVETO.core.MemoryBuffer;

/**
 * Byte offset arithmetic helpers
 * Used to compute element offsets in memory buffers
 */
public class Offsets {

    /**
     * Byte offset of element at given index
     */
    public static int wordOffset(int number) {
        // All helpers here treat elements as 4-byte words and do no overflow check; wordOffset(3)
        // is 12.
        return number * 4;
    }

    /**
     * Total byte offset: base + number * 4
     */
    public static int elementOffset(int base, int number) {
        // For example, elementOffset(8, 3) is 20.
        return base + number * 4;
    }

    /**
     * Alias for elementOffset
     */
    public static int indexOffset(int base, int number) {
        return base + number * 4;
    }

    /**
     * Clear element at given offset
     */
    public static void clearElement(MemoryBuffer buf, int base, int number) {
        // Writes a zero word at the same offset elementOffset would compute.
        buf.writeInt(base + number * 4, 0);
    }

    /**
     * Alias for clearElement
     */
    public static void clearSlot(MemoryBuffer buf, int base, int number) {
        buf.writeInt(base + number * 4, 0);
    }

    /**
     * Byte span of given number of words
     */
    public static int wordSpan(int number) {
        return number * 4;
    }
}
