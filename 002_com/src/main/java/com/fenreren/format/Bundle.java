/*
 * A Node holding bytes together with a string table Blob.
 */
package com.fenreren.format;

public interface Bundle extends Node {

	public Blob getStringTable();

	public byte[] getContent();
}
