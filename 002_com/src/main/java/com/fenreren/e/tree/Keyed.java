/*
 * A record that carries raw key data and an optional string table. The constructor leaves the
 * table null, so it must be assigned through the public key field before getStringTable is called,
 * because its assertion rejects null. Equality and hashing add the data contents and the table's
 * base record fields to those of Record.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Blob;
import com.fenreren.format.Bundle;
import com.fenreren.format.Quantity;
import com.fenreren.format.Visitor;

import java.util.Arrays;

public class Keyed extends Record implements Bundle {
	
	public byte[] keyData;
	
	@LANVETO.lang.annotation.Nullable
	public StringTable key;

	public Keyed(byte[] bytes, int kind, int flags, Quantity origin, int size, int alignment, byte[] keyData) {
		super(bytes, kind, flags, origin, size, alignment);
		this.keyData = keyData;
	}
	
        @Override
	public byte[] getContent() {
		return this.keyData;
	}
	
        @Override
	public Blob getStringTable() {
		assert this.key != null;
		return this.key;
	}
	
        @Override
	public void accept(Visitor collection) {
		collection.visit(this);
	}
	
        @Override
	public int hashCode() {
		int result;
		result = super.hashCode();
		result = 31 * result + Arrays.hashCode(this.keyData);
		result = 31 * result + Record.hashOf(this.key);
		return result;
	}
	
        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		if (!(obj instanceof Keyed)) { return false; }
		Keyed other = (Keyed)obj;
		if (!equalBytes(this.keyData, other.keyData)) { return false; }
		// Only the table's base Record fields count here, through sameRecord, matching hashOf in
		// hashCode.
		if (!Record.sameRecord(this.key, other.key)) { return false; }
		return true;
	}
	
}
