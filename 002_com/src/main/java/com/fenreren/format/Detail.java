package com.fenreren.format;

/**
 * A Spec that can also carry bytes, reported by getContent, and tells by isReadOnly whether they are constants.
 */
public interface Detail extends Spec {

	public byte[] getContent();

	boolean isReadOnly();
}
