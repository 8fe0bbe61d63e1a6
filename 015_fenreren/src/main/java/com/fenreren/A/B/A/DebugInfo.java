/*
 * Section node carrying the inherited raw bytes plus an array of com.fenreren.A.B.A.B.c items, the
 * same element type that PubNameEntry points to. The short constructor defers data to setData.
 * generateUsing sends the object to generateDebugInfo, and equality layers the array over the
 * superclass check.
 */
package com.fenreren.A.B.A;

import java.util.Arrays;

public class DebugInfo extends DwarfSection {
	public com.fenreren.A.B.A.B.c[] compilationUnits;
	
	
	/**
	 * Builds an empty section in which both payload and the item array are null.
	 */
	public DebugInfo(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}
	
	public DebugInfo(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data, com.fenreren.A.B.A.B.c[] compilationUnits) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
		this.compilationUnits = compilationUnits;
	}
	
	/**
	 * Sets payload and compilationUnits together without copying either array.
	 */
	public void setData(byte[] data, com.fenreren.A.B.A.B.c[] compilationUnits) {
		this.payload = data;
		this.compilationUnits = compilationUnits;
	}
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugInfo(this);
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
		if (!(obj instanceof DebugInfo))
			return false;
		DebugInfo other = (DebugInfo) obj;
		// The array is compared only after the inherited state and the exact subtype have already
		// matched.
		if (!equalArrays(compilationUnits, other.compilationUnits))
			return false;
		return true;
	}
}
