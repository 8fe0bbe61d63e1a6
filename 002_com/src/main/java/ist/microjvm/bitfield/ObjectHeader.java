/*
 * Reads and writes the bytes of an object header laid out at fixed offsets: flags 4, shape 5, lock
 * 6, hash 7, class index 8 and length 9, in a 10-byte header. Instance methods act on one header
 * view through inherited readByte and writeByte. The static ...Of methods take a Base and read its
 * header word through ByteFlags. When ByteFlags.isNegative reports a negative header, they decode
 * the answer from those flags instead of the byte fields. Setters and arithmetic mutators each
 * read, modify and write one byte, truncated to eight bits. The factories at the end wrap a
 * pointer's memory and offset in a new view of the needed type.
 */
package ist.microjvm.bitfield;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import com.fenreren.memory.cursor.FrameHolder;
import com.fenreren.memory.base.Base;
import ist.microjvm.layout.Frame;
import ist.microjvm.opcodes.Operand;

public class ObjectHeader extends FrameHolder {
  private static final int zeroFlags = 0;
  /**
   * typeIdMask 63 keeps the low six bits of the flags byte, leaving bit 6 to setPinnedFlag and bit
   * 7 to clearGcMark.
   */
  private static final int typeIdMask = 63;
  private static final int hashBitCount = 7;
  private static final int noFlags = 0;
  /**
   * shapeMask 127 keeps the low seven bits of the shape byte; bit 7 is the flag that setMarkFlag
   * writes and isShapeFlagSet reads, so getShapeBits never includes it.
   */
  private static final int shapeMask = 127;
  /**
   * lockOffset equals lockFieldOffset and classOffset equals classIndexOffset; the accessors here
   * use lockFieldOffset and classIndexOffset, so changing only one member of a pair makes them
   * disagree.
   */
  public static final int lockOffset = 6;
  public static final int classOffset = 8;
  public static final int flagsOffset = 4;
  public static final int shapeOffset = 5;
  public static final int lockFieldOffset = 6;
  public static final int hashOffset = 7;
  public static final int classIndexOffset = 8;
  public static final int lengthOffset = 9;
  /**
   * headerSize is one past lengthOffset; operandOf advances by it to reach the position after a
   * full header.
   */
  public static final int headerSize = 10;


  /**
   * All four constructors only forward to FrameHolder, with or without a backing MemoryBuffer,
   * taking the type as either a char or an int.
   */
  public ObjectHeader(char type) {
    super(type);
  }

  public ObjectHeader(int type) {
    super(type);
  }

   public ObjectHeader(MemoryBuffer memoryBuffer, char type) {
     super(memoryBuffer, type);
  }

  public ObjectHeader(MemoryBuffer memoryBuffer, int type) {
    super(memoryBuffer, type);
  }

  /**
   * Reads the flags through ByteFlags and reports the negative-header case that each static ...Of
   * method tests before choosing how to decode.
   */
  static public boolean isNegativeHeader(Base o) {
    ByteFlags byteFlags = headerWordOf(o);
    int flags = ByteFlags.readFlags(byteFlags);
    return ByteFlags.isNegative(flags);
  }
  
  static public int getTypeId(ObjectHeader header) {
    // readByte sign-extends, so the mask is what removes the extra high bits: a byte 0xC5 becomes
    // -59 as an int, and -59 & 63 gives type id 5.
    return (header.readByte(flagsOffset) >>> zeroFlags) & typeIdMask;
  }

  /**
   * For a negative header the type id comes from ByteFlags.unusedIndex(flags) rather than from the
   * flags byte at offset 4.
   */
  static public int typeIdOf(Base o) {
    ByteFlags byteFlags = headerWordOf(o);
    int flags = ByteFlags.readFlags(byteFlags);
    if (ByteFlags.isNegative(flags)) {
      return ByteFlags.unusedIndex(flags);
    } else {
      ObjectHeader header = ObjectHeader.objectHeaderOf(o);
      return getTypeId(header);
    }
  }

  final public int getShapeBits() {
    return (readByte(shapeOffset) >>> 0) & shapeMask;
  }

