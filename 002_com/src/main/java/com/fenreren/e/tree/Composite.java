/*
 * A header that also groups an array of records, which getSections exposes. Equality adds an
 * element-by-element record comparison to the header fields. The hash folds each element's base
 * hash onto the header's.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Group;
import com.fenreren.format.Visitor;
import com.fenreren.e.elfmodel.ElfEntry;

public class Composite extends Header implements Group {

	public Record[] elements;

	public Composite(ElfEntry entry, Record[] elements) {
		super(entry);
		this.elements = elements;
	}

        @Override
	public int hashCode() {
		int result;
		
		// Starts from Header.computeHash and folds in each element's base-record hash; with one
		// element of hash e it is 31*h + e.
		result = computeHash();
		for (Record element : this.elements) {
			result = 31 * result + element.computeHash();
		}
		
		return result;
	}
	
        @Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
		if (this == obj) { return true; }
		if (!super.equals(obj)) { return false; }
		if (!(obj instanceof Composite)) { return false; }
		
		Composite other = (Composite)obj;
		Record[] rs1 = this.elements;
		Record[] rs2 = other.elements;
		
		int n = rs1.length;
		if (n != rs2.length) { return false; }
		
		for (int i = 0; i < n; i++) {
			// Elements are compared with sameAs, so only base Record fields count, and every
			// element must be non-null.
			if (!rs1[i].sameAs(rs2[i])) { return false; }
		}
		
		return true;
	}
	
        @Override
	public void accept(Visitor collection) {
		collection.visit(this);
	}

        @Override
	public com.fenreren.format.Node[] getSections() {
		return this.elements;
	}
}
