/*
 * Views a header whose int at offset 0 is wrapped as a FieldArray tag and whose int at offset 4 is
 * wrapped as a Base length; flagsOffset 8 has only its constant here. Record.findHeader steps
 * through these headers 8 bytes at a time and compares getTag by address.
 */
package com.fenreren.exec.frame;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import com.fenreren.memory.base.Base;
import ist.microjvm.heap.FieldArray;

public class Header2 extends Address {
	public static final int tagOffset = 0;
	public static final int lengthOffset = 4;
	public static final int flagsOffset = 8;
	
	public Header2 (char baseOffset) { super(baseOffset); }
	public Header2 (int baseOffset) { super(baseOffset); }
	public Header2 (MemoryBuffer aMemory, char baseOffset) { super(aMemory, baseOffset); }
	public Header2 (MemoryBuffer aMemory, int baseOffset) { super(aMemory, baseOffset); }
	public Base getLength() {
		return new Base((MemoryBuffer)memory, readInt(4));
	}
	public Base setLength(Base aValue) {
		return new Base((MemoryBuffer)memory, writeInt(4, aValue.getOffset()));
	}
	public FieldArray getTag() {
		return new FieldArray((MemoryBuffer)memory, readInt(0));
	}
	public FieldArray setTag(FieldArray aValue) {
		return new FieldArray((MemoryBuffer)memory, writeInt(0, aValue.getOffset()));
	}
}
