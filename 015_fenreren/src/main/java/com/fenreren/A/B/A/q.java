package com.fenreren.A.B.A;

/**
 * A DWARF element that a {@link p} visitor can generate.
 */
public interface q {
	void generateUsing(p visitor);
}
