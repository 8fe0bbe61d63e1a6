package com.fenreren.elflw.allocator;

import ej.annotation.Nullable;

/**
 * Specific target memory allocator required by the
 * {@link com.fenreren.elflw.ElfFactory}.
 * <p>
 * Here is an example of implementation of a {@linkplain SectionAllocator} :
 * 
 * <pre>
 * public class BasicSectionAllocator implements SectionAllocator {
 *
 * 	private final byte[] segment;
 * 	private int heapExtent;
 *
 * 	public BasicSectionAllocator(byte[] segment) {
 * 		assert segment != null;
 * 		this.segment = segment;
 * 	}
 *
 * 	private class TestMemoryBlock implements MemoryBlock {
 *
 * 		final long address;
 * 		final int size;
 * 		final int startIndex;
 *
 * 		TestMemoryBlock(long address, int startIndex, int size) {
 * 			this.size = size;
 * 			this.startIndex = startIndex;
 * 			this.address = address;
 * 		}
 *
 * 		&#64;Override
 * 		public int getSize() {
 * 			return size;
 * 		}
 *
 * 		&#64;Override
 * 		public boolean copyFrom(byte[] bytes, int offset, int blockOffset, int nbBytes) {
 * 			System.arraycopy(bytes, offset, segment, blockOffset + startIndex, nbBytes);
 * 			return true;
 * 		}
 *
 * 		&#64;Override
 * 		public void copyTo(int blockOffset, byte[] bytes, int offset, int nbBytes) {
 * 			System.arraycopy(segment, blockOffset + startIndex, bytes, offset, nbBytes);
 * 		}
 *
 * 		&#64;Override
 * 		public long getAddress() {
 * 			return address;
 * 		}
 * 	}
 *
 * 	&#64;Override
 * 	public MemoryBlock allocate(int size, int alignment) {
 * 		assert size > 0;
 * 		assert alignment > 0;
 * 		if (heapExtent + size > segment.length - 1) {
 * 			throw new RuntimeException();
 * 		}
 * 		TestMemoryBlock m = new TestMemoryBlock(heapExtent, heapExtent, size);
 * 		heapExtent += size;
 * 		return m;
 * 	}
 *
 * 	&#64;Override
 * 	public void reclaim() {
 * 		heapExtent = 0;
 * 	}
 * }
 * </pre>
 */
public interface SectionAllocator {

	/**
	 * Allocate a block of memory.
	 * 
	 * @param size
	 *            the size of the block in bytes.
	 * @param alignment
	 *            the required alignment for the block in bytes.
	 * 
	 * @return an handler to the allocated block or {@code null} there is not
	 *         enough place to allocate it.
	 */
	public @Nullable MemoryBlock allocate(int size, int alignment);

	/**
	 * Reclaim all previously allocated blocks.
	 */
	public void reclaim();

}
