package com.fenreren.elflw.allocator;

/**
 * An opaque handler to a block of allocated memory.
 */
public interface MemoryBlock {

	/**
	 * Returns the size of this {@linkplain MemoryBlock}.
	 * 
	 * @return the size of the block in bytes.
	 */
	public int getSize();

	/**
	 * Copy {@code nbBytes} bytes from {@code bytes[offset]} to this
	 * {@linkplain MemoryBlock} at offset {@code blockOffset}.
	 * 
	 * @param bytes
	 *            the bytes to copy.
	 * @param offset
	 *            the offset of the first to copy.
	 * @param blockOffset
	 *            the offset of the block where to copy data.
	 * @param nbBytes
	 *            the amount of bytes to copy.
	 * @return {@code true} if the copy has succeeded, {@code false} otherwise.
	 * @throws IndexOutOfBoundsException
	 *             if the copy strides out of the corresponding blocks.
	 */
	public boolean copyFrom(byte[] bytes, int offset, int blockOffset, int nbBytes);

	/**
	 * Copy {@code nbBytes} bytes from this {@linkplain MemoryBlock} at offset
	 * {@code blockOffset} to {@code bytes[offset]}.
	 */
	public void copyTo(int blockOffset, byte[] bytes, int offset, int nbBytes);

	/** Returns the address of this block. */
	public long getAddress();

}
