package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;
import com.fenreren.elflw.allocator.MemoryBlock;

/**
 * A program section allocated by the linker. This section can be allocated by the linker (SHT_PROGBITS) as the BSS
 * (SHT_NOBITS).
 * 
 * 
 */
public class ProgAllocationSection extends ProgSection implements AllocationSection {

	/**
	 * Section index. ELF section numbering start from 1, index 0 means no section.
	 */
	private final int sectionIndex;

	/**
	 * Program data memory block (i.e. content of this section).
	 */
	public MemoryBlock data;

	/**
	 * Program relocated data memory block (i.e. content of this section).
	 */
	private final MemoryBlock relocatedData;

	/**
	 * @param sectionIndex
	 *            section index.
	 * @param align
	 *            alignment restrictions
	 * @param data
	 *            non relocated data
	 * @param relocatedData
	 *            relocated data
	 */
	public ProgAllocationSection(int sectionIndex, int align, MemoryBlock data, MemoryBlock relocatedData) {
		// Holds two blocks: data is the unrelocated content, and relocatedData gives the final
		// address.
		super(align);
		this.sectionIndex = sectionIndex;
		this.data = data;
		this.relocatedData = relocatedData;
	}

	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateProgAllocationSection(this);
	}

	/**
	 * Memory size and file size are the same here, unlike DynamicAllocationSection, whose size()
	 * is 0.
	 */
	@Override
	public int memSize() {
		return size();
	}

	@Override
	public int size() {
		return data.getSize();
	}

	@Override
	public MemoryBlock getMemoryBlock() {
		return data;
	}

	/**
	 * Relocated block in memory.
	 * 
	 * @return the relocated data block in memory.
	 */
	public MemoryBlock getRelocatedMemoryBlock() {
		return relocatedData;
	}

	/**
	 * Address is taken from the relocated block, not from data.
	 */
	@Override
	public long getRelocatedAddress() {
		return relocatedData.getAddress();
	}

	/**
	 * The section index of this object displayed in the ELF object.
	 * 
	 * @return the section index.
	 */
	public int getSectionIndex() {
		return sectionIndex;
	}
}
