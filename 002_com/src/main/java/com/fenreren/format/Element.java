package com.fenreren.format;

import LANVETO.c.b.b;

/**
 * An entry with an int kind and offset, tied to a Token.
 */
public interface Element extends Visitable {

	@b
	public Token getToken();

	public int getKind();

	public int getOffset();
}
