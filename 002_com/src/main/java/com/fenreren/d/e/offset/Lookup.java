/*
 * Resolves integer addresses or offsets to classes, members, keys and exception handlers, and
 * exposes the raw image bytes.
 */
package com.fenreren.d.e.offset;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.d.model.ClassDescriptor;
import com.fenreren.d.model.ClassInfo;
import com.fenreren.d.model.HandlerInfo;

public interface Lookup {

	@Nullable
	public ClassDescriptor classAt(int i);

	@Nullable
	public ClassInfo memberAt(int addr);

	@Nullable
	public ClassInfo methodOf(ClassDescriptor res, int addr);

	@Nullable
	public Key locate(int offset);

	public ClassInfo ownerOf(Key item);

	/**
	 * CompositeLookup reads this only from its first delegate.
	 */
	public byte[] imageBytes();

	@Nullable
	public HandlerInfo handlerFor(ClassInfo m, int index);
}
