package com.fenreren.elflw.support;

/**
 * An ELF file header (Elf32_Ehdr), each field as read from the file.
 */
public class Header {

	/** EI_CLASS: 1 for 32-bit, 2 for 64-bit. */
	public int e_ident_class;
	/** EI_DATA: 1 for little-endian (LSB), 2 for big-endian (MSB). */
	public int e_ident_data;
	/** EI_VERSION. */
	public int e_ident_version;
	/** EI_OSABI. */
	public int e_ident_osabi;
	/** EI_ABIVERSION. */
	public int e_ident_abiversion;
	public int e_type;
	public int e_machine;
	public int e_version;
	public int e_entry;
	public int e_phoff;
	public int e_shoff;
	public int e_flags;
	public int e_ehsize;
	public int e_phentsize;
	public int e_phnum;
	public int e_shentsize;
	public int e_shnum;
	public int e_shstrndx;

	/**
	 * @return true if the data is little-endian (LSB), false if big-endian (MSB).
	 */
	public boolean lsbAndNotMsb() {
		return e_ident_data == 1;
	}
}
