/*
 * Section node carrying only the inherited raw bytes, fillable later through setData.
 * generateUsing dispatches to generateDebugStr, and equality adds nothing beyond the superclass
 * check and a subtype test.
 */
package com.fenreren.A.B.A;

public class DebugStr extends DwarfSection {
	public DebugStr(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}
	public DebugStr(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
	}
	
	/**
	 * Assigns payload directly, without copying the array.
	 */
	public void setData(byte[] data) {
		this.payload = data;
	}
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugStr(this);
	}
	
	@Override
	public int hashCode() {
		int i31 = super.hashCode();
		return i31;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Keeps equal bytes in a different section type from matching this one.
		if (!(obj instanceof DebugStr))
			return false;
		return true;
	}
}
