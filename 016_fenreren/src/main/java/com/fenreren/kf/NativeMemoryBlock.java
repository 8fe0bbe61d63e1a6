package com.fenreren.kf;

import com.fenreren.elflw.allocator.MemoryBlock;

/**
 * The allocated memory blocks.
 */
public class NativeMemoryBlock implements MemoryBlock {

	/**
	 * The allocated memory block descriptor.
	 */
	public long memoryBlockDescriptor;

	/**
	 * The allocated memory block start address.
	 */
	private final long sectionStartAddress;

	/**
	 * The allocated memory block size.
	 */
	private final int size;

	/**
	 * Create a memory block with the EmbeddedVM native identifiers.
	 *
	 * @param memoryBlockDescriptor
	 * @param sectionStartAddress
	 * @param size
	 */
	public NativeMemoryBlock(long memoryBlockDescriptor, long sectionStartAddress, int size) {
		// The descriptor identifies the block to the natives and is what NativeSectionAllocator
		// frees on reclaim.
		this.memoryBlockDescriptor = memoryBlockDescriptor;
		this.sectionStartAddress = sectionStartAddress;
		this.size = size;
	}

	@Override
	public int getSize() {
		return this.size;
	}

	@Override
	public boolean copyFrom(byte[] src, int srcOffset, int dstOffset, int length) {
		return DynamicLoaderNatives.copyFrom(this.memoryBlockDescriptor, src, srcOffset, dstOffset, length);
	}

	@Override
	public void copyTo(int srcOffset, byte[] dst, int dstOffset, int length) {
		// A failed native copy surfaces as ArrayIndexOutOfBoundsException, whereas copyFrom
		// reports failure through its return value.
		if (!DynamicLoaderNatives.copyTo(this.memoryBlockDescriptor, srcOffset, dst, dstOffset, length)) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	@Override
	public long getAddress() {
		return this.sectionStartAddress;
	}

}