  final public int getLock() {
    // Masking with 255 turns the signed byte into 0..255, so a stored -1 reads back as 255;
    // getHash, getClassIndex and getLength do the same.
    return readByte(lockFieldOffset) & 255;
  }

  final public int getHash() {
    return readByte(hashOffset) & 255;
  }

  /**
   * lockOf, hashOf, classIndexOf and lengthOf branch the same way; for a negative header they
   * return extractModeBits, extractSizeBits, defaultBits and defaultOffset of the flags
   * respectively.
   */
  static public  int lockOf(Base o) {
    ByteFlags byteFlags = headerWordOf(o);
    int flags = ByteFlags.readFlags(byteFlags);
    if (ByteFlags.isNegative(flags)) {
      return ByteFlags.extractModeBits(flags);
    } else {
      ObjectHeader header = ObjectHeader.objectHeaderOf(o);
      return header.getLock();
    }
  }

  static public int hashOf(Base o) {
    ByteFlags byteFlags = headerWordOf(o);
    int flags = ByteFlags.readFlags(byteFlags);
    if (ByteFlags.isNegative(flags)) {
      return ByteFlags.extractSizeBits(flags);
    } else {
      ObjectHeader header = ObjectHeader.objectHeaderOf(o);
      return header.getHash();
    }
  }

  final public int getClassIndex() {
    return readByte(classIndexOffset) & 255;
  }

  static public int classIndexOf(Base o) {
    ByteFlags byteFlags = headerWordOf(o);
    int flags = ByteFlags.readFlags(byteFlags);
    if (ByteFlags.isNegative(flags)) {
      return ByteFlags.defaultBits(flags);
    } else {
      ObjectHeader header = ObjectHeader.objectHeaderOf(o);
      return header.getClassIndex();
    }
  }

  final public  int getLength() {
    return readByte(lengthOffset) & 255;
  }

  static public int lengthOf(Base o) {
    ByteFlags byteFlags = headerWordOf(o);
    int flags = ByteFlags.readFlags(byteFlags);
    if (ByteFlags.isNegative(flags)) {
      return ByteFlags.defaultOffset(flags);
    } else {
      ObjectHeader header = ObjectHeader.objectHeaderOf(o);
      return header.getLength();
    }
  }
  
  /**
   * Clears only the six type bits before OR-ing in the new value, so bits 6 and 7 survive: byte
   * 0xC5 with setTypeId(70) stores 70 & 63 = 6, giving 0xC6, and returns false because 70 was cut
   * down.
   */
  final public boolean setTypeId(int value) {
    int newValue = value & typeIdMask;
    writeByte(flagsOffset, (byte)((byte)(readByte(flagsOffset) & ~(typeIdMask << zeroFlags)) | (newValue << zeroFlags)));
    return (value == newValue);
  }

  /**
   * Same pattern for shape: bit 7 is kept, and the result is false whenever value has bits above
   * the low seven.
   */
  final public boolean setShapeBits(int value) {
    int newValue = value & shapeMask;
    writeByte(shapeOffset, (byte)((byte)(readByte(shapeOffset) & ~(shapeMask << 0)) | (newValue << 0)));
    return (value == newValue);
  }

  /**
   * The whole byte is overwritten, and the result is true only for 0..255: setLock(300) stores 44
   * and returns false, and setLock(-1) stores 0xFF and also returns false.
   */
  final public boolean setLock(int value) {
    writeByte(lockFieldOffset, (byte)value);
    return (value == ((byte)value & 255));
  }

  final public boolean setHash(int value) {
    writeByte(hashOffset, (byte)value);
    return (value == ((byte)value & 255));
  }

  final public boolean setClassIndex(int value) {
    writeByte(classIndexOffset, (byte)value);
    return (value == ((byte)value & 255));
  }

  final public boolean setLength(int value) {
    writeByte(lengthOffset, (byte)value);
    return (value == ((byte)value & 255));
  }

  /**
   * Clears bit 7 of the flags byte and leaves the type id and bit 6 untouched.
   */
  public final void clearGcMark() {
     writeByte(flagsOffset, (byte)(readByte(flagsOffset) & ~(1 << 7)));
  }
  
