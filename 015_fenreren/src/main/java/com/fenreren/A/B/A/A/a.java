package com.fenreren.A.B.A.A;

/**
 * An address attribute value.
 */
public class a extends c {
	public a(b abbrev, int form, long position) {
		super(abbrev, form, position);
	}
}
