/*
 * A Node holding bytes together with a symbol table Section.
 */
package com.fenreren.format;

public interface ClassLinker extends Node {

	public Section getSymbolTable();

	public byte[] getContent();

}
