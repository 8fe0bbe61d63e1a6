package com.fenreren.format;

import LANVETO.c.b.b;

/**
 * Holds Elements together with a target Node and a Section.
 */
public interface Container extends Node {

	public Element[] getElements();

	@b
	public Node getTarget();

	@b
	public Section getSection();
}
