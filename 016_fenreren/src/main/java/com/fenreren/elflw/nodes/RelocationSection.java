package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;

import ej.annotation.Nullable;

/**
 * Relocation section: RelEntries informed by SHT_REL / SHT_RELA section. See {@link ElfConstants#SHT_REL} and
 * {@link ElfConstants#SHT_RELA}
 * 
 * 
 */
public class RelocationSection extends Section {

	/**
	 * SHT_RELA
	 */
	public boolean withAddend;

	@SuppressWarnings("javadoc")
	public @Nullable SymbolTableSection symbolTable;

	/**
	 * Relocated target section.
	 */
	public @Nullable ProgSection targetSection;

	/**
	 * Binary data. Set by the loader, must contains nbEntries() * entrySize()
	 */
	public byte[] data;

	/**
	 * @param align
	 *            alignment restrictions
	 * @param withAddend
	 *            true means SHT_RELA, otherwise SHT_REL
	 * @param data
	 *            serialized data, see {@link ElfConstants#SHT_REL} / {@link ElfConstants#SHT_RELA}
	 */
	public RelocationSection(int align, boolean withAddend, byte[] data) {
		super(align);
		this.withAddend = withAddend;
		this.data = data;
	}

	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateRelocationSection(this);
	}

	@Override
	public int size() {
		return data.length;
	}

	/**
	 * @return the size for a single entry (SHT_REL or SHT_RELA)
	 */
	public int entrySize() {
		// Elf32_Rel holds offset and info, 4 bytes each, for 8 bytes. Elf32_Rela adds a 4-byte
		// addend, for 12.
		return withAddend ? 12 : 8;
	}

	/**
	 * Section parsing helper. Compute the number of entries based on section size & entry size.
	 * 
	 * @return number of entries
	 */
	public int nbEntries() {
		// Integer division drops any trailing partial entry. For example, 100 bytes with addends
		// gives 8 entries.
		return data.length / entrySize();
	}
}
