/*
 * A record that groups an array of relocation children with two optional related records: a symbol
 * table (prefix) and a sized target (suffix). The constructor sets none of the three. children
 * must be assigned before getRelocations is called, because its assertion rejects null. Equality
 * compares the children with their full equals, but compares prefix and suffix by base record
 * fields only.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Element;
import com.fenreren.format.Quantity;
import com.fenreren.format.Section;
import com.fenreren.format.Visitor;

import java.util.Arrays;

public class Container extends Record implements com.fenreren.format.Container {

	@LANVETO.lang.annotation.Nullable
	public SymbolTable prefix;
	
	@LANVETO.lang.annotation.Nullable
	public Relocation[] children;
	
	@LANVETO.lang.annotation.Nullable
	public Sized suffix;

	public Container(byte[] bytes, int kind, int flags, Quantity origin, int size, int alignment) {
		super(bytes, kind, flags, origin, size, alignment);
	}

	public boolean isKindFour() {
		// True only when kind is exactly 4.
		if (this.kind != 4) {
			return false;
		}
		return true;
	}
	
        @Override
	public void accept(Visitor collection) {
		collection.visit(this);	
	}
	
	/**
	 * Replaces the children and resets the flags to zero.
	 */
	public void setChildren(Relocation[] children) {
		this.children = children;
		this.flags = 0;
	}

        @Override
	public int hashCode() {
		int result;
		result = super.hashCode();
		// Arrays.hashCode gives 0 for a null array and uses each child's own hashCode, matching
		// equalArrays in equals, which calls each child's equals.
		result = 31 * result + Arrays.hashCode(this.children);
		result = 31 * result + Record.hashOf(this.prefix);
		result = 31 * result + Record.hashOf(this.suffix);
		return result;
	}

        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		if (!(obj instanceof Container)) { return false; }
		Container other = (Container)obj;
		if (!equalArrays(this.children, other.children)) { return false; }
		if (!Record.sameRecord(this.prefix, other.prefix)) { return false; }
		if (!Record.sameRecord(this.suffix, other.suffix)) { return false; }
		return true;
	}
	
        @Override
	public Element[] getRelocations() {
		assert this.children != null;
		return this.children;
	}
	
        @Override
	@LANVETO.lang.annotation.Nullable
	public com.fenreren.format.Node getTarget() {
		return this.suffix;
	}
	
        @Override
	public Section getSymbolTable() {
		// Unlike getRelocations, this returns prefix without an assertion, so the result may be
		// null.
		return this.prefix;
	}
	
}
