package com.fenreren.format;

/**
 * A Spec that can also carry bytes, reported by hasData and getData.
 */
public interface Detail extends Spec {

	public byte[] getContent();

	boolean isReadOnly();
}
