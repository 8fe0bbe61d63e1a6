/*
 * A named, numbered source of bytes with a validity flag.
 */
package com.fenreren.format;

public interface Source {
	public String getName();

	public int getId();

	public byte[] getData();

	public boolean isValid();
}
