package com.fenreren.util;

/**
 * Helper to read and write byte arrays.
 * When isoEndian is true, values are stored in big-endian order (the Java and network byte order),
 * otherwise in little-endian order.
 */
public final class ByteUtils {
	
	/**
	 * Only static helpers; no instances.
	 */
	private ByteUtils() {}

    /**
     * Full 8-byte swap, e.g. 0x0102030405060708L becomes 0x0807060504030201L. The masks after the
     * signed right shifts drop the copied sign bits.
     */
    public static long reverseBytes(long i) {
		return ((i << 56) & 0xff00000000000000L) |
		       ((i << 40) & 0x00ff000000000000L) |
		       ((i << 24) & 0x0000ff0000000000L) |
		       ((i <<  8) & 0x000000ff00000000L) |
		       ((i >> 8L) & 0x00000000ff000000L) |
		       ((i >> 24L) & 0x0000000000ff0000L) |
		       ((i >> 40L) & 0x000000000000ff00L) |
		       ((i >> 56L) & 0x00000000000000ffL);
    }
    
	/**
	 * The masks after >> drop sign extension, e.g. 0x12345678 becomes 0x78563412 and 0x80000000
	 * becomes 0x00000080.
	 */
	public static int reverseBytes(int i) {
		return ((i >> 24) & 0xFF) |
	           ((i >>  8) &   0xFF00) |
		       ((i << 8) &   0xFF0000) |
		       ((i << 24) &   0xFF000000);
	}
    
	
	/**
	 * The & 0xff is needed because the short is sign-extended to int before >>>; the cast drops
	 * bits above 16. E.g. (short)0x8001 becomes 0x0180.
	 */
	public static short reverseBytes(short i) {
		return ((short) (((i >>> 8) & 0xff) | (i << 8 )));
	}
	
	/**
	 * A char widens without sign extension, so no mask is needed; 0x1234 becomes 0x3412.
	 */
	public static char reverseBytes(char i) {
		return ((char) ((i >>> 8) | (i << 8)));
	}
	
	/**
	 * Swaps the raw bit pattern. doubleToLongBits turns every NaN into one canonical pattern, so
	 * NaN payloads are not carried through.
	 */
	public static double reverseBytes(double i) {
		long bi = Double.doubleToLongBits(i);
		return Double.longBitsToDouble(reverseBytes(bi));
	}
	
	/**
	 * Same as the double version; floatToIntBits also canonicalizes NaN.
	 */
	public static float reverseBytes(float i) {
		int bi = Float.floatToIntBits(i);
		return Float.intBitsToFloat(reverseBytes(bi));
	}
	
	/**
	 * Read a standard int (not varint) from byte array.
	 */
	public final static int readInt(byte[] buf, int start, boolean isoEndian){
		final byte b0 = buf[start++];
		final byte b1 = buf[start++];
		final byte b2 = buf[start++];
		final byte b3 = buf[start];
		// Only the three lower bytes are masked, because the byte shifted by 24 pushes its sign
		// bits out of the int. Bytes 12 34 56 78 give 0x12345678 when isoEndian, else 0x78563412.
		// Requires start+3 < buf.length.
		return isoEndian ?  (( b0<<24) | ((0x000000ff&b1)<<16) | ((0x000000ff&b2)<<8) | (0x000000ff&b3) ) :
			((b3<<24) | ((0x000000ff&b2)<<16) | ((0x000000ff&b1)<<8) | (0x000000ff&b0));
	}
	
	/**
	 * Read a short (16-bit signed) from byte array.
	 */
	public static short readShort(byte[] buf, int start, boolean isoEndian){
		final byte b0 = buf[start++];
		final byte b1 = buf[start];
		// The unmasked b1<<8 may carry sign bits, but the short cast discards them. Bytes 80 01
		// give 0x8001 (-32767) when isoEndian, else 0x0180 (384).
		return (short) (isoEndian ? (((b0&0x000000ff) << 8) | (b1&0x000000ff)) :
			(b1<<8) | (b0&0x000000ff));
	}
	
	/**
	 * Read a char (16-bit unsigned) from byte array.
	 */
	public static char readChar(byte[] buf, int start, boolean isoEndian){
		return (char)readShort(buf, start, isoEndian);
	}
	
