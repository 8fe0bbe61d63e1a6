/*
 * Holds a file name plus an optional character buffer and a start/end offset pair. The copy
 * constructor copies each field, so both spans refer to the same source array.
 */
package com.fenreren.product.error;

import LANVETO.lang.annotation.Nullable;

public class SourceSpan {
	public String fileName;
	public @Nullable char[] source;
	public int start;
	public int end;

	public SourceSpan(String fileName) {
		this.fileName = fileName;
	}

	public SourceSpan(SourceSpan other) {
		this(other.fileName, other.source, other.start, other.end);
	}

	public SourceSpan(String fileName, @Nullable char[] source, int start, int end) {
		this(fileName);
		this.source = source;
		this.start = start;
		this.end = end;
	}

	public boolean hasSource() {
		return source!=null;
	}

	@Override
	public String toString() {
		// Reads end-start characters from offset start, so this needs a non-null source and 0 <=
		// start <= end <= source.length, or the String constructor throws.
		return "file:"+fileName + " start:" + start + " stop:" + end + "\n" + new String(source,start,end-start);
	}


}
