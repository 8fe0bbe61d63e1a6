/*
 * Section node holding only the inherited raw bytes, which setData can supply after the short
 * constructor. generateUsing calls generateDebugRanges, and equality is the DwarfSection check
 * narrowed to this subtype.
 */
package com.fenreren.A.B.A;

public class DebugRanges extends DwarfSection {
	public DebugRanges(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}

	public DebugRanges(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
	}
	
	/**
	 * Only payload changes, because this type keeps no parsed items.
	 */
	public void setData(byte[] data) {
		this.payload = data;
	}
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugRanges(this);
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
		// Objects of another section type fail here even when the superclass comparison passed.
		if (!(obj instanceof DebugRanges))
			return false;
		return true;
	}
}
