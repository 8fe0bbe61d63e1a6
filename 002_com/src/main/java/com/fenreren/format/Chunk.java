package com.fenreren.format;

/**
 * A Node that reports a count next to its bytes.
 */
public interface Chunk extends Node {

	public byte[] getContent();

	public int getEntrySize();
}
