/*
 * A Node that exposes its raw bytes through getContent.
 */
package com.fenreren.format;

public interface Blob extends Node {
	public byte[] getContent();
}
