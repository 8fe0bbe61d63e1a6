/*
 * Holds one entry built by ItemIterator.next: a name, a numeric code, a data array and a flag. The
 * getters return the stored values, including the array itself rather than a copy.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Source;

public class Item implements Source {
	
	private final byte[] data;
	
	private final int code;
	
	private final String text;
	
	private final boolean flagged;
	
	public Item(String kind, int type, byte[] bytes, boolean dynamic) {
		
		this.text = kind;
		this.code = type;
		this.data = bytes;
		this.flagged = dynamic;
	}

        @Override
	public byte[] getData() {
		return this.data;
	}
	
        @Override
	public int getId() {
		return this.code;
	}
	
        @Override
	public String getName() {
		return this.text;
	}
	
        @Override
	public boolean isValid() {
		// Returns the constructor's dynamic argument; ItemIterator passes its big-endian setting
		// here.
		return this.flagged;
	}
}
