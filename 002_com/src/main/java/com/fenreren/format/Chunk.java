package com.fenreren.format;

/**
 * A Node that reports its entry size next to its bytes.
 */
public interface Chunk extends Node {

	public byte[] getContent();

	public int getEntrySize();
}
