/*
 * Maps a 68-byte structure of seventeen 4-byte fields onto a MemoryBuffer, one field per constant,
 * from base at 0 to trailer at 64. Each getter reads the int at its field and wraps it as a typed
 * view (Descriptor, Pointer, RefObject, IntObject, ObjectArray or CharArray) on the same buffer.
 * Each setter writes the given view's offset there and returns a view built from what writeInt
 * returns. The int at base is the count of a table of 4-byte entry pointers that follows the
 * structure, and findEntry reads that table to return a Frame view. The static as* helpers re-wrap
 * any Pointer's buffer and offset as another view type.
 */
package com.fenreren.exec.frame;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.PointerValue;
import ist.microjvm.refs.IntObject;
import ist.microjvm.refs.RefObject;
import ist.microjvm.heap.CharArray;
import ist.microjvm.heap.ObjectArray;

public class Frame2 extends Address {
	/**
	 * Field offsets step by 4. The accessors below hard-code the same numbers rather than using
	 * these names, so a layout change must edit both.
	 */
	public static final int base = 0;
	public static final int limit = 4;
	public static final int cursor = 8;
	public static final int mark = 12;
	public static final int anchor = 16;
	public static final int link = 20;
	public static final int prefix = 24;
	public static final int suffix = 28;
	public static final int head = 32;
	public static final int ledger = 36;
	public static final int pivot = 40;
	public static final int spare = 44;
	public static final int owner = 48;
	public static final int peer = 52;
	public static final int marker = 56;
	public static final int chain = 60;
	public static final int trailer = 64;
	/**
	 * Bytes in the fixed part; findEntry begins the entry table this many bytes past the frame's
	 * own offset.
	 */
	public static final int size = 68;
	