	/**
	 * Read a long (64-bit) from byte array.
	 * The byte array must be at least 8 bytes long.
	 */
	public final static long readLong(byte[] buf, int start, boolean isoEndian){
		final int sMSB = readInt(buf, start, isoEndian);
		final int sLSB = readInt(buf, start+4, isoEndian);
		// The low word is masked so its sign bits do not overwrite the high word. When not
		// isoEndian, the first four bytes are the low word, so the whole read is little-endian.
		return isoEndian ? ((long)sMSB << 32 | sLSB & 0xffffffffL) :
			((long)sLSB << 32 | sMSB & 0xffffffffL);
	}
	
	/**
	 * Read a float (32-bit) from byte array.
	 * @param buf byte array longer than start+3
	 */
	public final static float readFloat(byte[] buf, int start, boolean isoEndian){
		return Float.intBitsToFloat(readInt(buf, start, isoEndian));
	}
	
	/** 
	 * Read a double (64-bit) from byte array.
	 * The byte array must be at least 8 bytes long.
	 */
	public final static double readDouble(byte[] buf, int start, boolean isoEndian){
		final int sMSB = readInt(buf, start, isoEndian);
		final int sLSB = readInt(buf, start+4, isoEndian);
		// Same assembly as readLong, then the bits are reinterpreted.
		final long bi = isoEndian ? ((long)sMSB << 32 | sLSB & 0xffffffffL) :
			((long)sLSB << 32 | sMSB & 0xffffffffL);
		return Double.longBitsToDouble(bi);
	}
	
	/**
	 * Write a short (16-bit) to byte array.
	 */
	public final static void writeShort(byte[] buf, int start, boolean isoEndian, short value){
		final byte b0 = (byte) value; //bit mask not necessary since cast from short to byte -> keeps LSB byte
		// The byte cast keeps only bits 8..15, so >>> and >> would give the same byte.
		final byte b1 = (byte) (value >>> 8);
		
		if (isoEndian) {
			buf[start++] = b1;
			buf[start] = b0;
		}
		else {
			buf[start++] = b0;
			buf[start] = b1;
		}
	}
	
	/**
	 * Write a char (16-bit) to byte array.
	 */
	public static void writeChar(byte[] buf, int start, boolean isoEndian, char value){
		writeShort(buf, start, isoEndian, (short) value);
	}
	
	/** 
	 * Write an int (32-bit) to byte array.
	 */
	public final static void writeInt(byte[] buf, int start, boolean isoEndian, int value){
		final byte b0 = (byte) value;	//LSB
		final byte b1 = (byte) (value >>> 8);
		final byte b2 = (byte) (value >>> 16);
		final byte b3 = (byte) (value >>> 24);	//MSB
		
		if (isoEndian) {
			buf[start++] = b3;
			buf[start++] = b2;
			buf[start++] = b1;
			buf[start] = b0;
		}
		else {
			buf[start++] = b0;
			buf[start++] = b1;
			buf[start++] = b2;
			buf[start] =   b3;
		}
	}
	
	/**
	 * Write a long (64-bit) to byte array.
	 */
	public final static void writeLong(byte[] buf, int start, boolean isoEndian, long value){
		final int sMSB = (int) (value >>> 32);	//int takes the LSB 32 bits
		final int sLSB = (int) value;
		// Big-endian writes the high word first. Otherwise the low word goes first and writeInt
		// reverses each word, so all 8 bytes come out reversed: 0x0102030405060708L gives 01..08
		// or 08..01.
		writeInt(buf, start, isoEndian, isoEndian ? sMSB : sLSB); 
		writeInt(buf, start+4, isoEndian, isoEndian ? sLSB : sMSB);
	}
	
	/**
	 * Write a float (32-bit) to byte array.
	 */
	public static void writeFloat(byte[] buf, int start, boolean isoEndian, float value){
		writeInt(buf, start, isoEndian, Float.floatToIntBits(value));
	}
	
	/**
	 * Write a double (64-bit) to byte array.
	 */
	public static void writeDouble(byte[] buf, int start, boolean isoEndian, double value){
		writeLong(buf, start, isoEndian, Double.doubleToLongBits(value));
	}
	
