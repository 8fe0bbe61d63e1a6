/*
 * A record with a content payload and a second integer, flags2, which getEntrySize reports.
 * Equality and hashing add the payload contents and flags2 to the base record.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Chunk;
import com.fenreren.format.Quantity;
import com.fenreren.format.Visitor;

import java.util.Arrays;

public class Sized extends Record implements Chunk {
	
	public byte[] payload;
	
	public int flags2;

	/**
	 * flags2 comes before payload in the argument list, right after alignment.
	 */
	public Sized(byte[] bytes, int kind, int flags, Quantity origin, int size, int alignment, int flags2, byte[] payload) {
		super(bytes, kind, flags, origin, size, alignment);
		this.flags2 = flags2;
		this.payload = payload;
	}
	
        @Override
	public void accept(Visitor collection) {
		collection.visit(this);
	}
	
	public int dataLength() {
		// payload is non-null under the package default, so this is simply the payload's byte
		// count.
		return this.payload.length;
	}

        @Override
	public byte[] getContent() {
		return this.payload;
	}
	
        @Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + Arrays.hashCode(this.payload);
		// flags2 is folded last, after the payload hash, mirroring the order of checks in equals.
		return 31 * result + this.flags2;
	}
	
        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		if (!(obj instanceof Sized)) { return false; }
		
		Sized other = (Sized)obj;
		if (!equalBytes(this.payload, other.payload)) { return false; }
		if (this.flags2 != other.flags2) { return false; }
		return true;
	}
	
        @Override
	public int getEntrySize() {
		// The entry size is whatever was passed as flags2; nothing here ties it to the payload
		// length.
		return this.flags2;
	}
	
}
