/*
 * Section node pairing the inherited raw bytes with an array of com.fenreren.A.B.A.B.b items. A
 * section may be built empty through the short constructor and filled later by setData.
 * generateUsing routes to generateDebugAranges on the visitor, and hashing and equality extend the
 * superclass result with the array.
 */
package com.fenreren.A.B.A;

import java.util.Arrays;

public class DebugAranges extends DwarfSection {
	public com.fenreren.A.B.A.B.b[] compilationUnits;
	
	
	/**
	 * Leaves payload and compilationUnits null, so callers must not read either before setData.
	 */
	public DebugAranges(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}
	
	public DebugAranges(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data, com.fenreren.A.B.A.B.b[] compilationUnits) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
		this.compilationUnits = compilationUnits;
	}
	
	/**
	 * Replaces the raw bytes and the item array together, storing both references as given.
	 */
	public void setData(byte[] data, com.fenreren.A.B.A.B.b[] compilationUnits) {
		this.payload = data;
		this.compilationUnits = compilationUnits;
	}
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugAranges(this);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int i31 = 31 * super.hashCode() + Arrays.hashCode(compilationUnits);
		return i31;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Short-circuits on any difference in inherited state before the subtype check and the
		// array comparison.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DebugAranges))
			return false;
		DebugAranges other = (DebugAranges) obj;
		return equalArrays(compilationUnits, other.compilationUnits);
	}
}
