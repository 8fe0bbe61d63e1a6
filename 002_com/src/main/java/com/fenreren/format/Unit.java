/*
 * A Node grouping member Nodes under a signature Token and symbol table.
 */
package com.fenreren.format;

public interface Unit extends Node {
	int COMDAT = 1;

	public Token getSignature();

	public Section getSymbolTable();

	public Node[] getMembers();
}
