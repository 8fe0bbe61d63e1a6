package com.fenreren.e.tree;

import com.fenreren.elf.ElfValue;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.KeyedEntry;
import com.fenreren.elf.StringTableEntry;

import java.util.Arrays;

/**
 * Record with key bytes fixed at construction and a string table key assigned later. The key
 * starts out null.
 */
public class Keyed extends Record implements KeyedEntry {
	
	public byte[] keyData;
	
	@LANVETO.c.b.b
	public StringTable key;

	public Keyed(byte[] bytes, int kind, int offset, ElfValue origin, int flags, int size, byte[] keyData) {
		super(bytes, kind, offset, origin, flags, size);
		this.keyData = keyData;
	}
	
        @Override
	public byte[] getKeyData() {
		return this.keyData;
	}
	
        @Override
	public StringTableEntry getKey() {
		// Valid only after the key has been set. With assertions disabled, null passes through.
		assert this.key != null;
		return this.key;
	}
	
        @Override
	public void accept(ElfVisitor collection) {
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
	public boolean equals(@LANVETO.c.b.b Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		if (!(obj instanceof Keyed)) { return false; }
		Keyed other = (Keyed)obj;
		if (!equalBytes(this.keyData, other.keyData)) { return false; }
		// Two missing keys count as equal; one missing and one present count as unequal.
		if (!Record.sameRecord(this.key, other.key)) { return false; }
		return true;
	}
	
}
