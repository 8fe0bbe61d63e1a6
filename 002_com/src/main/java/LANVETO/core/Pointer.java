/*
 * Pairs an int byte offset with an optional memory holder. Each get/set adds its offset argument
 * to this.offset, casts memory to MemoryBuffer and calls that buffer, so memory must be a
 * MemoryBuffer. The static helpers compare pointers by offset alone and do pointer arithmetic
 * scaled by an element size. Most of them return new pointers; advanceInPlace and retreatInPlace
 * (and add and subtract, which call them) also change the pointer passed in. The read, write and
 * put names further down each call a get/set method.
 */
package LANVETO.core;

/**
 * Pointer to an offset within an optional MemoryBuffer.
 */
public class Pointer {

	/** The null offset dummy value for Structs. */
	public final static int NULL_OFFSET = 0;

	/**
	 * Null when the pointer was built from an offset alone; any get or set then throws
	 * NullPointerException.
	 */
	public ClassLinker memory;
	/**
	 * Public and mutable; the in-place helpers change it directly.
	 */
	public int offset;

	/**
	 * A char address is the unsigned 16-bit byte offset.
	 */
	public Pointer(char p) {
		super();
		this.offset = p;
	}

	public Pointer(ClassLinker memory, char p) {
		this.memory = memory;
		this.offset = p;
	}

	public Pointer(int byteOffset) {
		super();
		this.offset = byteOffset;
	}

	public Pointer(ClassLinker memory, int streamOffset) {
		this.memory = memory;
		this.offset = streamOffset;
	}

	public int getOffset() {
		return offset;
	}

	public byte getByte(int offset) {
		// The argument is relative: a pointer at 16 calling getByte(2) reads byte 18.
		return ((MemoryBuffer)memory).readByte(this.offset + offset);
	}

	public char getChar(int offset) {
		return ((MemoryBuffer)memory).readChar(this.offset + offset);
	}

	public short getShort(int offset) {
		return ((MemoryBuffer)memory).readShort(this.offset + offset);
	}

	public int getInt(int offset) {
		return ((MemoryBuffer)memory).readInt(this.offset + offset);
	}

	public boolean getBoolean(int offset) {
		return getByte(offset)!=0;
	}
	public byte setByte(int offset, byte i) {
		((MemoryBuffer)memory).writeByte(this.offset + offset, i);
		return i;
	}
	public boolean setBoolean(int offset, boolean i) {
		((MemoryBuffer)memory).writeBoolean(this.offset + offset, i);
		return i;
	}

	public int setInt(int offset, int i) {
		((MemoryBuffer)memory).writeInt(this.offset + offset, i);
		return i;
	}

	public char setChar(int offset, char i) {
		((MemoryBuffer)memory).writeChar(this.offset + offset, i);
		return i;
	}

	public short setShort(int offset, short i) {
		((MemoryBuffer)memory).writeShort(this.offset + offset, i);
		return i;
	}

	/**
	 * Memory is ignored, so pointers into different buffers with equal offsets match. A null
	 * pointer matches offset NULL_OFFSET, and two nulls match through L == R.
	 */
	public static boolean sameAddress(Pointer L, Pointer R) {
		if (L == R)
			return true;
		if (L == null)
			return R.offset == NULL_OFFSET;
		if (R == null)
			return L.offset == NULL_OFFSET;
		return L.offset == R.offset;
	}

	/**
	 * These compare offsets only; a null argument throws NullPointerException.
	 */
	public static boolean isBefore(Pointer L, Pointer R) {
		return L.offset < R.offset;
	}

	public static boolean isBeforeOrEqual(Pointer L, Pointer R) {
		return L.offset <= R.offset;
	}

	public static boolean isAfter(Pointer L, Pointer R) {
		return L.offset > R.offset;
	}

	public static boolean isAfterOrEqual(Pointer L, Pointer R) {
		return L.offset >= R.offset;
	}

	public static boolean differsFrom(Pointer L, Pointer R) {
		return !sameAddress(L, R);
	}
	/**
	 * Returns a new pointer and leaves L as it was: offset 8, delta 3 and sizeOf 4 give offset 20.
	 * The int arithmetic wraps on overflow.
	 */
	public static Pointer advance(Pointer L, int delta, int sizeOf) {
		return new Pointer(L.memory,L.offset+(delta*sizeOf));
	}
	public static Pointer retreat(Pointer L, int delta, int sizeOf) {
		return new Pointer(L.memory,L.offset-(delta*sizeOf));
	}
	/**
	 * Same as advance with the pointer and the count in the other order.
	 */
	public static Pointer advanceBy(int delta, Pointer R, int sizeOf) {
		return new Pointer(R.memory,R.offset+(delta*sizeOf));
	}

