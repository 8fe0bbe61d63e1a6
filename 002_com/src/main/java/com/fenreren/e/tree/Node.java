/*
 * Root of the tree types: every node accepts a visitor, renders itself as text by running an
 * ElfDumper over itself, and must define equals and hashCode. The static helpers give null-aware
 * comparison of objects, object arrays and byte arrays, which the subclasses' equals methods build
 * on.
 */
package com.fenreren.e.tree;

import com.fenreren.format.Visitor;
import com.fenreren.e.elfmodel.ElfDumper;

public abstract class Node implements Cloneable {

	public abstract void accept(Visitor visitor);

        @Override
	public String toString() {
		ElfDumper dumper = new ElfDumper();
		this.accept(dumper);
		return dumper.toString();
	}

        @Override
	public abstract boolean equals(@LANVETO.lang.annotation.Nullable Object obj);
	
        @Override
	public abstract int hashCode();
	
        @Override
	public Node clone() {
		
		try {
			return (Node) super.clone();
		} catch (CloneNotSupportedException cause) {
			// Unreachable while the class implements Cloneable; the copy made by super.clone is
			// shallow.
			throw new AssertionError();
		}
	}
	
	public static boolean equalObjects(Object a, Object b) {
		if (a == b) { return true; }
		// Reached only when a and b differ, so null on one side means unequal.
		if (a == null) { return false; }
		return a.equals(b);
	}
	
	public static boolean equalArrays(Object[] a, Object[] b) {
		
		if (a == b) { return true; }
		if (a == null) { return false; }
		if (b == null) { return false; }
		
		int n = a.length;
		if (n != b.length) { return false; }
		
		for (int i = 0; i < n; i++) {
			if (!equalObjects(a[i], b[i])) { return false; }
		}
		
		return true;
	}
	
	public static boolean equalBytes(byte[] a, byte[] b) {
		
		if (a == b) { return true; }
		if (a == null) { return false; }
		if (b == null) { return false; }
		
		int n = a.length;
		if (n != b.length) { return false; }
		
		for (int i = 0; i < n; i++) {
			// Compared byte by byte; two null arrays count as equal through the identity check.
			if (a[i] != b[i]) { return false; }
		}
		
		return true;
	}
	
}
