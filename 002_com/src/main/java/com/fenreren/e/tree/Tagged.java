/*
 * A record with fixed tag data and an optional symbol table. The data is final, while the table is
 * left null by the constructor. The table must be assigned through the public tag field before
 * getSymbolTable is called, because its assertion rejects null. Equality and hashing add the data
 * contents and the table's base record fields.
 */
package com.fenreren.e.tree;

import com.fenreren.format.ClassLinker;
import com.fenreren.format.Quantity;
import com.fenreren.format.Section;
import com.fenreren.format.Visitor;

import java.util.Arrays;

public class Tagged extends Record implements ClassLinker {
	
	@LANVETO.lang.annotation.Nullable
	public SymbolTable tag;
	
	/**
	 * Final and private, so it always holds the constructor's array, which getContent returns
	 * without a copy.
	 */
	private final byte[] tagData;

	public Tagged(byte[] bytes, int kind, int flags, Quantity origin, int size, int alignment, byte[] tagData) {
		super(bytes, kind, flags, origin, size, alignment);
		this.tagData = tagData;
	}
	
        @Override
	public byte[] getContent() {
		return this.tagData;
	}
	
        @Override
	public Section getSymbolTable() {
		assert this.tag != null;
		return this.tag;
	}
	
        @Override
	public void accept(Visitor collection) {
		collection.visit(this);
	}
	
        @Override
	public int hashCode() {
		int result;
		
		result = super.hashCode();
		result = 31 * result + Arrays.hashCode(this.tagData);
		result = 31 * result + Record.hashOf(this.tag);
		
		return result;
	}
	
        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		if (!(obj instanceof Tagged)) { return false; }
		
		Tagged other = (Tagged)obj;
		if (!equalBytes(this.tagData, other.tagData)) { return false; }
		if (!Record.sameRecord(this.tag, other.tag)) { return false; }
		
		return true;
	}
	
}
