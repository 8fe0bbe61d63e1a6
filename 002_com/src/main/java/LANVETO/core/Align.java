package LANVETO.core;

import LANVETO.types.ByteValue;
import LANVETO.types.Void;

public class Align {

	/**
	 * Get next mod alignment address.
	 * 
	 * @param pointer
	 *            offset to get next mod alignment
	 * @param alignment
	 *            (eg: 4 for 4 byte alignment)
	 * @return pointer offset rounded up to the alignment (unchanged if
	 *         already aligned)
	 */
	public static ByteValue alignUp(Pointer pointer, int alignment) {
		// alignment must be a power of two so that alignment-1 is a bit mask. Offset 13 with
		// alignment 4 gives (13+3)&~3 = 16.
		final int SIZE = alignment - 1;
		int aligned = (pointer.getOffset() + SIZE) & (~SIZE);
		// The result holds only the offset and has no buffer.
		return new ByteValue(aligned);
	}

	/**
	 * Get previous mod alignment address.
	 * 
	 * @param pointer
	 *            offset to get previous mod alignment
	 * @param alignment
	 *            (eg: 4 for 4 byte alignment)
	 * @return pointer offset rounded down to the alignment (unchanged if
	 *         already aligned)
	 */
	public static ByteValue alignDown(Pointer pointer, int alignment) {
		final int SIZE = alignment - 1;
		// Offset 13 with alignment 4 gives 13&~3 = 12.
		int aligned = pointer.getOffset() & (~SIZE);
		return new ByteValue(aligned);
	}

	public static boolean isAligned(Pointer p, int alignment) {
		return (p.getOffset() & (alignment-1)) == 0;
	}

	public static Pointer zeroAddress() {
		// Its offset equals NULL_OFFSET, so sameAddress(zeroAddress(), null) is true.
		return new Void(0);
	}

}
