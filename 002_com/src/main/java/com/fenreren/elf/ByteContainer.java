package com.fenreren.elf;

/**
 * The bytes of a segment together with their byte order, as read by the segment iterators.
 */
public interface ByteContainer {

	public boolean isLittleEndian();

	public byte[] getData();
}
