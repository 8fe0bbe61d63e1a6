/*
 * A symbol entry: name, size, value, binding, type, visibility and the section it belongs to, with
 * constants for each coded field.
 */
package com.fenreren.format;

import LANVETO.lang.annotation.Nullable;

public interface Token extends Visitable {
	// binding values
	int BIND_LOCAL = 0;
	int BIND_GLOBAL = 1;
	int BIND_WEAK = 2;
	int BIND_LOPROC = 13;
	int BIND_HIPROC = 15;

	// type values
	int TYPE_NOTYPE = 0;
	int TYPE_OBJECT = 1;
	int TYPE_FUNC = 2;
	int TYPE_SECTION = 3;
	int TYPE_FILE = 4;
	int TYPE_LOPROC = 13;
	int TYPE_HIPROC = 15;

	// visibility values
	int VISIBILITY_DEFAULT = 0;
	int VISIBILITY_INTERNAL = 1;
	int VISIBILITY_HIDDEN = 2;
	int VISIBILITY_PROTECTED = 3;

	// special section indices
	int INDEX_UNDEF = 0;
	/**
	 * 255 << 8 is 0xFF00, so reserved section indexes run from 0xFF00 to INDEX_HIRESERVE 0xFFFF,
	 * with INDEX_ABS 0xFFF1 and INDEX_COMMON 0xFFF2 inside.
	 */
	int INDEX_LORESERVE = 255 << 8;
	int INDEX_LOPROC = 255 << 8;
	int INDEX_HIPROC = 255 << 8 | 0x1F;
	int INDEX_ABS = 255 << 8 | 0xF1;
	int INDEX_COMMON = 255 << 8 | 0xF2;
	int INDEX_HIRESERVE = 255 << 8 | 0xFF;
	int INDEX_LOOS = 0xFF20;
	int INDEX_HIOS = 0xFF3F;
	/**
	 * 0x10000 - 1 is 0xFFFF, the same value as INDEX_HIRESERVE.
	 */
	int INDEX_XINDEX = 0x10000 - 1;
	int RESERVED_INDEX_COUNT = 1 + 0xFF;

	@Nullable
	public Node getSection();

	public byte[] getNameBytes();

	public int getSize();

	public int getBinding();

	public int getType();

	public Quantity getValue();

	public int getVisibility();

	public int getSectionIndex();

	public String getName();
}
