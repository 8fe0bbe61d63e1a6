/*
 * Section node holding the inherited raw bytes and an array of com.fenreren.A.B.A.B.d items. It
 * can be created empty and filled later by setData. generateUsing routes to generateDebugLine, and
 * hashing and equality add the array to the result from DwarfSection.
 */
package com.fenreren.A.B.A;

import java.util.Arrays;

public class DebugLine extends DwarfSection {
	public com.fenreren.A.B.A.B.d[] compilationUnits;
	
	
	/**
	 * Both payload and compilationUnits start as null here.
	 */
	public DebugLine(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}
	
	public DebugLine(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data, com.fenreren.A.B.A.B.d[] compilationUnits) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
		this.compilationUnits = compilationUnits;
	}
	
	/**
	 * Assigns new bytes and items at once, storing the references as given.
	 */
	public void setData(byte[] data, com.fenreren.A.B.A.B.d[] compilationUnits) {
		this.payload = data;
		this.compilationUnits = compilationUnits;
	}
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugLine(this);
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
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DebugLine))
			return false;
		DebugLine other = (DebugLine) obj;
		// The array is reached only when the inherited fields and the subtype check both pass.
		if (!equalArrays(compilationUnits, other.compilationUnits))
			return false;
		return true;
	}
}
