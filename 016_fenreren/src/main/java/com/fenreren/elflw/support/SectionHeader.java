package com.fenreren.elflw.support;

/**
 * An ELF32 section header (Elf32_Shdr), each field as read from the file.
 */
public class SectionHeader {

	/** sh_name: index of the name in the section header string table. */
	public int name;
	/** sh_type. */
	public int type;
	/** sh_flags. */
	public int flags;
	/** sh_addr. */
	public int addr;
	/** sh_offset: file offset of the section data. */
	public int offset;
	/** sh_size. */
	public int size;
	/** sh_link. */
	public int link;
	/** sh_info. */
	public int info;
	/** sh_addralign. */
	public int addralign;
	/** sh_entsize. */
	public int entsize;
}
