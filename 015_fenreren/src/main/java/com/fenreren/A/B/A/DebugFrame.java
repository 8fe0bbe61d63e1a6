/*
 * Section node whose parsed content is an array of g. Both CommonInformationEntry and
 * FrameDescriptionEntry extend g, so one array can mix the two kinds. setData fills a section
 * built with the short constructor, and equality extends the inherited check with the array.
 */
package com.fenreren.A.B.A;

import java.util.Arrays;

public class DebugFrame extends DwarfSection {
	/**
	 * Elements may be of either g subclass, and each one's own equals decides comparisons.
	 */
	public g[] entries;
	
	
	public DebugFrame(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}
	
	public DebugFrame(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data, g[] entries) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
		this.entries = entries;
	}
	
	/**
	 * Swaps in new bytes and entries at once, keeping the given references.
	 */
	public void setData(byte[] data, g[] entries) {
		this.payload = data;
		this.entries = entries;
	}
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugFrame(this);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int i31 = 31 * super.hashCode() + Arrays.hashCode(entries);
		return i31;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DebugFrame))
			return false;
		DebugFrame other = (DebugFrame) obj;
		return equalArrays(entries, other.entries);
	}
}
