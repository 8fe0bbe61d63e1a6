package com.fenreren.elflw.nodes;

import com.fenreren.elflw.allocator.MemoryBlock;

/**
 * Represent a section that can allocate data in memory during linking phase, such as program allocation section or
 * dynamic allocation section.
 * 
 */
public interface AllocationSection {

	/**
	 * Get the data memory block.
	 * 
	 * @return the data memory block.
	 */
	MemoryBlock getMemoryBlock();

	/**
	 * Memory size used by the section.
	 * 
	 * @return memory size used by the section.
	 */
	int memSize();

	/**
	 * Relocated address of this section in memory
	 * 
	 * @return the relocated address of this section in memory.
	 */
	long getRelocatedAddress();
}