	/**
	 * Read an unsigned byte (0 to 255) from byte array.
	 */
	public static int readUnsignedByte(byte[] buf, int start){
		return (0x000000ff & buf[start]);
	}
	
	/**
	 * Write a byte to byte array.
	 * @return the written value as a signed byte
	 */
	public static int writeByte(byte[] buf, int start, int value){
		// Returns the value after truncation to a signed byte, e.g. 200 gives -56.
		return buf[start] = (byte)value;
	}
	
	/**
	 * Read an unsigned short (16-bit); isoEndian true reads the low byte first.
	 */
	public static int readUnsignedShort(byte[] buf, int start, boolean isoEndian){
		// Here isoEndian true means low byte first, the reverse of readShort. Java evaluates
		// operands left to right, so the first start++ reads the first byte. Result is 0..65535.
		return isoEndian ? ((0x000000ff & buf[start++]) | ((0x000000ff & buf[start++])<<8)) :
					((0x000000ff & buf[start++]) << 8) | (0x000000ff & buf[start++]);
	}
	
	/**
	 * Read a standard int (not varint) from byte array; isoEndian true reads the low byte first.
	 */
	public static int readIntSwapped(byte[] buf, int start, boolean isoEndian){
		// isoEndian true reads the low byte first; relies on left-to-right operand evaluation for
		// start++.
		return isoEndian ? 
		    (0x000000ff & buf[start++]) | ((0x000000ff & buf[start++]) << 8)
		      | ((0x000000ff & buf[start++]) << 16) |	((0x000000ff & buf[start]) << 24) :
			((0x000000ff & buf[start++]) << 24) | ((0x000000ff & buf[start++]) << 16) |
			 ((0x000000ff & buf[start++]) << 8) | (0x000000ff & buf[start]);
	}
	
	/**
	 * Read a long (64-bit) from byte array; isoEndian true reads the low byte first.
	 * The byte array must be at least 8 bytes long.
	 */
	public static long readLongSwapped(byte[] buf, int start, boolean isoEndian){
		// The long mask makes each shift 64-bit; with an int mask, shifts of 32 and above would
		// wrap modulo 32.
		return isoEndian ? 
			(0x00000000000000ffL & buf[start++]) | ((0x00000000000000ffL & buf[start++]) << 8)
			  | ((0x00000000000000ffL & buf[start++]) << 16) | ((0x00000000000000ffL & buf[start++]) << 24)
			  | ((0x00000000000000ffL & buf[start++]) << 32) | ((0x00000000000000ffL & buf[start++]) << 40)
			  | ((0x00000000000000ffL & buf[start++]) << 48) | ((0x00000000000000ffL & buf[start]) << 56)
			  :
	   		((0x00000000000000ffL & buf[start++]) << 56) | ((0x00000000000000ffL & buf[start++]) << 48) |
	   			((0x00000000000000ffL & buf[start++]) << 40) | ((0x00000000000000ffL & buf[start++]) << 32) |
					((0x00000000000000ffL & buf[start++]) << 24) | ((0x00000000000000ffL & buf[start++]) << 16) |
					((0x00000000000000ffL & buf[start++]) << 8) | (0x00000000000000ffL & buf[start]);
	}
		
	/**
	 * Read a long (64-bit) from byte array, with possible reduced number of bytes.
	 * @param len number of bytes to read
	 */
	public static long readVarLong(byte[] buf, int pos, int len, boolean isoEndian){
		// Meant for len 0..8; len 0 gives 0. Bytes are not sign-extended: FF FF with len 2 gives
		// 65535, not -1. isoEndian true takes the first byte as least significant.
		long ret = 0;
		
		if (isoEndian) {
			for (int i = -1; ++i < len; ) {
				ret |= ((buf[pos++] & 0x00000000000000ffL) << (i*8));
			}
		}
		else {
			for (int i = len; --i >= 0; ) {
				ret |= ((buf[pos++] & 0x00000000000000ffL) << (i*8));
			}
		}
		
		return ret;
	}
	
