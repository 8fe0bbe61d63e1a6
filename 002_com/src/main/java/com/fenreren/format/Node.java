/*
 * Constants and accessors for a section-like entry, with optional parent Spec, group Unit and
 * linked Node. The type values are codes compared for equality or against range bounds, while the
 * flag values are single bits meant to be ORed and tested with masks.
 */
package com.fenreren.format;

import LANVETO.lang.annotation.Nullable;

/**
 * A visitable section-like entry with a type, flags, address, alignment, offset in its segment and size.
 */
public interface Node extends Visitable {
	// type values
	int TYPE_NULL = 0x00;
	int TYPE_PROGBITS = 0x01;
	int TYPE_SYMTAB = 0x02;
	int TYPE_STRTAB = 0x03;
	int TYPE_RELA = 0x04;
	int TYPE_HASH = 0x05;
	int TYPE_DYNAMIC = 0x06;
	int TYPE_NOTE = 0x07;
	int TYPE_NOBITS = 0x08;
	int TYPE_REL = 0x09;
	int TYPE_SHLIB = 0x0A;
	int TYPE_DYNSYM = 0x0B;
	int TYPE_INIT_ARRAY = 0x0E;
	int TYPE_FINI_ARRAY = 0x0F;
	int TYPE_PREINIT_ARRAY = 0x10;
	int TYPE_GROUP = 0x11;
	int TYPE_SYMTAB_SHNDX = 0x12;
	int TYPE_GNU_HASH = 0x6FFFFFF6;
	int TYPE_GNU_VERDEF = 0x6FFFFFFD;
	int TYPE_GNU_VERNEED = 0x6FFFFFFE;
	int TYPE_GNU_VERSYM = 0x6FFFFFFF;
	/**
	 * TYPE_HIOS has the same value as TYPE_GNU_VERSYM, and TYPE_PROC_BASE the same as TYPE_LOPROC.
	 */
	int TYPE_HIOS = 0x6FFFFFFF;
	int TYPE_LOPROC = 0x70000000;
	int TYPE_ARM_EXIDX = 0x70000001;
	int TYPE_PROC_BASE = 0x70000000;
	int TYPE_HIPROC = 0x7FFFFFFF;
	/**
	 * As Java ints, TYPE_LOUSER is Integer.MIN_VALUE and TYPE_HIUSER is -1, so signed comparisons
	 * put them below every other type.
	 */
	int TYPE_LOUSER = 0x80000000;
	int TYPE_HIUSER = 0xFFFFFFFF;

	// flag values
	int FLAG_WRITE = 0x00000001;
	int FLAG_ALLOC = 0x00000002;
	int FLAG_EXECINSTR = 0x00000004;
	int FLAG_MERGE = 0x00000010;
	int FLAG_STRINGS = 0x00000020;
	int FLAG_INFO_LINK = 0x00000040;
	int FLAG_LINK_ORDER = 0x00000080;
	int FLAG_OS_NONCONFORMING = 0x00000100;
	int FLAG_GROUP = 0x00000200;
	int FLAG_TLS = 0x00000400;
	int MASK_OS = 0x0FF00000;
	int FLAG_ORDERED = 0x40000000;
	int FLAG_EXCLUDE = 0x80000000;
	/**
	 * MASK_PROC covers the FLAG_ORDERED and FLAG_EXCLUDE bits.
	 */
	int MASK_PROC = 0xF0000000;

	public byte[] getNameBytes();

	public int getType();

	public int getFlags();

	public Quantity getAddress();

	public int getAlignment();

	public int getOffset();

	@Nullable
	public Spec getParent();

	public int getSize();

	@Nullable
	public Unit getGroup();

	@Nullable
	public Node getLinkedSection();
}
