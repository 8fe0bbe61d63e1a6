/*
 * A Node holding an entry count, bytes and a string table Blob.
 */
package com.fenreren.format;

public interface Slab extends Node {

	public int getEntryCount();

	public Blob getStringTable();

	public byte[] getContent();

}
