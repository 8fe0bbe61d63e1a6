/*
 * Section node that keeps, beside the bytes held by its superclass, an array of
 * com.fenreren.A.B.A.B.a items. The short constructor passes null data, so the section can exist
 * before it is filled through setData. generateUsing dispatches to the visitor's method for this
 * section, and equality adds the array to the inherited comparison.
 */
package com.fenreren.A.B.A;

import java.util.Arrays;

public class DebugAbbrev extends DwarfSection {
	public com.fenreren.A.B.A.B.a[] compilationUnits;
	
	
	/**
	 * Data and array both stay null until setData is called.
	 */
	public DebugAbbrev(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}
	
	public DebugAbbrev(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data, com.fenreren.A.B.A.B.a[] compilationUnits) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
		this.compilationUnits = compilationUnits;
	}
	
	/**
	 * Overwrites payload, a field inherited through DwarfSection, together with the array. Neither
	 * argument is copied.
	 */
	public void setData(byte[] data, com.fenreren.A.B.A.B.a[] compilationUnits) {
		this.payload = data;
		this.compilationUnits = compilationUnits;
	}
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugAbbrev(this);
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
		// The inherited fields are checked first, so the array comparison runs only when they
		// already match.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DebugAbbrev))
			return false;
		DebugAbbrev other = (DebugAbbrev) obj;
		return equalArrays(compilationUnits, other.compilationUnits);
	}
}
