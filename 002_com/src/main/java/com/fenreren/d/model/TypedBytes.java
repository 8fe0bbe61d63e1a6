/*
 * Pairs a byte block with an address, as read into a resource table.
 */
package com.fenreren.d.model;

public class TypedBytes {

	public final byte[] bytes;

	public final Address slot;

	public TypedBytes(byte[] bytes, Address slot) {
		// Keeps the given array as passed; it is not copied.
		this.bytes = bytes;
		this.slot = slot;

	}

}
