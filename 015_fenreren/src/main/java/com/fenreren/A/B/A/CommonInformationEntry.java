/*
 * Mutable record of an augmentation byte array, code and data alignment factors, a return address
 * register number, and the offset and length of an instruction span, declared as a subclass of g.
 * Equality covers all six fields, with the byte array compared through Node.equalBytes.
 * FrameDescriptionEntry objects point back to instances of this type.
 */
package com.fenreren.A.B.A;

import java.util.Arrays;

public class CommonInformationEntry extends g {
	public byte[] augmentation;
	public int codeAlignmentFactor;
	public int dataAlignmentFactor;
	public int returnAddressRegister;
	public int instructionsOffset;
	public int instructionsLength;
	
	
	public CommonInformationEntry(byte[] augmentation, int codeAlignmentFactor,
			int dataAlignmentFactor, int returnAddressRegister,
			int instructionsOffset, int instructionsLength) {
		super();
		this.augmentation = augmentation;
		this.codeAlignmentFactor = codeAlignmentFactor;
		this.dataAlignmentFactor = dataAlignmentFactor;
		this.returnAddressRegister = returnAddressRegister;
		this.instructionsOffset = instructionsOffset;
		this.instructionsLength = instructionsLength;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Fields fold in the order augmentation, code factor, data factor, length, offset,
		// register, which differs from the constructor's order. Arrays.hashCode gives 0 for a null
		// augmentation.
		int i31 = 31 * (31 * (31 * (31 * (31 * (31 * 1 + Arrays.hashCode(augmentation)) 
				+ codeAlignmentFactor) 
				+ dataAlignmentFactor) 
				+ instructionsLength) 
				+ instructionsOffset) 
				+ returnAddressRegister;
		return i31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CommonInformationEntry))
			return false;
		CommonInformationEntry other = (CommonInformationEntry) obj;
		return com.fenreren.e.tree.Node.equalBytes(augmentation, other.augmentation)
				&& codeAlignmentFactor == other.codeAlignmentFactor
				&& dataAlignmentFactor == other.dataAlignmentFactor
				&& instructionsLength == other.instructionsLength
				&& instructionsOffset == other.instructionsOffset
				&& returnAddressRegister == other.returnAddressRegister;
	}
	
	
}
