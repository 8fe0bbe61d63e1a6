package com.fenreren.d.e.offset;

import LANVETO.c.b.b;
import com.fenreren.d.model.ClassDescriptor;
import com.fenreren.d.model.ClassInfo;
import com.fenreren.d.model.HandlerInfo;

/**
 * CompositeLookup treats a null result as "not found here" and moves on to the next lookup.
 */
public interface Lookup {

	@b
	public ClassDescriptor classAt(int i);

	@b
	public ClassInfo memberAt(int addr);

	@b
	public ClassInfo methodOf(ClassDescriptor res, int addr);

	@b
	public Key locate(int offset);

	public ClassInfo ownerOf(Key item);

	public byte[] imageBytes();

	@b
	public HandlerInfo handlerFor(ClassInfo m, int index);
}