  /**
   * Sets bit 6 of the flags byte; in this class only the generic flag mutators, such as andFlags
   * or xorFlags, can clear it again.
   */
  public final void setPinnedFlag() {
    writeByte(flagsOffset, (byte)(readByte(flagsOffset) | (1 << 6)));
  }    

  private final boolean isShapeFlagSet() {
    byte flag = readByte(shapeOffset);
    return ((flag & (1 << 7)) != 0);
  }

  /**
   * Sets or clears bit 7 of the shape byte through orShape and andShape, leaving the seven shape
   * bits as they are.
   */
  public final void  setMarkFlag(boolean mark) {
    if(mark) {
      this.orShape(1<<7);
    } else {
      this.andShape(~(1<<7));
    }
  }

  /**
   * For a negative header this returns false without reading the shape byte.
   */
  static public boolean hasShapeFlagOf(Base o) {
    ByteFlags byteFlags = headerWordOf(o);
    int flags = ByteFlags.readFlags(byteFlags);
    if (ByteFlags.isNegative(flags)) {
      return false;
    } else {
      ObjectHeader header = ObjectHeader.objectHeaderOf(o);
      return header.isShapeFlagSet();
    }
  }

  static public Operand operandOf(Base o) {
    // A short (negative) header is addressed from its shape byte, a full header from its end
    Pointer base = copyCursor(o);
    Pointer field = null;

    // The advance is flagsOffset + 1, that is 5, for a negative header and headerSize, 10,
    // otherwise. The nested copyCursor calls wrap the advanced pointer's memory and offset again,
    // and referenceOf wraps the final position as an Operand.
    if (isNegativeHeader(o)) {
      field = ObjectHeader.copyCursor(ObjectHeader.copyCursor(Pointer.advance(base, flagsOffset + 1, Math.max(0, 1))));
    } else {
      field = ObjectHeader.copyCursor(ObjectHeader.copyCursor(Pointer.advance(base, headerSize, Math.max(0, 1))));
    }
    
    return ObjectHeader.referenceOf(field);
  }
  
  /**
   * Wraps o as a plain FrameHolder through kernelObjectOf and returns FrameHolder.getCellView of
   * that wrapper.
   */
  static public Frame cellViewOf(Base o) {
    return FrameHolder.getCellView(kernelObjectOf(o));
  }

