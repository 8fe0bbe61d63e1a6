/*
 * Section node carrying only the inherited raw bytes, with no parsed items. It can be created
 * empty and given data later through setData. generateUsing calls generateDebugMacInfo, and
 * equality relies on the superclass plus a DebugMacInfo subtype check.
 */
package com.fenreren.A.B.A;

public class DebugMacInfo extends DwarfSection {
	public DebugMacInfo(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}

	public DebugMacInfo(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
	}
	
	/**
	 * Sets only payload, storing the given array reference.
	 */
	public void setData(byte[] data) {
		this.payload = data;
	}
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugMacInfo(this);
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
		// Rejects an object equal at the superclass level when it is not a DebugMacInfo.
		if (!(obj instanceof DebugMacInfo))
			return false;
		return true;
	}
}
