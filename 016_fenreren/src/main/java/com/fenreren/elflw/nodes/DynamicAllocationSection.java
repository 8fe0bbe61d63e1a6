package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfGenerator;
import com.fenreren.elflw.allocator.MemoryBlock;

/**
 * A section allocated by the linker but not linked to a image program section (and its header)
 * 
 */
public class DynamicAllocationSection extends Section implements AllocationSection {

	/**
	 * data memory block
	 */
	public MemoryBlock data;

	/**
	 * Dynamic allocation section for given memory block.
	 * 
	 * @param align
	 *            alignment restrictions
	 * @param data
	 *            memory block allocated for
	 */
	public DynamicAllocationSection(int align, MemoryBlock data) {
		super(align);
		this.data = data;
	}

	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateDynamicAllocationSection(this);
	}

	/**
	 * Zero because this section contributes no bytes to the image; its memory footprint is
	 * reported by memSize().
	 */
	@Override
	public int size() {
		return 0;
	}

	/**
	 * Memory size comes from the allocated block, even though size() is 0.
	 */
	@Override
	public int memSize() {
		return data.getSize();
	}

	public int imageSize() {
		return size();
	}

	/**
	 * Never part of the program image, unlike ProgAllocationSection.
	 */
	public boolean isProgramImagePart() {
		return false;
	}

	@Override
	public MemoryBlock getMemoryBlock() {
		return data;
	}

	/**
	 * Unlike ProgAllocationSection, the address comes from the single data block, since there is
	 * no separate relocated block.
	 */
	@Override
	public long getRelocatedAddress() {
		return data.getAddress();
	}
}
