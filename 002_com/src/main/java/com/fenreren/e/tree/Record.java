/*
 * Abstract base for records: it stores the name bytes, kind, flags, address, size and alignment
 * given at construction. It also links to an optional parent header, attribute segment and next
 * record, which the constructor leaves unset. sameAs and computeHash define the base equality and
 * hash that subclasses extend and that other types use through sameRecord and hashOf. Both follow
 * the attribute and next links recursively. clone replaces the attribute with a copy but shares
 * everything else.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Quantity;
import com.fenreren.format.Spec;
import com.fenreren.format.Unit;
import com.fenreren.format.Visitor;

import java.util.Arrays;

/**
 * Equality covers origin, size, alignment, attribute, next, bytes, count, parent, flags and kind.
 * Index is not compared, so records differing only in index are equal.
 */
public abstract class Record extends Node implements com.fenreren.format.Node {
	
	public byte[] bytes;
	
	public int kind;
	
	public int alignment;
	
	public int size;
	
	public Quantity origin;
	
	public int flags;

	@LANVETO.lang.annotation.Nullable
	public Header parent;
	
	/**
	 * Served as getOffset, and part of both equality and the hash.
	 */
	public int count;
	
	@LANVETO.lang.annotation.Nullable
	public Segment attribute;
	
	@LANVETO.lang.annotation.Nullable
	public Record next;

	/**
	 * Starts at -1, and no method here reads or writes it.
	 */
	public int index = -1;
	
	public Record(byte[] bytes, int kind, int flags, Quantity origin, int size, int alignment) {
		this.bytes = bytes;
		this.kind = kind;
		this.alignment = alignment;
		this.origin = origin;
		this.flags = flags;
		this.size = size;
	}
	
        @Override
	public byte[] getNameBytes() {
		return this.bytes;
	}
	
        @Override
	public int getType() {
		return this.kind;
	}
	
        @Override
	public Quantity getAddress() {
		return this.origin;
	}
	
        @Override
	public int getSize() {
		return this.size;
	}
	
        @Override
	public int getAlignment() {
		return this.alignment;
	}
	
        @Override
	@LANVETO.lang.annotation.Nullable
	public Unit getGroup() {
		return this.attribute;
	}
	
        @Override
	@LANVETO.lang.annotation.Nullable
	public Spec getParent() {
		return this.parent;
	}
	
        @Override
	public int getFlags() {
		return this.flags;
	}
	
        @Override
	public abstract void accept(Visitor collection);

        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		if (!(obj instanceof Record)) { return false; }
		// Any Record subtype passes this check; subclasses that add state check their own type
		// after calling this.
		return this.sameAs((Record)obj);
	}

	public boolean sameAs(Record other) {
		
		if (!equalObjects(this.origin, other.origin)) { return false; }
		if (this.size != other.size) { return false; }
		if (this.alignment != other.alignment) { return false; }
		// attribute and next are compared with sameAs, which recurses, so a chain of next links is
		// compared record by record to its end.
		if (!Record.sameRecord(this.attribute, other.attribute)) { return false; }
		if (!Record.sameRecord(this.next, other.next)) { return false; }
		// The name array is compared by identity while computeHash hashes its contents; identical
		// arrays hash alike.
		if (this.bytes != other.bytes) { return false; }
		if (this.count != other.count) { return false; }
		// The parent is compared through Header.sameValue, which ignores its offset.
		if (!Header.sameValue(this.parent, other.parent)) { return false; }
		if (this.flags != other.flags) { return false; }
		if (this.kind != other.kind) { return false; }
		
		return true;
	}
	
	public static boolean sameRecord(Record a, Record b) {
		if (a == b) {
			return true;
		} else if (a == null || b == null) {
			return false;
		}
		return a.sameAs(b);
	}
	
	public static int hashOf(Record record) {
		// Uses the base computeHash rather than hashCode, so a subclass's extra fields never enter
		// the hash of a record that refers to it; this matches sameRecord, which uses sameAs.
		return record == null ? 0 : record.computeHash();
	}
	
        @Override
	public int hashCode() {
		return this.computeHash();
	}
	
	/**
	 * Folds ten fields in the same order as sameAs; a null origin, attribute, next or parent each
	 * contributes 0.
	 */
	public int computeHash() {
		int result = 1;

		result = 31 * result + (this.origin == null ? 0 : this.origin.hashCode());
		result = 31 * result + this.size;
		result = 31 * result + this.alignment;
		result = 31 * result + Record.hashOf(this.attribute);
		result = 31 * result + Record.hashOf(this.next);
		result = 31 * result + Arrays.hashCode(this.bytes);
		result = 31 * result + this.count;
		result = 31 * result + Header.hashOf(this.parent);
		result = 31 * result + this.flags;
		result = 31 * result + this.kind;
		
		return result;
	}
	
        @Override
	public int getOffset() {
		return this.count;
	}

        @Override
	@LANVETO.lang.annotation.Nullable
	public Record getLinkedSection() {
		return this.next;
	}

        @Override
	public Record clone() {
		
		Record copy = (Record) super.clone();
		
		Segment attribute = copy.attribute;
		if (attribute != null) {
			// The copy gets the attribute's clone in place of the shared one; next, parent, origin
			// and the name array stay shared with the original.
			copy.attribute = (Segment) attribute.clone();
		}
		
		return copy;
	}
	
}
