/*
 * Abstract store of named byte blobs: subclasses write a slice of an array under a target name,
 * read a whole blob back or null, and open input or output byte streams by name.
 */
package com.bravetor.soar.optimizer;

import LANVETO.lang.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ByteStore {
	protected ByteStore() {
		super();
	}

	public abstract boolean write(String targetName, byte[] bytes, int offset,
			int length);

	public abstract @Nullable byte[] readBytes(String name);

	public abstract OutputStream openOutput(String outputFile)
			throws IOException;

	public abstract InputStream openInput(String outputFile) throws IOException;

	/**
	 * Obtain the store identifier.
	 */
	public abstract String getName();
}
