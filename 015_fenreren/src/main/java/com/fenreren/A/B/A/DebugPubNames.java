/*
 * Section node pairing the inherited raw bytes with an array of PubNameEntry records. It can be
 * built empty and completed with setData. generateUsing routes to generateDebugPubNames, and
 * equality and hashing add the entry array, compared element by element, to the inherited result.
 */
package com.fenreren.A.B.A;

import java.util.Arrays;

public class DebugPubNames extends DwarfSection {
	public PubNameEntry[] entries;
	
	
	/**
	 * Entries and payload both start as null.
	 */
	public DebugPubNames(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, null);
	}
	
	public DebugPubNames(byte[] name, int nameOffset, int nameLength, com.fenreren.format.Quantity owner, int offset, int size, int alignment, byte[] data, PubNameEntry[] entries) {
		super(name, nameOffset, nameLength, owner, offset, size, alignment, data);
		this.entries = entries;
	}
	
	/**
	 * Replaces bytes and entries together, keeping the references passed in.
	 */
	public void setData(byte[] data, PubNameEntry[] entries) {
		this.payload = data;
		this.entries = entries;
	}
	
	@Override
	public void generateUsing(p visitor) {
		visitor.generateDebugPubNames(this);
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
		if (!(obj instanceof DebugPubNames))
			return false;
		DebugPubNames other = (DebugPubNames) obj;
		// Runs only after the inherited state and the subtype have matched, so differing raw bytes
		// return false before any entry is compared.
		if (!equalArrays(entries, other.entries))
			return false;
		return true;
	}
}
