/*
 * View of a header word at offset 0 followed by a count word at SIZE_FIELD (offset 4), with static
 * helpers that set, reset and read the two.
 */
package ist.natives.bits;

import LANVETO.core.MemoryBuffer;

public class ArrayWord extends ReferenceWord {

	/**
	 * Offset 8, the word after the count.
	 */
	public static final int LENGTH_FIELD = SIZE_FIELD + 4;
	static public final int ELEMENT_FLAG = 1 << 2;

	public ArrayWord(char offset) {
		super(offset);
	}

	public ArrayWord(MemoryBuffer memory, char offset) {
		super(memory, offset);
	}

	public ArrayWord(int offset) {
		super(offset);
	}

	public ArrayWord(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}

	public static void initValue(final ArrayWord welv, int n) {
		// Overwrites the whole header with only the mark bit, dropping any kind and link bits.
		welv.setInt(0, MARK_BIT);
		welv.setInt(SIZE_FIELD, n);
	}

	public static void initWithKind(ArrayWord welv, int e, int kind) {
		// For example, kind 3 gives header 0x0C000001; a kind of 32 would reach bit 31.
		welv.setInt(0, MARK_BIT | (kind << KIND_SHIFT));
		welv.setInt(SIZE_FIELD, e);
	}

	/**
	 * Unlike initValue, keeps the kind and link bits; only the mark bit and the count are cleared.
	 */
	public static void reset(ArrayWord welv) {
		welv.andBits(~MARK_BIT);//clear the mark bit
		welv.setInt(SIZE_FIELD, 0);
	}

	private static boolean isPlain(ArrayWord x) {
		return isPositive(x) && !isMarked(x);
	}

	private static boolean isMarkedElement(ArrayWord deref) {
		return isPositive(deref) && isMarked(deref);
	}

	public static int getValue(ArrayWord wel) {
		return wel.getInt(SIZE_FIELD);
	}

	public static void setElementValue(ArrayWord wel, int state) {
		wel.setInt(SIZE_FIELD, state);
	}

}
