/*
 * Obtains native working-buffer blocks through DynamicLoaderNatives and records each one, so that
 * reclaim frees all of them in one pass; reclaim then drops the list, so allocate must not be
 * called after it.
 */
package com.fenreren.kf;

import com.fenreren.elflw.allocator.SectionAllocator;

import ej.annotation.Nullable;

import java.util.ArrayList;

/**
 * The section allocator used to allocate the dynamic loader working buffer.
 */
public class NativeSectionAllocator implements SectionAllocator {

	/**
	 * The blocks allocated so far, freed on reclaim.
	 */
	@Nullable
	private ArrayList<NativeMemoryBlock> allocatedBlocks;

	public NativeSectionAllocator() {
		this.allocatedBlocks = new ArrayList<>();
	}

	@Override
	@Nullable
	public NativeMemoryBlock allocate(int alignment, int size) {
		// The native call takes the size before the alignment, the reverse of this method's
		// parameter order.
		long memoryBlockDescriptor = DynamicLoaderNatives.allocate(size, alignment);

		// A zero descriptor signals failure; FoLoader.allocateInKernelWorkingBuffer turns the
		// resulting null into an InvalidFormatException.
		if (memoryBlockDescriptor == 0) {
			return null;
		} else {
			NativeMemoryBlock b = new NativeMemoryBlock(memoryBlockDescriptor, DynamicLoaderNatives.getSectionStartAddress(memoryBlockDescriptor), size);
			ArrayList<NativeMemoryBlock> allocatedBlocks = this.allocatedBlocks;
			assert allocatedBlocks != null;
			allocatedBlocks.add(b);
			return b;
		}
	}

	@Override
	public void reclaim() {
		ArrayList<NativeMemoryBlock> allocatedBlocks = this.allocatedBlocks;
		assert allocatedBlocks != null;
		for (NativeMemoryBlock m : allocatedBlocks) {
			DynamicLoaderNatives.free(m.memoryBlockDescriptor);
		}
		this.allocatedBlocks = null;
	}
}
