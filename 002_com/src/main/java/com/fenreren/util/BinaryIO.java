/*
 * Static helpers encode and decode little-endian integers, either from a byte array at an offset
 * or one byte at a time from an InputStream, and write them back to streams or arrays with the
 * least significant byte first. The array readers do no bounds check of their own, so a short
 * array surfaces as ArrayIndexOutOfBoundsException. The stream readers turn an end of stream (read
 * returning -1) into EOFException. The put and read methods use the same byte order, so putInt
 * followed by readInt at the same offset gives back the value.
 */
package com.fenreren.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides basic methods for performing IO operations on binary data. It includes traditional
 * reads from an array of bytes starting at a position and the ability to read directly from the InputStream
 * and write directly to an OutputStream.
 */
public class BinaryIO {
	public static int readUnsignedByte(byte[] array, int offset) throws ArrayIndexOutOfBoundsException{
		// Masking with 0xFF undoes sign extension, so byte -1 gives 255; the result is always
		// 0..255.
		return array[offset] & 0xFF;
	}

	public static int readUnsignedShort(byte[] array, int offset) throws ArrayIndexOutOfBoundsException{
		// Little-endian: bytes {0x34, 0x12} give 0x1234 = 4660, always within 0..65535.
		return (array[offset] & 0xFF) | ((array[offset +1] & 0xFF ) << 8);
	}

	public static int readInt(byte[] array, int offset) throws ArrayIndexOutOfBoundsException {
		// Byte 3 lands in the sign bit, so bytes {0, 0, 0, 0x80} give Integer.MIN_VALUE.
		return 
			(array[offset] & 0xFF) | 
			((array[offset + 1] & 0xFF ) << 8) | 
			((array[offset + 2] & 0xFF) << 16) |
			((array[offset + 3] & 0xFF) << 24);
	}

	public static long readLong(byte[] array, int offset) throws ArrayIndexOutOfBoundsException {
		// Masking with 0xFFL widens each byte to long before shifting; with an int mask, bytes 4
		// to 7 would be lost, since an int shift count is taken mod 32.
		return 
			  (array[offset    ] & 0xFFL)         | 
			 ((array[offset + 1] & 0xFFL) << 8)  |
			 ((array[offset + 2] & 0xFFL) << 16) | 
			 ((array[offset + 3] & 0xFFL) << 24) |
			 ((array[offset + 4] & 0xFFL) << 32) | 
			 ((array[offset + 5] & 0xFFL) << 40) |
			 ((array[offset + 6] & 0xFFL) << 48) | 
			 ((array[offset + 7] & 0xFFL) << 56);
	}

	public static byte[] copyBytes(byte[] array, int offset, int ilength) throws ArrayIndexOutOfBoundsException {
		byte[] newArray = new byte[ilength];
		System.arraycopy(array, offset, newArray, 0, ilength);
		return newArray;
	}

	public static int readByte(InputStream in) throws IOException {
		// InputStream.read returns 0..255 or -1 at end of stream, so the value returned here is
		// unsigned.
		int value = in.read();
		if (value == -1)
			throw new EOFException();
		return value;
	}
	

	public static int readShort(InputStream in) throws IOException {
		int byte0 = in.read();
		if (byte0 == -1)
			throw new EOFException();
		int byte1 = in.read();
		if (byte1 < 0)
			throw new EOFException();
		// No mask is needed because read already returns 0..255, giving an unsigned little-endian
		// 16-bit value.
		return (byte0) | (byte1 << 8);
	}

	public static int readIntLe(InputStream in) throws IOException {
		int byte0 = in.read();
		if (byte0 == -1)
			throw new EOFException();
		int byte1 = in.read();
		if (byte1 < 0)
			throw new EOFException();
		int byte2 = in.read();
		if (byte2 < 0)
			throw new EOFException();
		int byte3 = in.read();
		if (byte3 < 0)
			throw new EOFException();
		return (byte0) | (byte1 << 8) | (byte2 << 16) | (byte3 << 24);
	}

	public static long readLongLe(InputStream in) throws IOException {
		int i = in.read();
		if (i == -1)
			throw new EOFException();
		// Each byte is held as a long so the shifts by 32 and more below keep their bits.
		long byte0 = i;
		i = in.read();
		if (i < 0)
			throw new EOFException();
		long byte1 = i;
		i = in.read();
		if (i < 0)
			throw new EOFException();
		long byte2 = i;
		i = in.read();
		if (i < 0)
			throw new EOFException();
		long byte3 = i;
		i = in.read();
		if (i < 0)
			throw new EOFException();
		long byte4 = i;
		i = in.read();
		if (i < 0)
			throw new EOFException();
		long byte5 = i;
		i = in.read();
		if (i < 0)
			throw new EOFException();
		long byte6 = i;
		i = in.read();
		if (i < 0)
			throw new EOFException();
		long byte7 = i;
		return (byte0) | (byte1 << 8) | (byte2 << 16) | (byte3 << 24)
				| (byte4 << 32) | (byte5 << 40) | (byte6 << 48) | (byte7 << 56);
	}

	public static void readFully(InputStream in, byte[] b, int off, int length)
			throws IOException {
		// A single read may return fewer bytes than asked, so the loop advances by the count read
		// until length bytes fill b from off; a zero length reads nothing.
		for (int i = 0; i < length;) {
			int read = in.read(b, off + i, length - i);
			if (read == -1)
				throw new EOFException();
			i += read;
		}
	}

	public static void writeByte(OutputStream out, int value)
			throws IOException {
		// OutputStream.write keeps only the low 8 bits of value.
		out.write(value);
	}

	public static void writeShort(OutputStream out, int value)
			throws IOException {
		// Low byte first, the order readShort expects.
		out.write((value & 0xff));
		out.write(((value >>> 8) & 0xff));
	}

	public static void putByte(byte[] array, int offset, int value) {
		array[offset] = (byte) value;
	}

	public static void putShort(byte[] array, int offset, int value) {
		// The cast keeps the low 8 bits, and offset then moves to the next slot.
		array[offset++] = (byte) value;
		array[offset] = (byte) (value >>> 8);
	}

	public static void putInt(byte[] array, int offset, int value) {
		array[offset++] = (byte) value;
		array[offset++] = (byte) (value >>> 8);
		array[offset++] = (byte) (value >>> 16);
		array[offset] = (byte) (value >>> 24);
	}

	public static void putLong(byte[] array, int offset, long value) {
		array[offset++] = (byte) value;
		array[offset++] = (byte) (value >>> 8);
		array[offset++] = (byte) (value >>> 16);
		array[offset++] = (byte) (value >>> 24);
		array[offset++] = (byte) (value >>> 32);
		array[offset++] = (byte) (value >>> 40);
		array[offset++] = (byte) (value >>> 48);
		array[offset] = (byte) (value >>> 56);
	}

	public static void putBytes(byte[] array, int offset, byte[] value) {
		// Copies all of value into array from offset, so array needs value.length slots there.
		System.arraycopy(value, 0, array, offset, value.length);
	}
}
