package com.fenreren.kf;

import com.fenreren.elflw.allocator.MemoryBlock;

/**
 * A memory block at a fixed address of the custom Feature area (ROM or RAM), outside the kernel working buffer.
 * Data is written to it through the copy-to-ROM natives.
 */
public class MappedMemoryBlock implements MemoryBlock {

	/**
	 * The block start address.
	 */
	private final long address;

	/**
	 * The block size.
	 */
	private final int size;

	/**
	 * @param address
	 *            the block start address.
	 * @param size
	 *            the block size in bytes.
	 */
	public MappedMemoryBlock(long address, int size) {
		this.address = address;
		this.size = size;
	}

	@Override
	public int getSize() {
		return this.size;
	}

	@Override
	public boolean copyFrom(byte[] src, int srcOffset, int dstOffset, int length) {
		if (dstOffset < 0 || dstOffset + length > this.size) {
			throw new IndexOutOfBoundsException();
		}
		return DynamicLoaderNatives.copyByteArrayToROM(this.address + dstOffset, src, srcOffset, length);
	}

	@Override
	public void copyTo(int srcOffset, byte[] dst, int dstOffset, int length) {
		// A mapped block is read at its address, which the natives take as its descriptor.
		if (srcOffset < 0 || srcOffset + length > this.size
				|| !DynamicLoaderNatives.copyTo(this.address, srcOffset, dst, dstOffset, length)) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	@Override
	public long getAddress() {
		return this.address;
	}
}
