package com.fenreren.elflw;

/**
 * Standard ELF values (from <code>ELF.h</code>) used by the loader and its nodes.
 */
public interface ElfConstants {

	/** e_type: relocatable file. */
	public static final int ET_REL = 1;

	/** sh_type: program defined data. */
	public static final int SHT_PROGBITS = 1;
	/** sh_type: symbol table. */
	public static final int SHT_SYMTAB = 2;
	/** sh_type: string table. */
	public static final int SHT_STRTAB = 3;
	/** sh_type: relocation entries with addends. */
	public static final int SHT_RELA = 4;
	/** sh_type: occupies no space in the file (BSS). */
	public static final int SHT_NOBITS = 8;
	/** sh_type: relocation entries without addends. */
	public static final int SHT_REL = 9;

	/** sh_flags: occupies memory during execution. */
	public static final int SHF_ALLOC = 0x2;

	/** st_shndx: undefined section. */
	public static final int SHN_UNDEF = 0;
	/** st_shndx: absolute value. */
	public static final int SHN_ABS = 0xfff1;
	/** st_shndx: common block. */
	public static final int SHN_COMMON = 0xfff2;

	/** Symbol binding: local. */
	public static final int STB_LOCAL = 0;
	/** Symbol binding: global. */
	public static final int STB_GLOBAL = 1;
	/** Symbol binding: weak. */
	public static final int STB_WEAK = 2;

	/** Symbol type: unspecified. */
	public static final int STT_NOTYPE = 0;
	/** Symbol type: data object. */
	public static final int STT_OBJECT = 1;
	/** Symbol type: function. */
	public static final int STT_FUNC = 2;
	/** Symbol type: section. */
	public static final int STT_SECTION = 3;
	/** Symbol type: source file. */
	public static final int STT_FILE = 4;
}
