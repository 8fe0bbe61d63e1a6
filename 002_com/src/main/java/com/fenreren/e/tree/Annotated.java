/*
 * A record that carries a raw content array and an optional symbol table. The constructor leaves
 * the table null, so it must be assigned through the public digest field before getSymbolTable is
 * called. Equality and hashing extend the base record with the content bytes and the table.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Quantity;
import com.fenreren.format.Section;
import com.fenreren.format.Sheet;
import com.fenreren.format.Visitor;

import java.util.Arrays;

public class Annotated extends Record implements Sheet {

	public byte[] data;
	
	@LANVETO.lang.annotation.Nullable
	public SymbolTable digest;

	public Annotated(byte[] bytes, int kind, int flags, Quantity origin, int size, int alignment, byte[] data) {
		super(bytes, kind, flags, origin, size, alignment);
		this.data = data;
	}
	
        @Override
	public byte[] getContent() {
		return this.data;
	}
	
        @Override
	public Section getSymbolTable() {
		assert this.digest != null;
		return this.digest;
	}
	
        @Override
	public void accept(Visitor collection) {
		collection.visit(this);
	}

        @Override
	public int hashCode() {
		int result;
		result = super.hashCode();
		result = 31 * result + Arrays.hashCode(this.data);
		// The table is hashed and compared through its own hashCode and equals, not through
		// Record.hashOf and sameRecord as the sibling records do.
		result = 31 * result + (this.digest == null ? 0 : this.digest.hashCode());
		return result;
	}

        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		if (!(obj instanceof Annotated)) { return false; }
		Annotated other = (Annotated)obj;
		if (!equalBytes(this.data, other.data)) { return false; }
		if (!equalObjects(this.digest, other.digest)) { return false; }
		return true;
	}
	
}
