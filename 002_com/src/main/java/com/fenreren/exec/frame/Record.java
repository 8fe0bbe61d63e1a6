/*
 * Maps a 32-byte record of eight 4-byte fields, each holding an offset into the same MemoryBuffer.
 * Start and count bound a run of headers; kind, flags, tail and ref hold 4-byte cells; bound and
 * extra mark the first tag and the end of a tag chain. Each advance or retreat method reads a
 * field as a pointer, moves that pointer in place by aDelta elements of the field's width (8 for
 * headers, 4 for cells, 1 for tags) and stores the result back through the setter. findHeader
 * searches the header run by tag, and resolveTag walks the tag chain one tag per call.
 */
package com.fenreren.exec.frame;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.PointerValue;
import ist.microjvm.heap.FieldArray;

public class Record extends Address {
	public static final int capacity = 128;
	public static final int start = 0;
	public static final int count = 4;
	public static final int kind = 8;
	public static final int flags = 12;
	public static final int bound = 16;
	public static final int extra = 20;
	public static final int tail = 24;
	public static final int ref = 28;
	public static final int size = 32;
	
	public Record (char baseOffset) { super(baseOffset); }
	public Record (int baseOffset) { super(baseOffset); }
	public Record (MemoryBuffer aMemory, char baseOffset) { super(aMemory, baseOffset); }
	public Record (MemoryBuffer aMemory, int baseOffset) { super(aMemory, baseOffset); }
	/**
	 * Start and count both hold header addresses; count is the exclusive end used by findHeader,
	 * not a number of headers.
	 */
	public Header2 getStart() {
		return new Header2((MemoryBuffer)memory, readInt(0));
	}
	public Header2 setStart(Header2 aValue) {
		return new Header2((MemoryBuffer)memory, writeInt(0, aValue.getOffset()));
	}
	public Header2 getCount() {
		return new Header2((MemoryBuffer)memory, readInt(4));
	}
	public Header2 setCount(Header2 aValue) {
		return new Header2((MemoryBuffer)memory, writeInt(4, aValue.getOffset()));
	}
	public PointerValue getKind() {
		return new PointerValue((MemoryBuffer)memory, readInt(8));
	}
	public PointerValue setKind(PointerValue aValue) {
		return new PointerValue((MemoryBuffer)memory, writeInt(8, aValue.getOffset()));
	}
	public PointerValue getFlags() {
		return new PointerValue((MemoryBuffer)memory, readInt(12));
	}
	public PointerValue setFlags(PointerValue aValue) {
		return new PointerValue((MemoryBuffer)memory, writeInt(12, aValue.getOffset()));
	}
	/**
	 * Bound and extra hold tag addresses: resolveTag starts at bound and stops on reaching extra.
	 */
	public Tag getBound() {
		return new Tag((MemoryBuffer)memory, readInt(16));
	}
	public Tag setBound(Tag aValue) {
		return new Tag((MemoryBuffer)memory, writeInt(16, aValue.getOffset()));
	}
	public Tag getExtra() {
		return new Tag((MemoryBuffer)memory, readInt(20));
	}
	public Tag setExtra(Tag aValue) {
		return new Tag((MemoryBuffer)memory, writeInt(20, aValue.getOffset()));
	}
	public PointerValue getTail() {
		return new PointerValue((MemoryBuffer)memory, readInt(24));
	}
	public PointerValue setTail(PointerValue aValue) {
		return new PointerValue((MemoryBuffer)memory, writeInt(24, aValue.getOffset()));
	}
	public PointerValue getRef() {
		return new PointerValue((MemoryBuffer)memory, readInt(28));
	}
	public PointerValue setRef(PointerValue aValue) {
		return new PointerValue((MemoryBuffer)memory, writeInt(28, aValue.getOffset()));
	}
	
	/**
	 * Example: start at 200 and aDelta 2 gives a header pointer at 200 + 2 * 8 = 216, which
	 * setStart writes back; the returned Header2 is built from writeInt's result.
	 */
	public Header2 advanceStart(int aDelta) {
		return setStart(asHeader(Pointer.advanceInPlace(getStart(),
																	   aDelta, Math.max(8, 1), false)));
	}
	
	/**
	 * The mirror of advanceStart, e.g. start at 216 with aDelta 2 returns to 200.
	 */
	public Header2 retreatStart(int aDelta) {
		return setStart(asHeader(Pointer.retreatInPlace(getStart(),
																		aDelta, Math.max(8, 1), false)));
	}
	
	/**
	 * Count moves with the same 8-byte stride, so growing the run by one header means
	 * advanceCount(1).
	 */
	public Header2 advanceCount(int aDelta) {
		return setCount(asHeader(Pointer.advanceInPlace(getCount(),
																	   aDelta, Math.max(8, 1), false)));
	}
	
	public Header2 retreatCount(int aDelta) {
		return setCount(asHeader(Pointer.retreatInPlace(getCount(),
																		aDelta, Math.max(8, 1), false)));
	}
	
