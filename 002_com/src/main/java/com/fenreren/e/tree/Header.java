package com.fenreren.e.tree;

import com.fenreren.elf.ArrayEntry;
import com.fenreren.elf.ElfValue;
import com.fenreren.e.elfmodel.ElfEntry;

/**
 * Fields come from an ElfEntry model: id from size, left from section, right from symbol, depth
 * from flags, height from binding, width from offset, level from info, mode from index.
 */
public abstract class Header extends Node implements ArrayEntry {

	public int id;
	
	public int width;
	
	public ElfValue left;
	
	public ElfValue right;
	
	/**
	 * Not part of sameFields or computeHash, so headers differing only in depth are equal.
	 */
	private final int depth;
	
	public int height;
	
	public int level;
	
	public int mode;
	
	/**
	 * -1 until set. Not part of equality or hashing.
	 */
	public int cursor = -1;
	
	public Header(ElfEntry model) {

		this.id = model.size;
		this.left = model.section;
		this.right = model.symbol;
		this.depth = model.flags;
		this.height = model.binding;
		this.width = model.offset;
		this.level = model.info;
		this.mode = model.index;
	}
	
	public static boolean sameValue(Header a, Header b) {
		if (a == b) {
			return true;
		} else if (a == null || b == null) {
			return false;
		}
		return a.sameFields(b);
	}
	
	public static int hashOf(Header s) {
		return s == null ? 0 : s.computeHash();
	}
	
	/**
	 * Header fields only. Composite adds its elements on top of this.
	 */
	public boolean sameFields(Header obj) {
		if (this.mode != obj.mode) { return false; }
		if (this.height != obj.height) { return false; }
		if (this.level != obj.level) { return false; }
		if (this.width != obj.width) { return false; }
		if (!equalObjects(this.right, obj.right)) { return false; }
		if (this.id != obj.id) { return false; }
		if (!equalObjects(this.left, obj.left)) { return false; }
		return true;
	}
	
        @Override
	public int getId() {
		return this.id;
	}
	
        @Override
	public int hashCode() {
		return this.computeHash();
	}
	
	/**
	 * Uses exactly the fields of sameFields, so equal headers hash alike.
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
	public boolean equals(@LANVETO.c.b.b Object obj) {
		if (this == obj) { return true; }
		if (!(obj instanceof Header)) { return false; }
		
		if (!sameFields((Header)obj)) { return false; }
		
		return true;
	}

        @Override
	public ElfValue getLeft() {
		return this.left;
	}
	
        @Override
	public ElfValue getRight() {
		return this.right;
	}
	
        @Override
	public int getHeight() {
		return this.height;
	}
	
        @Override
	public int getWidth() {
		return this.width;
	}
	
        @Override
	public int getLevel() {
		return this.level;
	}

        @Override
	public int getMode() {
		return this.mode;
	}

        @Override
	public int getDepth() {
		return this.depth;
	}
	
}
