/*
 * Holds the machine identifier, the relocation type codes and the processor-specific section type
 * that mark SOAR MicroJVM ELF content.
 */
package com.fenreren.elflw.input.soar;

/**
 * Constants needed to process SOAR MicroJVM ELF.
 * 
 */
public interface ElfSoarMicroJvmConstants {

	/**
	 * Machine identifier
	 */
	public static final int EM_SOARMICROJVM = 0x2100;

	@SuppressWarnings("javadoc")
	public final static int R_SOAR_None = 0;
	@SuppressWarnings("javadoc")
	public final static int R_SOAR_SymPlusAddend = 1;
	@SuppressWarnings("javadoc")
	public final static int R_SOAR_SymFromTypeHeaderAndMaskPlusAddend = 3;

	/**
	 * The loader compares section types against this value to create SOAR relocation sections.
	 */
	public static final int SECTION_TYPE_REL_SOAR = 0x70000000;

}
