/*
 * A Node holding Token symbols together with their string table Blob.
 */
package com.fenreren.format;

public interface Section extends Node {

	public Token[] getSymbols();

	public Blob getStringTable();
}
