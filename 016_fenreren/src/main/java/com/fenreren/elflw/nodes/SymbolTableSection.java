package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;

import ej.annotation.Nullable;

/**
 * <b>DEFINITION</b> The section that contains the symbol table. There must not be more than one.<br>
 * 
 * @see ElfUnit#symbolTableSection
 * 
 * 
 */
public class SymbolTableSection extends Section {
	/**
	 * Binary data being parsed. Set by the loader, must contains nbEntries() * entrySize()
	 */
	public byte[] data;

	@SuppressWarnings("javadoc")
	public @Nullable StringSection stringSection;

	/**
	 * @param align
	 *            alignment restrictions
	 * @param data
	 *            serialized data
	 */
	public SymbolTableSection(int align, byte[] data) {
		super(align);
		this.data = data;
	}

	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateSymbolTableSection(this);
	}

	@Override
	public int size() {
		return data.length;
	}

	/**
	 * @return the size of each entry of the symbol table
	 */
	public int entrySize() {
		// An Elf32_Sym is 16 bytes: name, value and size take 4 bytes each, then info and other
		// take 1 byte each, then shndx takes 2.
		return 16;
	}

	/**
	 * Section parsing helper. Compute the number of entries based on section size & entry size.
	 * 
	 * @return number of entries
	 */
	public int nbEntries() {
		// Integer division, so trailing bytes that do not fill a whole entry are ignored.
		return data.length / entrySize();
	}

}
