/*
 * A record with no state of its own: it adds only a visitor hook, and its hash is the base
 * record's.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Marker;
import com.fenreren.format.Quantity;
import com.fenreren.format.Visitor;

public class Leaf extends Record implements Marker {

	public Leaf(byte[] bytes, int kind, int flags, Quantity origin, int size, int alignment) {
		super(bytes, kind, flags, origin, size, alignment);
	}

        @Override
	public void accept(Visitor collection) {
		collection.visit(this);
	}

        @Override
	public int hashCode() {
		int result = super.hashCode();
		return result;
	}
	
        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		// The type check comes after super.equals, so a Leaf never equals another Record subclass
		// that has the same base fields.
		if (!(obj instanceof Leaf)) { return false; }
		return true;
	}
	
}
