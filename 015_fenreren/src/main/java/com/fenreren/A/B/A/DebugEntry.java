/*
 * Tree node linking an AbbreviationDeclaration to an array of attribute values and, once set, an
 * array of child nodes. Equality and hashing recurse into the children, so comparing or hashing
 * two entries walks both whole subtrees.
 */
package com.fenreren.A.B.A;

import java.util.Arrays;

public class DebugEntry  {
	public AbbreviationDeclaration declaration;
	
	public com.fenreren.A.B.A.A.c[] attributes;
	
	
	/**
	 * Null after construction, and assigned only through setChildEntries.
	 */
	public DebugEntry[] childEntries;
	
	public DebugEntry(AbbreviationDeclaration declaration,
			com.fenreren.A.B.A.A.c[] attributes) {
		super();
		this.declaration = declaration;
		this.attributes = attributes;
	}
	
	public void setChildEntries(DebugEntry[] childEntries) {
		this.childEntries = childEntries;
	}
	
	public void generateUsing(p visitor) {
		visitor.generateDebugEntry(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Arrays.hashCode calls hashCode on each child, so the hash covers the whole subtree. A
		// null child array or a null declaration adds 0.
		int i31 = 31 * (31 * (31 * 1 + Arrays.hashCode(attributes)) + Arrays.hashCode(childEntries)) + (declaration == null ? 0 : declaration.hashCode());
		return i31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DebugEntry))
			return false;
		DebugEntry other = (DebugEntry) obj;
		return com.fenreren.e.tree.Node.equalArrays(attributes, other.attributes)
				&& com.fenreren.e.tree.Node.equalArrays(childEntries, other.childEntries)
				&& com.fenreren.e.tree.Node.equalObjects(declaration, other.declaration);
	}
	
	
}
