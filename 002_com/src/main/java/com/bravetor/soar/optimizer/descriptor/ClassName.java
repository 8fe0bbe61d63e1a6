/*
 * Class name held as a non-empty array of byte segments. It is rendered with '.' separators for
 * readable names, or with '/' for JVM descriptors, optionally wrapped in L and ;. For the segments
 * java, lang and String, the name is java.lang.String and the wrapped descriptor is
 * Ljava/lang/String;.
 */
package com.bravetor.soar.optimizer.descriptor;

import com.bravetor.soar.descriptor.Latin1Buffer;
import com.bravetor.symbol.ByteSymbolTable;

/**
 * Immutable class descriptor name.
 *
 */
public class ClassName extends ReferenceDescriptor {
	private final byte[][] segments;

	public ClassName(byte[][] segments) {
		// At least one segment is required, because getSimpleName reads the last one.
		assert segments.length > 0;
		this.segments = segments;
	}

	@Override
	public Latin1Buffer appendName(Latin1Buffer buffer) {
		return appendSegments(buffer, (byte) '.');
	}

	@Override
	public Latin1Buffer appendDescriptor(Latin1Buffer buffer, boolean wrapped) {
		if (wrapped)
			buffer.appendByte((byte) 'L');
		appendSegments(buffer, (byte) '/');
		if (wrapped)
			buffer.appendByte((byte) ';');
		return buffer;
	}

	private Latin1Buffer appendSegments(Latin1Buffer buffer, byte separator) {
		boolean first = true;
		for (byte[] segment : this.segments) {
			// The separator goes before every segment except the first, so a single segment prints
			// with no separator.
			if (!first) buffer.appendByte(separator);
			 else first = false;
			buffer.appendBytes(segment);
		}
		return buffer;
	}

	@Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object o) {
		assert o != null;
		ClassName ocn;
		try {
			ocn = (ClassName) o;
		} catch (ClassCastException cce) {
			return false;
		}
		// Segments are compared by reference, not by content, so two names are equal only when
		// they share the same byte-array instance at each position.
		byte[][] o1 = this.segments, o2 = ocn.segments;
		int len;
		if ((len = o1.length) != o2.length)
			return false;
		while (--len >= 0)
			if (o1[len] != o2[len]) return false;
		return true;
	}

	@Override
	public int hashCode() {
		byte[][] segs = this.segments;
		// The hash starts at the segment count and adds a content hash of each segment, so the
		// order of segments does not change the result.
		int len, hash = len = segs.length;
		while (--len >= 0) {
			byte[] bs = segs[len];
			hash += ByteSymbolTable.hashRange(bs, 0, bs.length);
		}
		return hash;
	}

	public byte[][] getSegments() {
		return this.segments;
	}

	public byte[] getSimpleName() {
		return this.segments[this.segments.length - 1];
	}
}
