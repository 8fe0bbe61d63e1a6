/*
 * Mutable value record holding an integer code, an entry tag, a children flag and an array of
 * attributes. generateUsing hands the object to a visitor of type p. equals and hashCode cover all
 * four fields, so separately built declarations with the same contents count as equal.
 */
package com.fenreren.A.B.A;

import java.util.Arrays;

public class AbbreviationDeclaration {
	public int code;
	
	public int entryTag;
	
	public boolean hasChildren;
	
	public com.fenreren.A.B.A.A.b[] attributes;
	
	
	
	/**
	 * The entryType argument lands in entryTag, and the attributes array is stored by reference,
	 * not copied.
	 */
	public AbbreviationDeclaration(int code, int entryType, boolean hasChildren,
			 com.fenreren.A.B.A.A.b[] attributes) {
		super();
		this.code = code;
		this.entryTag = entryType;
		this.hasChildren = hasChildren;
		this.attributes = attributes;
	}
	
	
	public void generateUsing(p visitor) {
		visitor.generateAbbreviationDeclaration(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The flag mixes in as 1231 for true and 1237 for false, the constants Boolean.hashCode
		// uses. A null attributes array adds 0 through Arrays.hashCode.
		int i31 = 31 * (31 * (31 * (31 * 1 + Arrays.hashCode(attributes)) + code) + entryTag) + (hasChildren ? 1231 : 1237);
		return i31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AbbreviationDeclaration))
			return false;
		AbbreviationDeclaration other = (AbbreviationDeclaration) obj;
		if (!com.fenreren.e.tree.Node.equalArrays(attributes, other.attributes))
			return false;
		if (code != other.code)
			return false;
		if (entryTag != other.entryTag)
			return false;
		if (hasChildren != other.hasChildren)
			return false;
		return true;
	}
	
	
	
}