	/**
	 * Write an int (32-bit); isoEndian true writes the low byte first.
	 */
	public static void writeIntSwapped(byte[] buf, int pos, boolean isoEndian, int value){
		// The byte order here is the reverse of writeInt for the same isoEndian.
		if (isoEndian) {
			buf[pos++] = (byte) value;
			buf[pos++] = (byte) (value >>> 8);
			buf[pos++] = (byte) (value >>> 16);
			buf[pos++] = (byte) (value >>> 24);
		}
		else {
			buf[pos++] = (byte) (value >>> 24);
			buf[pos++] = (byte) (value >>> 16);
			buf[pos++] = (byte) (value >>> 8);
			buf[pos++] = (byte) value;
		}
	}

	/**
	 * Write a short (unsigned 16); isoEndian true writes the low byte first.
	 * The byte buffer must have enough length otherwise an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static void writeUnsignedShort(byte[] buf, int pos, boolean isoEndian, int value){
		// Only the low 16 bits of value are written.
		if (isoEndian) {
			buf[pos++] = (byte) value;
			buf[pos++] = (byte) (value >>> 8);
		}
		else {
			buf[pos++] = (byte) (value >>> 8);
			buf[pos++] = (byte) value;
		}
	}
	
	/**
	 * Write a long. The number of bytes can be reduced.
	 * @param len number of bytes to write
	 */
	public static void writeVarLong(byte[] buf, int pos, boolean isoEndian, long value, int len){
		// Writes only the low len bytes of value: 0x123456 with len 2 and isoEndian gives 56 34.
		if (isoEndian) {
			for (int i = -1; ++i < len; ) {
				buf[pos++] = (byte) (value >>> (i*8));
			}
		}
		else {
			for (int i = len; --i >= 0; ) {
				buf[pos++] = (byte) (value >>> (i*8));
			}
		}
	}
	
	/**
	 * Interpret the int as unsigned.
	 */
	public static long unsignedInt(int v){
		// Masks off sign extension: -1 gives 4294967295.
		return 0xffffffffl & v;
	}

	/**
	 * To be used with readChars. Need a buffer with 4+2*nbchars bytes at least.
	 * @return the position following the written chars
	 */
	public final static int writeChars(byte[] buf, int i, boolean isoEndian, char[] chars){
		// Layout is a 4-byte count, then 2 bytes per char; 3 chars take 10 bytes and return i+10.
		int len = chars.length;
		writeInt(buf, i, isoEndian, len);// chars count (+i:) int
		i += 4;
		for (int j = 0; j < len; ++j) {
			writeChar(buf, i,isoEndian,chars[j]);
			i += 2;
		}
		return i;
	}
	
	/**
	 * To be used with writeChars.
	 */
	public final static char[] readChars(byte[] buf, int i, boolean isoEndian){
		// Must use the same isoEndian as writeChars. A negative count read from the buffer throws
		// NegativeArraySizeException.
		int len = readInt(buf, i, isoEndian);// chars count (+i:) int
		char[] res = new char[len];
		i += 4;
		for (int j = 0; j < len; ++j) {
			res[j] = readChar(buf, i,isoEndian);
			i += 2;
		}
		return res;
	}
	
	/**
	 * Return a value between 0 and 0xffffff.
	 */
	public static int readInt24(byte[] buf, int start, boolean isoEndian){
		// No sign extension: FF FF FF gives 0xFFFFFF.
		return isoEndian ? (0x000000ff & buf[start++]) | ((0x000000ff & buf[start++])<<8)
			| ((0x000000ff & buf[start])<<16) : ((0x000000ff & buf[start++]) << 16) |
			 			((0x000000ff & buf[start++])<<8) | (0x000000ff & buf[start]);
	}
	
	/**
	 * Write the 24 low bits of the value; isoEndian true writes the low byte first.
	 */
	public static void writeInt24(byte[] buf, int start, boolean isoEndian, int value){
		// Bits above 24 are dropped.
		if (isoEndian) {
			buf[start++] = (byte) value;
			buf[start++] = (byte) (value >>> 8);
			buf[start++] = (byte) (value >>> 16);
		}
		else {
			buf[start++] = (byte) (value >>> 16);
			buf[start++] = (byte) (value >>> 8);
			buf[start++] = (byte) value;
		}
	}
	
	
}
