package com.fenreren.e.tree;

import com.fenreren.elf.ElfValue;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.SizedEntry;

import java.util.Arrays;

/**
 * Record with a payload and a second flag word. Both count in equality and hashing on top of the
 * Record fields.
 */
public class Sized extends Record implements SizedEntry {
	
	public byte[] payload;
	
	public int flags2;

	/**
	 * flags2 comes before payload in the argument list, right after size.
	 */
	public Sized(byte[] bytes, int kind, int offset, ElfValue origin, int flags, int size, int flags2, byte[] payload) {
		super(bytes, kind, offset, origin, flags, size);
		this.flags2 = flags2;
		this.payload = payload;
	}
	
        @Override
	public void accept(ElfVisitor collection) {
		collection.visit(this);
	}
	
	/**
	 * Payload length in bytes. A null payload throws NullPointerException here.
	 */
	public int dataLength() {
		return this.payload.length;
	}

        @Override
	public byte[] getPayload() {
		return this.payload;
	}
	
        @Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + Arrays.hashCode(this.payload);
		return 31 * result + this.flags2;
	}
	
        @Override
	public boolean equals(@LANVETO.c.b.b Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		if (!(obj instanceof Sized)) { return false; }
		
		Sized other = (Sized)obj;
		if (!equalBytes(this.payload, other.payload)) { return false; }
		if (this.flags2 != other.flags2) { return false; }
		return true;
	}
	
        @Override
	public int getFlags2() {
		return this.flags2;
	}
	
}
