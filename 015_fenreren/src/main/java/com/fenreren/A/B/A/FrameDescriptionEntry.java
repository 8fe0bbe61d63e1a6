/*
 * Mutable record, a subclass of g, tying a CommonInformationEntry to a location address and size
 * and to an instruction span. Equality compares the four ints and then the linked entry by value
 * through Node.equalObjects. Two records that point at equal but distinct CommonInformationEntry
 * objects therefore still match.
 */
package com.fenreren.A.B.A;

public class FrameDescriptionEntry extends g {
	public CommonInformationEntry relatedCie;
	public int locationAddress;
	public int locationSize;
	public int instructionsOffset;
	public int instructionsLength;
	
	
	public FrameDescriptionEntry(CommonInformationEntry relatedCie,
			int locationAddress, int locationSize, int instructionsOffset,
			int instructionsLength) {
		super();
		this.relatedCie = relatedCie;
		this.locationAddress = locationAddress;
		this.locationSize = locationSize;
		this.instructionsOffset = instructionsOffset;
		this.instructionsLength = instructionsLength;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Includes relatedCie's own hash, which folds in its augmentation bytes. A null link adds
		// 0.
		int i31 = 31 * (31 * (31 * (31 * (31 * 1
				+ instructionsLength)
				+ instructionsOffset)
				+ locationAddress)
				+ locationSize)
				+ (relatedCie == null ? 0 : relatedCie.hashCode());
		return i31;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FrameDescriptionEntry))
			return false;
		FrameDescriptionEntry other = (FrameDescriptionEntry) obj;
		// Because && short-circuits, the comparison of the linked entry runs only when all four
		// ints already agree.
		return instructionsLength == other.instructionsLength
				&& instructionsOffset == other.instructionsOffset
				&& locationAddress == other.locationAddress
				&& locationSize == other.locationSize
				&& com.fenreren.e.tree.Node.equalObjects(relatedCie, other.relatedCie);
	}
	
	
	
}
