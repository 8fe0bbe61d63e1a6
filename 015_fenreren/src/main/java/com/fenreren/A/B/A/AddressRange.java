/*
 * Mutable pair of a 64-bit start and length with value-based equality and hashing.
 */
package com.fenreren.A.B.A;

public class AddressRange {
	public long start;
	public long length;
	
	
	public AddressRange(long start, long length) {
		super();
		this.start = start;
		this.length = length;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Each long is folded to an int by XORing its high and low halves. For example, start 16
		// and length 4 give 31*(31+4)+16 = 1101.
		int i31 = 31 * (31 * 1 + (int) (length ^ (length >>> 32))) + (int) (start ^ (start >>> 32));
		return i31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AddressRange))
			return false;
		AddressRange other = (AddressRange) obj;
		if (length != other.length)
			return false;
		if (start != other.start)
			return false;
		return true;
	}
	
	
	
}
