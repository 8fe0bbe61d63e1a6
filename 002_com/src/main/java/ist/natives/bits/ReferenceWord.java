/*
 * Reads and writes a word that links to a following word by relative distance. Its mark bit says a
 * count word follows at offset 4, and a kind sits from bit 26 up. Static helpers walk links, find
 * the child word and wrap Pointers as typed views.
 */
package ist.natives.bits;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;

/**
 * Bit 0 marks a word followed by a count; bits 1-25 hold the distance to the
 * next word.
 */
public class ReferenceWord extends TypedWord {

	public static final int SIZE_FIELD = 4;
	/**
	 * Bits 1-25; bit 0 (the mark) and bits 26-31 (kind and sign) lie outside it.
	 */
	protected static final int LINK_MASK = 0x03FFFFFE;
	public static final int LOW_BITS_MASK = 0x03FFFFFF;
	protected static final int MARK_BIT = 1;

	public ReferenceWord(char offset) {
		super(offset);
	}

	public ReferenceWord(MemoryBuffer memory, char offset) {
		super(memory, offset);
	}

	public ReferenceWord(int offset) {
		super(offset);
	}

	public ReferenceWord(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}

	public static void linkTo(ReferenceWord source, ReferenceWord x) {
		int d = Pointer.distance(toPointer(x), toPointer(source), Math.max(0, 1));
		int w = source.getInt(0);
		// Only even distances are kept exactly: bit 0 is masked off, so a distance of 7 is stored
		// as 6.
		source.setInt(0, (w & ~LINK_MASK) | (d & LINK_MASK));
	}

	//get the relative position of the next word
	public static ReferenceWord getNext(ReferenceWord source) {
		// A zero link means there is no next word, which gives null.
		int d = source.getInt(0) & LINK_MASK;
		return toReferenceWord(toReferenceWord(d == 0 ? null : toPointer(Pointer.advance(toPointer(source), d, Math.max(0, 1)))));
	}

	public static void clearLink(ReferenceWord target) {
		target.setInt(0, target.getInt(0) & ~LINK_MASK);//keeps the kind and mark bits
	}

	public static int getCount(ReferenceWord wel) {
		return isMarked(wel) ? toArrayWord(wel).getInt(4) : 4;// one item
	}

	public static TypedWord getChildReference(ReferenceWord wel) {
		int locl = getCount(wel);
		// Skips the count (4 when unmarked, otherwise the stored count), then kind << 2; for
		// example, an unmarked word of kind 2 leads 4 + 8 = 12 past the word.
		Pointer wl = toPointer(Pointer.advance(toPointer(wel), locl, Math.max(0, 1)));
		return toTypedWord(toPointer(Pointer.advance(wl, getKind(wel) << 2, Math.max(0, 1))));
	}

	public static boolean isMarked(ReferenceWord m) {
		return (m.getInt(0) & MARK_BIT) != 0;
	}

	public static void clearChildren(ReferenceWord wx) {
		// Tested before clearWord, which also zeroes the mark bit; in the reverse order the count
		// would be left in place.
		if (isMarked(wx)) {
			toArrayWord(wx).setInt(4, 0);//clear count if any
		}
		clearWord(wx);
	}

	static public void setKindBits(ReferenceWord target, int fullWord) {
		// Replaces the whole word, zeroing link and mark; a value of 32 reaches bit 31.
		target.setInt(0, fullWord << KIND_SHIFT);
	}

	/**
	 * Each converter returns null for null and otherwise a new view over the same memory and
	 * offset.
	 */
	public static ArrayWord toArrayWord(Pointer raw) {
		return raw == null ? null : new ArrayWord((MemoryBuffer) raw.memory, raw.offset);
	}

	public static ReferenceWord toReferenceWord(Pointer raw) {
		return raw == null ? null : new ReferenceWord((MemoryBuffer) raw.memory, raw.offset);
	}

	public static Pointer toPointer(Pointer raw) {
		return raw == null ? null : new Pointer((MemoryBuffer) raw.memory, raw.offset);
	}

	public static TypedWord toTypedWord(Pointer raw) {
		return raw == null ? null : new TypedWord((MemoryBuffer) raw.memory, raw.offset);
	}

}
