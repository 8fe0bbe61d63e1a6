/*
 * Treats the byte at this pointer's offset as a variable, so memory must be a MemoryBuffer. Each
 * operator reads byte 0, combines it with the operand as an int, cuts the result back to a byte
 * and writes it. It returns the value that was stored. The increment and decrement pairs differ
 * only in whether they return the old byte or the new one.
 */
package LANVETO.types;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class ByteValue extends Address {
    public static final int SIZE=1;
	public ByteValue(MemoryBuffer memory, int streamOffset) {
		super(memory, streamOffset);
	}

	public ByteValue(int streamOffset) {
		super(streamOffset);
	}

	public byte and(int value) {
		// getByte sign-extends, so a stored 0xFF (-1) AND 0x0F gives 15.
		byte result = (byte) (getByte(0) & value);
		return setByte(0, result);
	}

	public byte xor(int value) {
		byte result = (byte) (getByte(0) ^ value);
		return setByte(0, result);
	}

	public byte or(int value) {
		byte result = (byte) (getByte(0) | value);
		return setByte(0, result);
	}

	public byte unsignedShiftRight(int value) {
		// The byte is sign-extended before >>>, so -128 >>> 1 gives 0x7FFFFFC0, which the cast
		// turns into -64; for small shifts negative bytes stay negative.
		byte result = (byte) (getByte(0) >>> value);
		return setByte(0, result);
	}

	public byte shiftLeft(int value) {
		// Bits shifted past bit 7 are lost: 0x40 << 1 gives 128, stored as -128.
		byte result = (byte) (getByte(0) << value);
		return setByte(0, result);
	}

	public byte shiftRight(int value) {
		byte result = (byte) (getByte(0) >> value);
		return setByte(0, result);
	}

	public byte remainder(byte value) {
		// A zero divisor throws ArithmeticException before anything is written.
		byte result = (byte) (getByte(0) % value);
		return setByte(0, result);
	}

	public byte add(byte value) {
		// Wraps on overflow: 127 + 1 is stored as -128.
		byte result = (byte) (getByte(0) + value);
		return setByte(0, result);
	}

	public byte subtract(byte value) {
		byte result = (byte) (getByte(0) - value);
		return setByte(0, result);
	}

	public byte multiply(byte value) {
		byte result = (byte) (getByte(0) * value);
		return setByte(0, result);
	}

	public byte divide(byte value) {
		// -128 / -1 gives 128, which is stored as -128. A zero divisor throws before any write.
		byte result = (byte) (getByte(0) / value);
		return setByte(0, result);
	}

	/**
	 * Returns the byte as it was before the write; increment returns the new one.
	 */
	public byte getAndIncrement() {
		byte l = getByte(0);
		byte r = (byte) (l + 1);
		setByte(0, r);
		return l;
	}

	public byte increment() {
		byte r = (byte) (getByte(0) + 1);
		setByte(0, r);
		return r;
	}

	public byte getAndDecrement() {
		byte l = getByte(0);
		byte r = (byte) (l - 1);
		setByte(0, r);
		return l;
	}

	public byte decrement() {
		byte r = (byte) (getByte(0) - 1);
		setByte(0, r);
		return r;
	}
}