	/**
	 * Cell fields move in 4-byte steps: kind at 400 with aDelta 3 becomes 412.
	 */
	public PointerValue advanceKind(int aDelta) {
		return setKind(asCell(Pointer.advanceInPlace(getKind(), aDelta,
																	 Math.max(4, 1), false)));
	}
	
	public PointerValue retreatKind(int aDelta) {
		return setKind(asCell(Pointer.retreatInPlace(getKind(), aDelta,
																	 Math.max(4, 1), false)));
	}
	
	public PointerValue advanceFlags(int aDelta) {
		return setFlags(asCell(Pointer.advanceInPlace(getFlags(),
																	  aDelta, Math.max(4, 1), false)));
	}
	
	public PointerValue retreatFlags(int aDelta) {
		return setFlags(asCell(Pointer.retreatInPlace(getFlags(),
																	  aDelta, Math.max(4, 1), false)));
	}
	
	/**
	 * Tag fields move one byte per unit, so aDelta counts bytes, not tags. Each tag is 1 + kind
	 * bytes long, so stepping to the next tag goes through Tag.getEntry or resolveTag instead.
	 */
	public Tag advanceBound(int aDelta) {
		return setBound(asTag(Pointer.advanceInPlace(getBound(),
																 aDelta, Math.max(1, 1), false)));
	}
	
	public Tag retreatBound(int aDelta) {
		return setBound(asTag(Pointer.retreatInPlace(getBound(),
																	aDelta, Math.max(1, 1), false)));
	}
	
	public Tag advanceExtra(int aDelta) {
		return setExtra(asTag(Pointer.advanceInPlace(getExtra(),
																 aDelta, Math.max(1, 1), false)));
	}
	
	public Tag retreatExtra(int aDelta) {
		return setExtra(asTag(Pointer.retreatInPlace(getExtra(),
																	aDelta, Math.max(1, 1), false)));
	}
	
	public PointerValue advanceTail(int aDelta) {
		return setTail(asCell(Pointer.advanceInPlace(getTail(), aDelta,
																	  Math.max(4, 1), false)));
	}
	
	public PointerValue retreatTail(int aDelta) {
		return setTail(asCell(Pointer.retreatInPlace(getTail(), aDelta,
																	  Math.max(4, 1), false)));
	}
	
	public PointerValue advanceRef(int aDelta) {
		return setRef(asCell(Pointer.advanceInPlace(getRef(), aDelta,
																	Math.max(4, 1), false)));
	}
	
	public PointerValue retreatRef(int aDelta) {
		return setRef(asCell(Pointer.retreatInPlace(getRef(), aDelta,
																	Math.max(4, 1), false)));
	}
	
	/**
	 * These conversion helpers keep the buffer and offset and change only the view type; null in
	 * gives null out.
	 */
	public static Header2 asHeader(Pointer sourcePointer) {
		return sourcePointer == null ? null : new Header2((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	public static Pointer asPointer(Pointer sourcePointer) {
		return sourcePointer == null ? null : new Pointer((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	public static PointerValue asCell(Pointer sourcePointer) {
		return sourcePointer == null ? null : new PointerValue((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	public static Tag asTag(Pointer sourcePointer) {
		return sourcePointer == null ? null : new Tag((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	// Scans the headers between start and count for the one whose tag is lookup.
	public static Header2 findHeader(Record data, FieldArray lookup) {
		// The scan reads start and count once, so it sees the range as it was at the call.
		Header2 cur = Record.asHeader(data.getStart());
		Header2 stop = Record.asHeader(data.getCount());
		// An empty range, with start equal to count, returns null at once. When tags repeat, the
		// first header found wins.
		while (Pointer.isBefore(cur, stop)) {
			// Matching is by address: the stored tag must point at lookup's own location, and
			// equal contents elsewhere do not count.
			if (Pointer.sameAddress(cur.getTag(), lookup)) {
				return cur;
			}
			// advanceInPlace changes cur itself and its returned view is dropped; the loop ends
			// only because cur moves 8 bytes each pass.
			Record.asHeader(Pointer.advanceInPlace(cur, 1, Math.max(8, 1), false));
		}
		return null;
	}
	// Returns the tag after branch (the first one when branch is null), or null at the end.
	public static Tag resolveTag(Record data, Tag branch) {
		// A null branch means start from bound. Otherwise the next tag begins at branch's
		// getEntry, e.g. a branch at 300 with kind 3 leads to 300 + 1 + 3 = 304.
		Tag target = Pointer.sameAddress(branch, null) ? Record.asTag(data
																								 .getBound()) : Record.asTag(Record
																																						 .asTag(Record
																																													  .asPointer(
																																															  branch.getEntry())));
		// Extra is an exclusive end: a next tag landing exactly on extra's address ends the walk
		// with null, so callers loop until null.
		return Pointer.sameAddress(target, data.getExtra()) ? null : target;
	}
}
