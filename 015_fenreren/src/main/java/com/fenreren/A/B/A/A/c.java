package com.fenreren.A.B.A.A;

/**
 * An attribute value of a debug entry: the attribute it gives a value to, its form and its position
 * in .debug_info.
 */
public abstract class c {
	public b abbrev;
	public int form;
	public long position;

	public c(b abbrev, int form, long position) {
		this.abbrev = abbrev;
		this.form = form;
		this.position = position;
	}
}
