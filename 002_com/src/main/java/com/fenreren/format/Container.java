/*
 * A Node listing Elements, with an optional target Node and symbol table.
 */
package com.fenreren.format;

import LANVETO.lang.annotation.Nullable;

public interface Container extends Node {

	public Element[] getRelocations();

	@Nullable
	public Node getTarget();

	@Nullable
	public Section getSymbolTable();
}
