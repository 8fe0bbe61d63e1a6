/*
 * Growable byte buffer that writes 1-, 2-, 4- and 8-byte integers in a chosen byte order, plus raw
 * bytes and strings. bytesPtr indexes the last written byte, so -1 means empty. A write that runs
 * past the array grows it and retries, and reserveBytes with replaceBytesAt lets a caller leave
 * space and patch it later.
 */
package com.fenreren.A.C;

public class a {
	
	public boolean lsbAntNotMsb;

	public byte[] bytes ;

	public int bytesPtr;

	public a(int byteSex, int maxSize) {
		// byteSex 1 writes the least significant byte first, and any other value writes the most
		// significant byte first.
		lsbAntNotMsb = (byteSex == 1);
		bytes = new byte[maxSize] ;
		bytesPtr = -1;
	}

	public a(int byteSex, byte[] bytes) {
		lsbAntNotMsb = (byteSex == 1);
		this.bytes = bytes;
		bytesPtr = -1;
	}

	public int nbBytes(){
		return bytesPtr + 1 ;
	}
	
	public byte[] getBytes(){
		// Copies only the written prefix, so spare capacity added by grow is left out.
		byte[] retVal = new byte[bytesPtr + 1];
		System.arraycopy(bytes, 0, retVal, 0, bytesPtr + 1);
		return retVal;
	}

	public void movePtr(int newRelativePosition) {
		// Position n makes the next write land at index n, and n equal to the array length is
		// accepted because that write then grows the array.
		bytesPtr = newRelativePosition -1;
		if (bytesPtr >= bytes.length) {
			throw new RuntimeException();
		}
		
	}

	public void setCurrentBytes(byte[] newBytes, int startLength) {
		bytes = newBytes;
		bytesPtr = startLength - 1;
		
	}

	public void replaceBytesAt(int offsetA, byte[] src) {
		System.arraycopy(src, 0, bytes, offsetA, src.length);
	}

	public void writeU1(int value) {
		try {
			// The pointer is advanced before the store, so after growing, the byte goes to the
			// already advanced bytesPtr.
			bytes[++bytesPtr] = (byte)value;
		} catch (ArrayIndexOutOfBoundsException e) {
			grow(1);
			
			bytes[bytesPtr] = (byte)value;
		}
	}

	public void writeU2(int value) {
		if (lsbAntNotMsb) {
			// Example: 0x1234 is written as 0x34, 0x12 in low-first order and as 0x12, 0x34
			// otherwise.
			writeU1(value & 0xff);
			writeU1((value >>> 8) & 0xff);
		}
		else {
			writeU1((value >>> 8) & 0xff);
			writeU1((value) & 0xff);
		}
	}

	public void writeU4(int value) {
		if (lsbAntNotMsb) {
			writeU1(value & 0xff);
			writeU1((value >>> 8) & 0xff);
			writeU1((value >>> 16) & 0xff);
			writeU1((value >>> 24) & 0xff);
		}
		else {
			writeU1((value >>> 24) & 0xff);
			writeU1((value >>> 16) & 0xff);
			writeU1((value >>> 8) & 0xff);
			writeU1(value & 0xff);
		}
	}

	public int readU4(int offset) {
		if (lsbAntNotMsb) {
			// Reads four bytes at offset in the same order writeU4 uses, and leaves bytesPtr
			// unchanged.
			return (bytes[offset++] & 0xff)
			| ((bytes[offset++] & 0xff) << 8)
			| ((bytes[offset++] & 0xff) << 16)
			| ((bytes[offset] & 0xff) << 24);
		}
		else {
			return ((bytes[offset++] & 0xff) << 24)
			| ((bytes[offset++] & 0xff) << 16)
			| ((bytes[offset++] & 0xff) << 8)
			| (bytes[offset] & 0xff);
		}
	}

	public void writeU8(long value) {
		if (lsbAntNotMsb) {
			writeU1((int)value & 0xff);
			writeU1(((int)(value >>> 8)) & 0xff);
			writeU1(((int)(value >>> 16)) & 0xff);
			writeU1(((int)(value >>> 24)) & 0xff);
			writeU1(((int)(value >>> 32)) & 0xff);
			writeU1(((int)(value >>> 40)) & 0xff);
			writeU1(((int)(value >>> 48)) & 0xff);
			writeU1(((int)(value >>> 56)) & 0xff);
		}
		else {
			writeU1(((int)(value >>> 56)) & 0xff);
			writeU1(((int)(value >>> 48)) & 0xff);
			writeU1(((int)(value >>> 40)) & 0xff);
			writeU1(((int)(value >>> 32)) & 0xff);
			writeU1(((int)(value >>> 24)) & 0xff);
			writeU1(((int)(value >>> 16)) & 0xff);
			writeU1(((int)(value >>> 8)) & 0xff);
			writeU1(((int)value) & 0xff);
		}
	}
	
	public void append(String s){
		byte[] b = s.getBytes();
		append(b, b.length);
	}
	
	public void append(byte[] b){
		append(b, b.length);
	}

	public void append(byte[] b, int length){
		int sizeA = length;
		try {
			// arraycopy fails before copying anything, so the retry after growing by the full
			// length starts clean, and bytesPtr moves only after a successful copy.
			System.arraycopy(b, 0, bytes, bytesPtr + 1, length);
		} catch (IndexOutOfBoundsException e) {
			grow(sizeA);
			
			System.arraycopy(b, 0, bytes, bytesPtr + 1, sizeA);
		}
		bytesPtr += sizeA;
	}
	
	// Grows the buffer to at least 1.5 times the required capacity
	private void grow(int sizeA) {
		int capacityA = bytes.length;
		int capacityMinA = capacityA + sizeA;
		if (capacityMinA < 0) throw new OutOfMemoryError();
		int newCapacity = capacityMinA;
		// Example: length 100 and sizeA 10 give 110, then 110 + 55 = 165, and an overflowing
		// result is clamped to Integer.MAX_VALUE.
		newCapacity += (newCapacity >> 1);
		if (newCapacity < 0)
			newCapacity = Integer.MAX_VALUE;
		
		byte[] newBytes = new byte[newCapacity];
		System.arraycopy(bytes, 0, newBytes, 0, capacityA);
		bytes = newBytes;
	}
	
	public int reserveBytes(int count){
		int s = bytesPtr + 1;
		if(count > 0){
			try{
				// bytesPtr moves by count first, and the store into the last reserved slot detects
				// a short array. The returned offset can later be passed to replaceBytesAt.
				bytes[bytesPtr += count] = 0;
			}
			catch(ArrayIndexOutOfBoundsException e){
				grow(count);
			}
		}
		return s;
	}	
	
	public int relativeAddressNextByte() {
		return bytesPtr + 1;
	}

	/**
	 * Only widths 1, 2, 4 and 8 are accepted, and narrower widths keep just the low bytes of the
	 * long.
	 */
	public void write(long relativeAdresseA, int nbBytesA) {
		if (nbBytesA == 4) {
			writeU4((int) relativeAdresseA);
		} else if (nbBytesA == 1) {
			writeU1((int) relativeAdresseA);
		} else if (nbBytesA == 2) {
			writeU2((int) relativeAdresseA);
		} else if (nbBytesA == 8) {
			writeU8(relativeAdresseA);
		} else {
			throw new AssertionError();
		}
	}
}