	/**
	 * Each constructor hands the offset, and the buffer when one is given, to Address unchanged.
	 */
	public Frame2 (char baseOffset) { super(baseOffset); }
	public Frame2 (int baseOffset) { super(baseOffset); }
	public Frame2 (MemoryBuffer aMemory, char baseOffset) { super(aMemory, baseOffset); }
	public Frame2 (MemoryBuffer aMemory, int baseOffset) { super(aMemory, baseOffset); }
	/**
	 * All getters follow this pattern: the stored int becomes the offset of a fresh view object,
	 * so two calls give two separate objects over the same address.
	 */
	public Descriptor getLimit() {
		return new Descriptor((MemoryBuffer)memory, readInt(4));
	}
	/**
	 * Setters store only aValue's offset; aValue must be non-null, since getOffset is called on
	 * it.
	 */
	public Descriptor setLimit(Descriptor aValue) {
		return new Descriptor((MemoryBuffer)memory, writeInt(4, aValue.getOffset()));
	}
	public Pointer getCursor() {
		return new Pointer((MemoryBuffer)memory, readInt(8));
	}
	public Pointer setCursor(Pointer aValue) {
		return new Pointer((MemoryBuffer)memory, writeInt(8, aValue.getOffset()));
	}
	public Pointer getMark() {
		return new Pointer((MemoryBuffer)memory, readInt(12));
	}
	public Pointer setMark(Pointer aValue) {
		return new Pointer((MemoryBuffer)memory, writeInt(12, aValue.getOffset()));
	}
	public Pointer getAnchor() {
		return new Pointer((MemoryBuffer)memory, readInt(16));
	}
	public Pointer setAnchor(Pointer aValue) {
		return new Pointer((MemoryBuffer)memory, writeInt(16, aValue.getOffset()));
	}
	public Pointer getLink() {
		return new Pointer((MemoryBuffer)memory, readInt(20));
	}
	public Pointer setLink(Pointer aValue) {
		return new Pointer((MemoryBuffer)memory, writeInt(20, aValue.getOffset()));
	}
	public RefObject getPrefix() {
		return new RefObject((MemoryBuffer)memory, readInt(24));
	}
	public RefObject setPrefix(RefObject aValue) {
		return new RefObject((MemoryBuffer)memory, writeInt(24, aValue.getOffset()));
	}
	public RefObject getSuffix() {
		return new RefObject((MemoryBuffer)memory, readInt(28));
	}
	public RefObject setSuffix(RefObject aValue) {
		return new RefObject((MemoryBuffer)memory, writeInt(28, aValue.getOffset()));
	}
	public IntObject getHead() {
		return new IntObject((MemoryBuffer)memory, readInt(32));
	}
	public IntObject setHead(IntObject aValue) {
		return new IntObject((MemoryBuffer)memory, writeInt(32, aValue.getOffset()));
	}
	public IntObject getLedger() {
		return new IntObject((MemoryBuffer)memory, readInt(36));
	}
	public IntObject setLedger(IntObject aValue) {
		return new IntObject((MemoryBuffer)memory, writeInt(36, aValue.getOffset()));
	}
	public ObjectArray getPivot() {
		return new ObjectArray((MemoryBuffer)memory, readInt(40));
	}
	public ObjectArray setPivot(ObjectArray aValue) {
		return new ObjectArray((MemoryBuffer)memory, writeInt(40, aValue.getOffset()));
	}
	public ObjectArray getSpare() {
		return new ObjectArray((MemoryBuffer)memory, readInt(44));
	}
	public ObjectArray setSpare(ObjectArray aValue) {
		return new ObjectArray((MemoryBuffer)memory, writeInt(44, aValue.getOffset()));
	}
	public Pointer getOwner() {
		return new Pointer((MemoryBuffer)memory, readInt(48));
	}
	public Pointer setOwner(Pointer aValue) {
		return new Pointer((MemoryBuffer)memory, writeInt(48, aValue.getOffset()));
	}
	public Pointer getPeer() {
		return new Pointer((MemoryBuffer)memory, readInt(52));
	}
	public Pointer setPeer(Pointer aValue) {
		return new Pointer((MemoryBuffer)memory, writeInt(52, aValue.getOffset()));
	}
	public Pointer getMarker() {
		return new Pointer((MemoryBuffer)memory, readInt(56));
	}
	public Pointer setMarker(Pointer aValue) {
		return new Pointer((MemoryBuffer)memory, writeInt(56, aValue.getOffset()));
	}
	public Pointer getChain() {
		return new Pointer((MemoryBuffer)memory, readInt(60));
	}
	public Pointer setChain(Pointer aValue) {
		return new Pointer((MemoryBuffer)memory, writeInt(60, aValue.getOffset()));
	}
	public CharArray getTrailer() {
		return new CharArray((MemoryBuffer)memory, readInt(64));
	}
	public CharArray setTrailer(CharArray aValue) {
		return new CharArray((MemoryBuffer)memory, writeInt(64, aValue.getOffset()));
	}
	
	/**
	 * The as* helpers return null for a null source and otherwise a new view over the same buffer
	 * and offset, so they change the type seen, not the address.
	 */
	public static PointerValue asRef(Pointer sourcePointer) {
		return sourcePointer == null ? null : new PointerValue((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	public static Pointer asPointer(Pointer sourcePointer) {
		return sourcePointer == null ? null : new Pointer((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	public static Frame2 asFrame(Pointer sourcePointer) {
		return sourcePointer == null ? null : new Frame2((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	public static Frame asEntry(Pointer sourcePointer) {
		return sourcePointer == null ? null : new Frame((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	/**
	 * Static shortcut for queue.getMark(); a null queue throws NullPointerException.
	 */
	public static Pointer markOf(Frame2 queue) {
		return queue.getMark();
	}
	// The entry pointers are stored right after the structure; offset 0 holds their count.
	public static Frame findEntry(Frame2 queue, int index) {
		// The index must lie in [0, count), where count is the int at base. A negative index, one
		// at or past count, or any index when count is 0 gives null.
		if (index >= 0 && index < queue.readInt(base)) {
			// Example: a frame at offset 100 has its table at 100 + 68 = 168, so index 3 names the
			// 4-byte slot at 168 + 3 * 4 = 180. The pointer stored in that slot, obtained through
			// asPointer, becomes the returned Frame.
			return asEntry(asRef(Pointer.advance(asRef(
					asRef(asPointer(asFrame(Pointer
													.advance(queue, 1, Math.max(size, 1)))))),
												 index, Math.max(4, 1))).asPointer());
		}
		return null;
	}
}
