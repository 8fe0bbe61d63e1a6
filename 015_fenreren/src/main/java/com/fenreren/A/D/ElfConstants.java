package com.fenreren.A.D;

/**
 * ELF constants.
 */
public interface ElfConstants {

	/**
	 * The size of the elf 32bits header.
	 */
	public final static int Sizeof32bitsHeader = 52;

	// The indices for the e_ident array of the Elf header.
	/** Magic number for binary files identification: first byte. */
	public final static int EI_MAG0 = 0;
	/** Magic number for binary files identification: second byte. */
	public final static int EI_MAG1 = 1;
	/** Magic number for binary files identification: third byte. */
	public final static int EI_MAG2 = 2;
	/** Magic number for binary files identification: forth byte. */
	public final static int EI_MAG3 = 3;
	/** Define the file class (32, 64 bits). */
	public final static int EI_CLASS = 4;
	/** Define the data encoding. */
	public final static int EI_DATA = 5;
	/** Define the ELF format/version. */
	public final static int EI_VERSION = 0x06;
	/** Define the operating system target.  */
	public final static int EI_OSABI = 0x07;
	/** Define the ABI version. */
	public final static int EI_ABIVERSION = 0x08;
	/** Start of the padding bytes. */
	public final static int EI_PAD = 0x09;
	/** Size of this table. */
	public final static int EI_NIDENT = 0x10;

	// Standard numbers for ELF header begin by 0x7f followed by "ELF".
	/** Magic number for binary files identification: first byte (0x7f). */
	public final static int ELFMAG0 = 0x7f;
	/** Magic number for binary files identification: second byte ('E'). */
	public final static int ELFMAG1 = 0x45;
	/** Magic number for binary files identification: third byte ('L'). */
	public final static int ELFMAG2 = 0x4c;
	/** Magic number for binary files identification: forth byte ('F'). */
	public final static int ELFMAG3 = 0x46;

	/**
	 * The size of the elf 32bits section header.
	 */
	public final static int Sizeof32bitsSectionHeader = 40;

	/**
	 * The size of the elf 32bits program header.
	 */
	public final static int Sizeof32bitsProgramHeader = 32;

	/** The size of one entry of the versym section. */
	public final static int Sizeof32bitsVersymEntry = 0x02;

	/** The size of one entry of the hash section. */
	public final static int Sizeof32bitsHashEntry = 0x04;

	/** The size of one entry of the dynamic section. */
	public final static int Sizeof32bitsDynamicEntry = 0x08;

	/**
	 * The size of the elf 32bits symbol table entry.
	 */
	public final static int Sizeof32bitsSymbolTableEntry = 0x10;

	/**
	 * The size of the elf 32bits relocation entry.
	 */
	public final static int Sizeof32bitsRelocationEntry = 0x08;

	/**
	 * The size of the elf 32bits relocation entry with one addend.
	 */
	public final static int Sizeof32bitsRelocationEntryAddend = 12;

	/** The default padding for section. */
	public final static int DefaultSectionPadding = 0x02;

	/** Undefined section number. */
	public final static int SHN_UNDEF = 0x00;
}
