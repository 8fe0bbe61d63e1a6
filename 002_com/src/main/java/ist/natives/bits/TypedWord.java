/*
 * Base view over a 32-bit word in memory, with bit helpers and a five-bit kind field that
 * ReferenceWord and WordFlags build their layouts on.
 */
package ist.natives.bits;

import LANVETO.core.MemoryBuffer;

import ist.microjvm.heap.RefSlots;

/**
 * A 32-bit word whose bits 26 to 30 hold a kind value.
 */
public class TypedWord extends RefSlots {

	public static final int NO_FLAGS = 0;
	public static final int SIZE = 4;
	public static final int KIND_MAX = 0x1F;
	protected static final int KIND_SHIFT = 26;
	protected static final int KIND_LIMIT = 0x1F;
	protected static final int KIND_BITS = 0x1F;

	public TypedWord(char offset) {
		super(offset);
	}

	public TypedWord(MemoryBuffer memory, char offset) {
		super(memory, offset);
	}

	public TypedWord(int offset) {
		super(offset);
	}

	public TypedWord(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}

	public int orBits(int bits) {
		return setInt(0, (getInt(0) | bits));
	}

	public int andBits(int bits) {
		return setInt(0, (getInt(0) & bits));
	}

	public static boolean isPositive(TypedWord e) {
		// True when bit 31 is clear.
		return e.getInt(0) >= 0;
	}

	public static int getKind(TypedWord d) {
		// The arithmetic shift copies bit 31 downward, but the mask keeps only the five kind bits.
		return (d.getInt(0) >> KIND_SHIFT) & KIND_BITS;
	}

	public static void setKind(TypedWord d, int kind) {
		int b = d.getInt(0);
		// Mask 0x83FFFFFF clears bits 26-30; kind itself is not masked, so callers keep it within
		// 0 to KIND_MAX. For example, 0xFFFFFFFF with kind 1 becomes 0x87FFFFFF.
		int mask = (-1 ^ (KIND_BITS << KIND_SHIFT));
		b = b & mask;
		d.setInt(0, b | (kind << KIND_SHIFT));
	}

	public static void clearWord(TypedWord deref) {
		deref.setInt(0, 0);
	}

	public static int getMask() {
		return 124;
	}

}
