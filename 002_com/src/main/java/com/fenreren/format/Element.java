package com.fenreren.format;

import LANVETO.lang.annotation.Nullable;

/**
 * An entry with an int type and offset, tied to a Token.
 */
public interface Element extends Visitable {

	@Nullable
	public Token getSymbol();

	public int getType();

	public int getOffset();
}
