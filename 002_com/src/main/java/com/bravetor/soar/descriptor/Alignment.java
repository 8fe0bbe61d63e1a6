/*
 * Power-of-two alignment helpers whose preconditions are checked only by assertions.
 */
package com.bravetor.soar.descriptor;

public class Alignment {
    public static int alignUp(int value, int alignment) {
        assert(isPowerOfTwo(alignment));
        // Example: alignUp(13, 8) has remainder 5, so the result is 13 + 3 = 16; an already
        // aligned 16 stays 16.
        final int remainder = value % alignment;
        return (remainder == 0)
                ? value
                : (value + (alignment - remainder));
    }

    public static boolean isAligned(int value, int alignment) {
        assert(isPowerOfTwo(alignment));
        // Masking with alignment - 1 tests the remainder, which is correct only for power-of-two
        // alignments.
        return (value & (alignment - 1)) == 0;
    }

    public static boolean isPowerOfTwo(int value) {
        assert(value > 0);
        boolean bitFound = false;
        // Scans from the lowest bit and returns false at the second set bit; 12 (1100) fails,
        // while 8 (1000) passes.
        for (int i = 0; i < Integer.SIZE && value != 0; ++i) {
            if ((value & 1) == 1) {
                if (bitFound == false) {
                    bitFound = true;
                } else {
                    return false;
                }
            }
            value >>>= 1;
        }
        return true;
    }
}
