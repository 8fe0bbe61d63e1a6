/*
 * Section node with no parsed structure beyond the inherited raw bytes. setData fills a section
 * built empty. generateUsing dispatches to generateDebugLoc, and hashing and equality add nothing
 * to the superclass result apart from a subtype check.
 */
package com.fenreren.A.B.A;

public class DebugLoc extends DwarfSection {
	public DebugLoc(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}
	
	public DebugLoc(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
	}
	
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugLoc(this);
	}
	
	/**
	 * Replaces only payload, since this type keeps no parsed array.
	 */
	public void setData(byte[] data) {
		this.payload = data;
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
		// A section equal at the DwarfSection level still fails here unless it is also a DebugLoc.
		if (!(obj instanceof DebugLoc))
			return false;
		return true;
	}
}
