package com.bravetor.soar.descriptor;

import java.util.NoSuchElementException;

/** A fixed-size array of bits packed into bytes. */
public class BitArray {

    private static final int BITS_PER_BYTE = 8;

    /** Shared instance of size zero. */
    public static final BitArray EMPTY = new BitArray(0);

    /**
     * Bit i is stored in byte i / 8 at bit i % 8, least significant first. Bit 10 is bit 2 of byte
     * 1.
     */
    final private byte[] bytes;
    final private int size;

    /** Construct a zero-filled bit array of the given size. */
    public BitArray(int size) {
        this.bytes = new byte[bytesFor(size)];
        this.size = size;
    }

    /**
     * Uses data as is, without copying. It must hold at least bytesFor(size) bytes, or access to
     * the last bits throws.
     */
    public BitArray(byte[] data, int size) {
        this.bytes = data;
        this.size = size;
    }

    public void setBit(int index, boolean value) {
        final int iByte;
        final int iBit;
        int bitValue;

        if (isOutOfRange(index)) throw new IndexOutOfBoundsException();
        iByte = index / BITS_PER_BYTE;
        iBit = index % BITS_PER_BYTE;
        bitValue = value ? 1 : 0;
        // Clears the bit, then ORs in the requested value.
        bytes[iByte] &= ~(1 << iBit);
        bytes[iByte] |= (bitValue << iBit);
    }

    public boolean getBit(int index) {
        final int iByte;
        final int iBit;

        if (isOutOfRange(index)) throw new IndexOutOfBoundsException();
        iByte = index / BITS_PER_BYTE;
        iBit = index % BITS_PER_BYTE;
        return (bytes[iByte] & (1 << iBit)) != 0;
    }

    private boolean isOutOfRange(int bitIndex) {
        return bitIndex < 0 || bitIndex >= size;
    }

    /** Returns the backing byte array. */
    public byte[] toByteArray() {
        return bytes;
    }

    public BitIterator iterator() {
        return new BitIterator();
    }

    /** A minimal iterator through a {@link BitArray}. */
    public class BitIterator {
        private int position = 0;

        public boolean hasNext() {
            return !isOutOfRange(position);
        }

        public boolean next() {
            try {
                return getBit(position++);
            } catch (IndexOutOfBoundsException ex) {
                throw new NoSuchElementException();
            }
        }
    }

    /**
     * Rounds up to whole bytes. 10 bits need 2 bytes, 16 bits need 2, and 0 bits need 0.
     */
    public static int bytesFor(int bitCount) {
        final int quot = bitCount / BITS_PER_BYTE;
        return (bitCount % BITS_PER_BYTE == 0) ? quot : quot + 1;
    }
}
