/*
 * Copies the eight values of an ElfEntry into fields at construction and serves them through the
 * Spec getters. Equality and hashing go through sameFields and computeHash, which Record and
 * Composite reuse. The static sameValue and hashOf wrap those two methods for references that may
 * be null.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Quantity;
import com.fenreren.format.Spec;
import com.fenreren.e.elfmodel.ElfEntry;

/**
 * Fields come from an ElfEntry model: id from type, left from virtualAddress, right from
 * physicalAddress, depth from offset, height from fileSize, width from memorySize, level from flags,
 * mode from alignment.
 */
public abstract class Header extends Node implements Spec {

	public int id;
	
	public int width;
	
	public Quantity left;
	
	public Quantity right;
	
	/**
	 * This field is final, unlike the others, and is left out of sameFields and computeHash, so
	 * two headers that differ only in offset are equal.
	 */
	private final int depth;
	
	public int height;
	
	public int level;
	
	public int mode;
	
	/**
	 * Starts at -1; no method here reads or writes it, and it takes no part in equality or
	 * hashing.
	 */
	public int cursor = -1;
	
	public Header(ElfEntry model) {

		this.id = model.type;
		this.left = model.virtualAddress;
		this.right = model.physicalAddress;
		this.depth = model.offset;
		this.height = model.fileSize;
		this.width = model.memorySize;
		this.level = model.flags;
		this.mode = model.alignment;
	}
	
	public static boolean sameValue(Header a, Header b) {
		// Identity is checked first, so two nulls are equal, while one null against a header is
		// not.
		if (a == b) {
			return true;
		} else if (a == null || b == null) {
			return false;
		}
		return a.sameFields(b);
	}
	
	public static int hashOf(Header s) {
		// Null maps to 0, so a record without a parent still gets a stable hash.
		return s == null ? 0 : s.computeHash();
	}
	
	public boolean sameFields(Header obj) {
		if (this.mode != obj.mode) { return false; }
		if (this.height != obj.height) { return false; }
		if (this.level != obj.level) { return false; }
		if (this.width != obj.width) { return false; }
		// Addresses are objects compared with equals; null on both sides counts as equal through
		// equalObjects.
		if (!equalObjects(this.right, obj.right)) { return false; }
		if (this.id != obj.id) { return false; }
		if (!equalObjects(this.left, obj.left)) { return false; }
		return true;
	}
	
        @Override
	public int getSegmentType() {
		return this.id;
	}
	
        @Override
	public int hashCode() {
		return this.computeHash();
	}
	
	/**
	 * Kept separate from hashCode so Record and Composite can ask for the header hash by name. It
	 * covers the same seven fields as sameFields, in the same order.
	 */
	public int computeHash() {
		int result;

		result = 1;
		result = 31 * result + this.mode;
		result = 31 * result + this.height;
		result = 31 * result + this.level;
		result = 31 * result + this.width;
		result = 31 * result + (this.right == null ? 0 : this.right.hashCode());
		result = 31 * result + this.id;
		result = 31 * result + (this.left == null ? 0 : this.left.hashCode());
		
		return result;
	}
	
        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		// The exact subclass is not checked here, so subclasses that add state check it themselves
		// after calling this, as Composite does.
		if (!(obj instanceof Header)) { return false; }
		
		if (!sameFields((Header)obj)) { return false; }
		
		return true;
	}

        @Override
	public Quantity getVirtualAddress() {
		return this.left;
	}
	
        @Override
	public Quantity getPhysicalAddress() {
		return this.right;
	}
	
        @Override
	public int getFileSize() {
		return this.height;
	}
	
        @Override
	public int getMemorySize() {
		return this.width;
	}
	
        @Override
	public int getSegmentFlags() {
		return this.level;
	}

        @Override
	public int getAlignment() {
		return this.mode;
	}

        @Override
	public int getOffset() {
		return this.depth;
	}
	
}
