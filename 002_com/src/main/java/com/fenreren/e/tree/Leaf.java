package com.fenreren.e.tree;

import com.fenreren.elf.ElfValue;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.LeafEntry;

/**
 * Adds no fields. Equality is the Record field comparison plus the requirement that the other
 * object is a Leaf.
 */
public class Leaf extends Record implements LeafEntry {

	public Leaf(byte[] bytes, int kind, int offset, ElfValue origin, int flags, int size) {
		super(bytes, kind, offset, origin, flags, size);
	}

        @Override
	public void accept(ElfVisitor collection) {
		collection.visit(this);
	}

        @Override
	public int hashCode() {
		int result = super.hashCode();
		return result;
	}
	
        @Override
	public boolean equals(@LANVETO.c.b.b Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		if (!(obj instanceof Leaf)) { return false; }
		return true;
	}
	
}
