/*
 * Manages a packed word holding a hash split across bits 0-3 and 18, header-hash bits 4-17, a
 * six-bit generation at 19-24 and a flag at 25. create seeds a word with all header-hash bits set
 * and no hash. assignHash later takes the next value of a shared static counter. Field helpers
 * update the word in place, and getReference resolves it through CompilerBase.instance.
 */
package ist.natives.bits;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.binding.CompilerBase;
import ist.microjvm.layout.ObjectHeader;
import ist.microjvm.heap.Cell;

/**
 * Word layout: bits 0-18 hold the link, of which bits 0-3 and 18 hold the hash and
 * bits 4-17 the header hash; bits 19-24 hold the generation and bit 25 a flag.
 */
public class WordFlags extends TypedWord {

	public static final int GEN_MASK = 0x0000003F;
	public static final int WORD_SIZE = 4;

	private static final int LOW_HASH_MASK = 15;
	private static final int LOW_HASH_BITS = 4;

	private static final int ADDRESS_MASK = 0x0007FFFF; // 19 bits

	private static final int HASH_SHIFT = 18;
	private static final int HIGH_HASH_BIT = 0x40000;
	/**
	 * Bits 0-3 and bit 18, the two parts of the assigned hash.
	 */
	private static final int HASH_FIELD_MASK = 0x4000F;
	private static final int HEADER_HASH_MASK = 0x3FFF0;

	private static final int GEN_SHIFT = 19;
	private static final int GEN_FIELD_MASK = 0x1F80000;

	private static final int FLAG_SHIFT = 25;

	private static final int HASH_BITS = 31;

	/**
	 * Shared by all WordFlags instances; set to 0 when the class initializes.
	 */
	private static int hashCounter;
	static {
		initHash();
	}

	static void initHash() {
		hashCounter = 0;
	}

	public static Cell wrapReference(Pointer raw) {
		if (raw == null)
			return null;
		return new Cell((MemoryBuffer) raw.memory, raw.offset);
	}

	public static Pointer wrapCopy(Pointer raw) {
		if (raw == null)
			return null;
		return new Pointer((MemoryBuffer) raw.memory, raw.offset);
	}

	public WordFlags(char offset) {
		super(offset);
	}

	public static void create(MemoryBuffer memory, int newAddress) {
		WordFlags w = new WordFlags(memory, newAddress);
		// Header-hash bits are set and hash bits are zero, so getLength equals getHashBits and
		// assignHash treats the word as having no hash yet.
		w.setInt(0, HEADER_HASH_MASK);
	}

	public WordFlags(MemoryBuffer memory, char offset) {
		super(memory, offset);
	}

	public WordFlags(int offset) {
		super(offset);
	}

	public WordFlags(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}

	static public boolean isFlagged(WordFlags x) {
		// A null address counts as flagged without reading memory.
		if (Pointer.sameAddress(x, null)) {
			return true;
		}
		return (x.getInt(0) & (1 << FLAG_SHIFT)) != 0;
	}

	static public void setFlag(WordFlags x) {
		x.orBits(1 << FLAG_SHIFT);
	}

	static public void clearFlag(WordFlags x) {
		x.andBits(~(1 << FLAG_SHIFT));
	}

	static public int getDefaultFlags() {
		// 0x82000000: bit 31 plus the flag bit 25.
		return 0x80000000 | (1 << FLAG_SHIFT);
	}

	static public int getLength(WordFlags x) {
		// Bits 0-18: the hash and header-hash bits together.
		return x.getInt(0) & (ADDRESS_MASK);
	}

	static public boolean hasExtra() {
		return false;
	}

	public final Cell toReference() {
		return wrapReference(wrapCopy(this));
	}

	static public int getHashBits(WordFlags x) {
		return x.getInt(0) & HEADER_HASH_MASK;
	}

	static private void setHashBits(WordFlags x, int hash) {
		int v = x.getInt(0);
		int mask = HASH_FIELD_MASK;
		x.setInt(0, (v & ~mask) | (hash & mask));
	}

	// returns true if v only has bits of the header hash field
	static public boolean isHashValid(int v) {
		return (v & HEADER_HASH_MASK) == v;
	}

	static public void setHashFromHeader(WordFlags wrapLC, ObjectHeader header) {
		// ORs without clearing, so header-hash bits already set stay set.
		wrapLC.orBits(CompilerBase.instance.hashOf(header) & HEADER_HASH_MASK);
	}

	static public void clearKind(WordFlags x) {
		// Clears bits 19-24, the generation field, and leaves the hash and flag bits.
		x.setInt(0, (x.getInt(0) & ~GEN_FIELD_MASK));
	}

	// assigns a non-zero 5-bit hash to the word when it has none yet
	static public int assignHash(WordFlags fwordHash) {
		int lc = getLength(fwordHash);
		if (lc == getHashBits(fwordHash)) {//not yet initialized
			// Masked to five bits, so after 31 the value wraps to 0 and is replaced: counter 31
			// becomes 32, masks to 0, and both hash and counter become 1.
			int hash = ++hashCounter & HASH_BITS;
			if (hash == 0) {
				/* if hash number is zero, recreate a new non zero one */
				hash = hashCounter = 1;
			}
			// The low four bits go to bits 0-3 and bit 4 moves to bit 18; for example, hash 17
			// stores 0x40001.
			setHashBits(fwordHash, hash & LOW_HASH_MASK | hash << (HASH_SHIFT - LOW_HASH_BITS));
			lc = getLength(fwordHash);
		}
		return lc;
	}

	static public int getGenMask() {
		return GEN_MASK;
	}

	static public int getGeneration(WordFlags fwordHash) {
		return ((fwordHash.getInt(0) >>> GEN_SHIFT) & GEN_MASK);
	}

	static public void setGeneration(WordFlags fwordHash, int gen) {
		int w = fwordHash.getInt(0);
		// ORs without clearing, so clearKind must run first to replace a generation; writing 1 and
		// then 2 reads back 3.
		fwordHash.setInt(0, w | (gen << GEN_SHIFT));	//add generation
	}

	static public int zeroValue() {
		return 0;
	}

	static public int encodeSlot(int lc) {
		// Same encoding as assignHash, masked to bits 0-3 and 18.
		return (lc & LOW_HASH_MASK | lc << (HASH_SHIFT - LOW_HASH_BITS)) & HASH_FIELD_MASK;
	}

	static public void copyHash(WordFlags child, WordFlags ext) {
		int b = child.getInt(0) & HASH_FIELD_MASK;
		int v = ext.getInt(0);
		// Keeps every bit of ext outside the hash field.
		ext.setInt(0, v & ~HASH_FIELD_MASK | b & HASH_FIELD_MASK);
	}

	static public void setKindBits(WordFlags target, int fullWord) {
		// Replaces the word with the kind shifted to bit 26, plus bit 31.
		target.setInt(0, fullWord << KIND_SHIFT | 0x80000000);
	}

	static public int getNullLink(WordFlags ref) {
		return 0;
	}

	static public ObjectHeader getReference(WordFlags ext) {
		return CompilerBase.instance.headerAt(wrapReference(wrapCopy(ext)), getHashBits(ext));
	}

	static public void reserve(WordFlags wrap, int length) {

	}

}
