/*
 * Mutable record of a starting offset, a reference to a com.fenreren.A.B.A.B.c item, a contents
 * size and a data offset and length. Equality and hashing cover all five fields. Unlike the other
 * records here, debugInfo is compared with its own equals rather than through a Node helper.
 */
package com.fenreren.A.B.A;

public class PubNameEntry {
	public int offsetStart;
	public com.fenreren.A.B.A.B.c debugInfo;
	public int debugInfoContentsSize;
	public int dataOffset;
	public int dataLength;
	
	
	public PubNameEntry(int offsetStart,
				com.fenreren.A.B.A.B.c debugInfo, int debugInfoContentsSize,
			int dataOffset, int dataLength) {
		super();
		this.offsetStart = offsetStart;
		this.debugInfo = debugInfo;
		this.debugInfoContentsSize = debugInfoContentsSize;
		this.dataOffset = dataOffset;
		this.dataLength = dataLength;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Fields fold as dataLength, dataOffset, debugInfo, debugInfoContentsSize, offsetStart.
		// For example, all ints equal to 1 with a null debugInfo give 32, then 993, 30783, 954274
		// and finally 29582495.
		int i = 31 * (31 * (31 * (31 * (31 * 1 + dataLength) + dataOffset) + (debugInfo == null ? 0 : debugInfo.hashCode()))
				+ debugInfoContentsSize) + offsetStart;
		return i;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PubNameEntry))
			return false;
		PubNameEntry other = (PubNameEntry) obj;
		if (dataLength != other.dataLength)
			return false;
		if (dataOffset != other.dataOffset)
			return false;
		// A null debugInfo matches only another null. Otherwise equals is called on this side's
		// object.
		if (debugInfo == null) {
			if (other.debugInfo != null)
				return false;
		} else if (!debugInfo.equals(other.debugInfo))
			return false;
		if (debugInfoContentsSize != other.debugInfoContentsSize)
			return false;
		if (offsetStart != other.offsetStart)
			return false;
		return true;
	}
	
	
	
}
