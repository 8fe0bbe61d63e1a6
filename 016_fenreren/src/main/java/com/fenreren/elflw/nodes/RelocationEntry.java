package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;

import ej.annotation.Nullable;

/**
 * Represent a single relocation.
 * 
 */
public class RelocationEntry extends ElfLinkerNode  {
	/**
	 * <b>r_offset</b> This member gives the location at which to apply the relocation action. For a relocatable file,
	 * the value is the byte offset from the beginning of the section to the storage unit affected by the relocation.
	 * For an executable file or a shared object, the value is the virtual address of the storage unit affected by the
	 * relocation.
	 */
	public int offset;

	/**
	 * <b>r_info / r_symbol</b> This member gives both the symbol table index with respect to which the relocation must
	 * be made and the type of relocation to apply.
	 */
	public @Nullable SymbolTableEntry symbolEntry;

	/**
	 * <b>r_info / r_type</b> This member gives both the symbol table index with respect to which the relocation must
	 * be made and the type of relocation to apply.
	 */
	public int info;

	/**
	 * <b>r_addend</b> This member specifies a constant addend used to compute the value to be stored into the
	 * relocatable field.
	 */
	public int addend;

	/**
	 * Relocation entry.
	 * 
	 * @param offset
	 *            relocation location.
	 * @param symbol
	 *            symbol entry containing the relocated symbol.
	 * @param info
	 *            relocation info.
	 * @param addend
	 *            addend
	 */
	public RelocationEntry(int offset, @Nullable SymbolTableEntry symbol, int info, int addend) {
		this.offset = offset;
		this.symbolEntry = symbol;
		this.info = info;
		this.addend = addend;
	}

	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateRelocationEntry(this);
	}

	/**
	 * Extract from <code>ELF.h</code>: Legal values for ST_TYPE subfield of info.
	 * 
	 * #define ELF32_R_SYM(val) ((val) >> 8) #define ELF32_R_TYPE(val) ((val) & 0xff) #define ELF32_R_INFO(sym,
	 * type) (((sym) << 8) + ((type) & 0xff))
	 */
	/**
	 * @param r_info
	 *            value
	 * @return the symbol table index with respect to which the relocation must be made.
	 */
	public static int ELF32_R_SYM(int r_info) {
		// Unsigned shift keeps the index positive even when the top bit of r_info is set. For
		// example, 0x00000502 gives symbol 5.
		return r_info >>> 8;
	}

	/**
	 * @param r_info
	 *            value
	 * @return the type of relocation to apply.
	 */
	public static int ELF32_R_TYPE(int r_info) {
		// Keeps the low byte. For example, 0x00000502 gives type 2.
		return r_info & 0xff;
	}

	/**
	 * @param symbolTableIndex
	 *            symbol table index
	 * @param type
	 *            type of relocation to apply
	 * @return the value for <code>info</code> field, for the given symbol table index and relocation type.
	 */
	@SuppressWarnings("unused")
	public static int ELF32_R_INFO(int symbolTableIndex, int type) {
		// Packs the symbol index above the 8-bit type. For example, (5, 2) gives 0x502.
		return (symbolTableIndex << 8) | type;
	}
}
