/*
 * Local variable range read from a stream: a slot, a value or reference kind, and start and end
 * code indexes.
 */
package com.fenreren.d.model;

import com.fenreren.debug.api.DataSource;

import java.io.IOException;

public class LocalRange {

	public int startIndex;
	public int endIndex;
	/** slot of the local */
	public int slot;

	public int kind;

	public static final int KIND_VALUE = 0;
	public static final int KIND_REFERENCE = 1;

	/** read the local information from stream */
	public void read(DataSource d) throws IOException {
	
		// Stream order: slot int, kind byte, start int, end int.
		this.slot = d.readInt();
		// is the variable kind
		kind = d.readByte();
		this.startIndex = d.readInt();
		this.endIndex = d.readInt();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(" slot= ").append(this.slot);
		// Any kind other than KIND_VALUE prints as a reference.
		buf.append(this.kind == KIND_VALUE ? "b" : "r");
		buf.append(" [").append(startIndex).append(",").append(endIndex).append(
				"]");
		return buf.toString();
	}

}
