/*
 * Resource block of a debug file: a version, typed entries that pair bytes with an address, raw
 * byte entries, and trailing flags.
 */
package com.fenreren.d.model;

import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.api.DebugException;

import java.io.IOException;

public class ResourceTable {

	public int version;
	public TypedBytes[] typedEntries;
	public byte[][] rawEntries;
	public int flags;

	public void read(DataSource d) throws IOException, DebugException {

		// Stream order: version, typed count and entries, raw count and entries, then flags.
		this.version = d.readInt();

		int length = d.readInt();
		// Both counts are bounded to 0..65536 and raise a DebugException otherwise.
		if (length < 0 || length > 65536) {
			throw new DebugException("Invalid resource number");
		}

		TypedBytes[] typedEntries = new TypedBytes[length];
		for (int i = 0; i < length; i++) {
			byte[] first = d.readBytes();
			// Each typed entry is a byte block followed by a value read as an Address.
			Address second = (Address) d.readValue();
			typedEntries[i] = new TypedBytes(first, second);
		}
		this.typedEntries = typedEntries;
		length = d.readInt();
		if (length < 0 || length > 65536) {
			throw new DebugException("Invalid resource number");
		}
		byte[][] rawEntries = new byte[length][];

		for (int i = 0; i < length; i++) {
			rawEntries[i] = d.readBytes();
		}
		this.rawEntries = rawEntries;
		flags = d.readInt();
	}

}