  /**
   * The mutators below read one byte, combine it with value in int arithmetic, truncate back to a
   * byte and return what writeByte returns. Unlike setShapeBits, the ...Shape forms can change bit
   * 7.
   */
  public byte orShape(  int value ) {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) | value));
  }

  public byte andShape( int value ){
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) & value));
  }

  /**
   * The flags-byte forms act on the type id and bits 6 and 7 together, so andFlags(~(1 << 7)) has
   * the same effect as clearGcMark.
   */
  public byte andFlags(  int value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) & value));
  }

  public byte xorFlags(  int value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) ^ value));
  }

  public byte orFlags(  int value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) | value));
  }

  public byte ushrFlags(  int value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) >>> value));
  }

  public byte shlFlags(  int value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) << value));
  }

  public byte shrFlags(  int value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) >> value));
  }

  /**
   * Each rem and div method here throws ArithmeticException when value is 0, because Java integer
   * division by zero does so after the byte is widened to int.
   */
  public byte remFlags(  byte value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) % value));
  }

  /**
   * Add, sub and mul wrap at eight bits: a flags byte of 127 plus 1 stores -128.
   */
  public byte addFlags(  byte value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) + value));
  }

  public byte subFlags(  byte value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) - value));
  }

  public byte mulFlags(  byte value ) {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) * value));
  }

  public byte divFlags(  byte value ){
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) / value));
  }

  public byte xorShape(  int value ) {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) ^ value));
  }

  public byte ushrShape(  int value ) {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) >>> value));
  }

  public byte shlShape(  int value ) {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) << value));
  }

  public byte shrShape(  int value ) {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) >> value));
  }

  public byte remShape(  byte value ) {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) % value));
  }

  public byte addShape(  byte value ) {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) + value));
  }

  public byte subShape(  byte value ) {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) - value));
  }

  public byte mulShape(  byte value ) {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) * value));
  }

  public byte divShape(  byte value ){
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) / value));
  }         

  /**
   * The lock mutators follow the same read, combine, truncate and write order; none of them checks
   * range, unlike setLock, which reports overflow.
   */
  public byte andLock(  int value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) & value));
  }

  public byte xorLock(  int value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) ^ value));
  }

  public byte orLock(  int value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) | value));
  }

  public byte ushrLock(  int value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) >>> value));
  }

  public byte shlLock(  int value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) << value));
  }

  public byte shrLock(  int value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) >> value));
  }

  public byte remLock(  byte value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) % value));
  }

  public byte addLock(  byte value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) + value));
  }

  public byte subLock(  byte value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) - value));
  }

  public byte mulLock(  byte value ) {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) * value));
  }

  public byte divLock(  byte value ){
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) / value));
  }         

  /**
   * The hash mutators work the same way on offset 7.
   */
  public byte andHash(  int value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) & value));
  }

  public byte xorHash(  int value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) ^ value));
  }

  public byte orHash(  int value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) | value));
  }

  public byte ushrHash(  int value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) >>> value));
  }

  public byte shlHash(  int value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) << value));
  }

  public byte shrHash(  int value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) >> value));
  }

  public byte remHash(  byte value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) % value));
  }

  public byte addHash(  byte value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) + value));
  }

  public byte subHash(  byte value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) - value));
  }

  public byte mulHash(  byte value ) {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) * value));
  }

  public byte divHash(  byte value ){
    return writeByte(hashOffset, (byte)(readByte(hashOffset) / value));
  }         

  /**
   * The length mutators work on offset 9 and wrap without notice, so a length of 255 plus 1 stores
   * 0.
   */
  public byte andLength(  int value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) & value));
  }

  public byte xorLength(  int value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) ^ value));
  }

  public byte orLength(  int value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) | value));
  }

  public byte ushrLength(  int value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) >>> value));
  }

  public byte shlLength(  int value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) << value));
  }

  public byte shrLength(  int value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) >> value));
  }

  public byte remLength(  byte value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) % value));
  }

  public byte addLength(  byte value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) + value));
  }

  public byte subLength(  byte value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) - value));
  }

  public byte mulLength(  byte value ) {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) * value));
  }

  public byte divLength(  byte value ){
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) / value));
  }         

  /**
   * The post forms return the byte read before the write, while incFlags and decFlags return
   * writeByte's result; for 127, postIncFlags returns 127 and leaves -128.
   */
  public byte postIncFlags() {
    byte flags = readByte(flagsOffset);
    writeByte(flagsOffset, (byte)(flags + 1));
    return flags;
  }

  public byte incFlags() {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) + 1));
  }

  public byte postDecFlags() {
    byte flags = readByte(flagsOffset);
    writeByte(flagsOffset, (byte)(flags - 1));
    return flags;
  }

  public byte decFlags() {
    return writeByte(flagsOffset, (byte)(readByte(flagsOffset) - 1));
  }

  /**
   * The shape counters can carry into bit 7: incrementing a shape byte of 127 gives 0x80, which
   * sets the mark bit and clears all seven shape bits.
   */
  public byte postIncShape() {
    byte shape = readByte(shapeOffset);
    writeByte(shapeOffset, (byte)(shape + 1));
    return shape;
  }

  public byte incShape() {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) + 1));
  }

  public byte postDecShape() {
    byte shape = readByte(shapeOffset);
    writeByte(shapeOffset, (byte)(shape - 1));
    return shape;
  }

  public byte decShape() {
    return writeByte(shapeOffset, (byte)(readByte(shapeOffset) - 1));
  }

  public byte postIncLock() {
    byte lock = readByte(lockFieldOffset);
    writeByte(lockFieldOffset, (byte)(lock + 1));
    return lock;
  }

  public byte incLock() {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) + 1));
  }

  public byte postDecLock() {
    byte lock = readByte(lockFieldOffset);
    writeByte(lockFieldOffset, (byte)(lock - 1));
    return lock;
  }

  public byte decLock() {
    return writeByte(lockFieldOffset, (byte)(readByte(lockFieldOffset) - 1));
  }

  public byte postIncHash() {
    byte hash = readByte(hashOffset);
    writeByte(hashOffset, (byte)(hash + 1));
    return hash;
  }

  public byte incHash() {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) + 1));
  }

  public byte postDecHash() {
    byte hash = readByte(hashOffset);
    writeByte(hashOffset, (byte)(hash - 1));
    return hash;
  }

  public byte decHash() {
    return writeByte(hashOffset, (byte)(readByte(hashOffset) - 1));
  }

  /**
   * The class index counters wrap within a byte, so getClassIndex reads 255 after decrementing 0.
   */
  public byte postIncClassIndex() {
    byte classIndex = readByte(classIndexOffset);
    writeByte(classIndexOffset, (byte)(classIndex + 1));
    return classIndex;
  }

  public byte incClassIndex() {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) + 1));
  }

  public byte postDecClassIndex() {
    byte classIndex = readByte(classIndexOffset);
    writeByte(classIndexOffset, (byte)(classIndex - 1));
    return classIndex;
  }

  public byte decClassIndex() {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) - 1));
  }

  public byte postIncLength() {
    byte length = readByte(lengthOffset);
    writeByte(lengthOffset, (byte)(length + 1));
    return length;
  }

  public byte incLength() {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) + 1));
  }

  public byte postDecLength() {
    byte length = readByte(lengthOffset);
    writeByte(lengthOffset, (byte)(length - 1));
    return length;
  }

  public byte decLength() {
    return writeByte(lengthOffset, (byte)(readByte(lengthOffset) - 1));
  }

  /**
   * The class index bitwise mutators act on offset 8 in the same read, combine, truncate and write
   * order.
   */
  public byte andClassIndex(  int value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) & value));
  }

  public byte xorClassIndex(  int value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) ^ value));
  }

  public byte orClassIndex(  int value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) | value));
  }

  public byte ushrClassIndex(  int value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) >>> value));
  }

  public byte shlClassIndex(  int value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) << value));
  }

  public byte shrClassIndex(  int value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) >> value));
  }

  public byte remClassIndex(  byte value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) % value));
  }

  public byte addClassIndex(  byte value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) + value));
  }

  public byte subClassIndex(  byte value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) - value));
  }

  public byte mulClassIndex(  byte value ) {
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) * value));
  }

  public byte divClassIndex(  byte value ){
    return writeByte(classIndexOffset, (byte)(readByte(classIndexOffset) / value));
  }

  /**
   * Each factory returns null for a null src and otherwise builds a new view from src.memory, cast
   * to MemoryBuffer, and src.offset; the cast throws ClassCastException if the memory is of
   * another type.
   */
  public static ByteFlags headerWordOf(Pointer src) {
    return (src == null) ? null : new ByteFlags((MemoryBuffer)src.memory, src.offset);
  }
  
  public static ObjectHeader objectHeaderOf(Pointer src) {
    return (src == null) ? null : new ObjectHeader((MemoryBuffer)src.memory, src.offset);
  }
  
  /**
   * copyCursor gives a Pointer at the same memory and offset, which operandOf uses both before and
   * after advancing.
   */
  public static Pointer copyCursor(Pointer src) {
    return (src == null) ? null : new Pointer((MemoryBuffer)src.memory, src.offset);
  }
  
  public static Operand referenceOf(Pointer src) {
    return (src == null) ? null : new Operand((MemoryBuffer)src.memory, src.offset);
  }
  
  /**
   * kernelObjectOf yields a plain FrameHolder view, the form cellViewOf passes to
   * FrameHolder.getCellView.
   */
  public static FrameHolder kernelObjectOf(Pointer src) {
    return (src == null) ? null : new FrameHolder((MemoryBuffer)src.memory, src.offset);
  }
 }