	public static Pointer retreatFrom(int delta, Pointer R, int sizeOf) {
		return new Pointer(R.memory,R.offset-(delta*sizeOf));
	}

	/**
	 * Counts whole elements between the offsets: L 20, R 8 and sizeOf 4 give 3, and L 8, R 20 give
	 * -3. L 10, R 8 and sizeOf 4 leave remainder 2 and throw AssertionError. A sizeOf of 0 throws
	 * ArithmeticException.
	 */
	public static int distance(Pointer L, Pointer R, int sizeOf) {
		int delta = L.offset - R.offset;
		int r = delta / sizeOf;
		int left = delta % sizeOf;
		if (left != 0)
			throw new AssertionError("minus operation on Structs has a non zero remainder: (" //
					+ L.offset + "-" + R.offset + ")%" + sizeOf + "==" + left);

		return r;
	}

	/**
	 * Moves L itself, then returns a new pointer. At offset 8 with delta 1 and sizeOf 4, L becomes
	 * 12. With postIncrement true the result is at 8, as for p++; with false it is at 12, as for
	 * ++p.
	 */
	public static Pointer advanceInPlace(Pointer L, int delta, int sizeOf, boolean postIncrement) {
		int ret=L.offset;
		L.offset+=(delta*sizeOf);
		return new Pointer(L.memory,(postIncrement ? ret : L.offset));
	}

	public static Pointer retreatInPlace(Pointer L, int delta, int sizeOf, boolean postIncrement) {
		int ret=L.offset;
		L.offset-=(delta*sizeOf);
		return new Pointer(L.memory,(postIncrement ? ret : L.offset));
	}

	/*
	 * The views call the accessors above under these names too; each hands on to its twin.
	 */
	public byte readByte(int offset) {
		return getByte(offset);
	}

	public char readChar(int offset) {
		return getChar(offset);
	}

	public short readShort(int offset) {
		return getShort(offset);
	}

	public int readInt(int offset) {
		return getInt(offset);
	}

	public byte writeByte(int offset, byte i) {
		return setByte(offset, i);
	}

	public char writeChar(int offset, char i) {
		return setChar(offset, i);
	}

	public short writeShort(int offset, short i) {
		return setShort(offset, i);
	}

	public int writeInt(int offset, int i) {
		return setInt(offset, i);
	}

	public byte putByte(int offset, byte i) {
		return setByte(offset, i);
	}

	public boolean putBoolean(int offset, boolean i) {
		return setBoolean(offset, i);
	}

	public int putInt(int offset, int i) {
		return setInt(offset, i);
	}

	/**
	 * Stores the offset of the given pointer (NULL_OFFSET for null) as an int.
	 */
	public Pointer putReference(int offset, Pointer ref) {
		// Only the offset is stored, never the memory of ref, and ref is returned unchanged.
		setInt(offset, ref == null ? NULL_OFFSET : ref.offset);
		return ref;
	}

	/**
	 * Both accessors return the same offset as getOffset.
	 */
	public int getAddress() {
		return offset;
	}

	public int address() {
		return offset;
	}

	public static Pointer element(Pointer L, int delta, int sizeOf) {
		return advance(L, delta, sizeOf);
	}

	public static boolean same(Pointer L, Pointer R) {
		return sameAddress(L, R);
	}

	public static boolean isSame(Pointer L, Pointer R) {
		return sameAddress(L, R);
	}

	public static boolean differ(Pointer L, Pointer R) {
		return differsFrom(L, R);
	}

	/**
	 * Unlike advance, add and subtract change L, because they call the in-place helpers.
	 */
	public static Pointer add(Pointer L, int delta, int sizeOf, boolean postIncrement) {
		return advanceInPlace(L, delta, sizeOf, postIncrement);
	}

	public static Pointer subtract(Pointer L, int delta, int sizeOf, boolean postIncrement) {
		return retreatInPlace(L, delta, sizeOf, postIncrement);
	}

}
