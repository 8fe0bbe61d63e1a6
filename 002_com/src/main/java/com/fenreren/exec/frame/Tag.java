/*
 * Reads variable-length tags laid out as one kind byte followed by kind payload bytes, so a tag
 * occupies 1 + kind bytes and the next begins right after. getPayload points one byte in, and
 * getEntry adds the kind length on top, which Record.resolveTag uses to walk a chain.
 */
package com.fenreren.exec.frame;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.ByteValue;

public class Tag extends Address {
	public static final int kindOffset = 0;
	public static final int payloadOffset = 1;
	
	public Tag (char baseOffset) { super(baseOffset); }
	public Tag (int baseOffset) { super(baseOffset); }
	public Tag (MemoryBuffer aMemory, char baseOffset) { super(aMemory, baseOffset); }
	public Tag (MemoryBuffer aMemory, int baseOffset) { super(aMemory, baseOffset); }
	/**
	 * Masking with 0xff reads the byte unsigned, so 0xFF gives a length of 255 rather than -1.
	 */
	public final int getKind() {
		return readByte(kindOffset) & 0xff;
	}
	
	public final ByteValue getPayload() {
		return asSpan(asPointer
					 (asTag
						  (Pointer
							   .advance(this, 1, Math.max(1, 1)))));
	}
	
	// The next tag starts right after the payload, whose length is the kind byte.
	public final ByteValue getEntry() {
		// Example: a tag at 500 with kind 4 has its payload at 501 to 504 and its entry at 505;
		// kind 0 puts the entry at 501.
		return asSpan
					 (Pointer
						  .advance(getPayload(), getKind(),
												Math.max(1, 1)));
	}
	
	public static ByteValue asSpan(Pointer sourcePointer) {
		return sourcePointer == null ? null : new ByteValue((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	public static Pointer asPointer(Pointer sourcePointer) {
		return sourcePointer == null ? null : new Pointer((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
	public static Tag asTag(Pointer sourcePointer) {
		return sourcePointer == null ? null : new Tag((MemoryBuffer)sourcePointer.memory, sourcePointer.offset);
	}
}
