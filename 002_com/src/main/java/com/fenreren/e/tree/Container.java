package com.fenreren.e.tree;

import com.fenreren.elf.ContainerEntry;
import com.fenreren.elf.ElfValue;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.RecordEntry;
import com.fenreren.elf.RelocationEntry;
import com.fenreren.elf.SymbolTableEntry;

import java.util.Arrays;

/**
 * Record holding a prefix table, relocation children and an optional trailing Sized record. All
 * three start null and are assigned after construction.
 */
public class Container extends Record implements ContainerEntry {

	@LANVETO.c.b.b
	public SymbolTable prefix;
	
	@LANVETO.c.b.b
	public Relocation[] children;
	
	@LANVETO.c.b.b
	public Sized suffix;

	public Container(byte[] bytes, int kind, int offset, ElfValue origin, int flags, int size) {
		super(bytes, kind, offset, origin, flags, size);
	}

	/**
	 * True only when kind is exactly 4.
	 */
	public boolean isKindFour() {
		if (this.kind != 4) {
			return false;
		}
		return true;
	}
	
        @Override
	public void accept(ElfVisitor collection) {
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
		// Arrays.hashCode gives 0 for null children and hashes element by element, in line with
		// equalArrays.
		result = 31 * result + Arrays.hashCode(this.children);
		result = 31 * result + Record.hashOf(this.prefix);
		result = 31 * result + Record.hashOf(this.suffix);
		return result;
	}

        @Override
	public boolean equals(@LANVETO.c.b.b Object obj) {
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
	public RelocationEntry[] getChildren() {
		// Children must be set, through setChildren or the field, before this is read.
		assert this.children != null;
		return this.children;
	}
	
        @Override
	@LANVETO.c.b.b
	public RecordEntry getSuffix() {
		// Returns null when there is no suffix. getPrefix has no assertion and can also return
		// null.
		return this.suffix;
	}
	
        @Override
	public SymbolTableEntry getPrefix() {
		return this.prefix;
	}
	
}
