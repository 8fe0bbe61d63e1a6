/*
 * Reads and writes a frame record on top of the MethodInfo layout: a HandleArray address at offset
 * 24, two unsigned 16-bit fields at 28 and 30, and an ObjectHeader address at offset 32. The
 * static accessors follow the stored addresses through BindingBase.resolve. The setChecked helpers
 * store first and then report whether the value fit. The instance methods rewrite one field in
 * place, and every 16-bit result wraps modulo 65536.
 */
package ist.microjvm.layout;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.binding.BindingBase;
import ist.microjvm.bitfield.ObjectHeader;
import ist.microjvm.heap.TypeBridge;

/**
 * Binder for a native structure with a pointer at offset 24, two 16-bit
 * fields at offsets 28 and 30, and a pointer at offset 32.
 */
public class Frame extends MethodInfo {

    public Frame(int p) {
        super(p);
    }

    public Frame(char c) {
        super(c);
    }

    public Frame(MemoryBuffer mem, char c) {
        super(mem, c);
    }

    public Frame(MemoryBuffer mem, int p) {
        super(mem, p);
    }

    // fields body index offsets
    public static final int pointerOffset = 24;
    public static final int valueOffset = 28;
    public static final int flagsOffset = 30;
    public static final int dataOffset = 32;
    public static final int sizeOffset = 36;

    public static HandleArray pointerOf(Frame frame) {
        return toPointer(BindingBase.resolve(frame.getPointer()));
    }

    public static int valueOf(Frame frame) {
        // getChar yields 0 to 65535, never a negative value.
        return frame.getChar(28);
    }

    public static int flagsOf(Frame frame) {
        return frame.getChar(30);
    }

    public static ObjectHeader dataOf(Frame frame) {
        return toData(BindingBase.resolve(frame.getData()));
    }

    public static boolean setFlagsChecked(MemoryBuffer buf, int p, int toSet) {
        char tmp = (char) toSet;
        Frame f = new Frame(buf, p);
        f.setChar(30, tmp);
        // Returns true only when toSet survives the char cast and is at most
        // TypeBridge.instance.count(). For example, 70000 stores 4464 and returns false, and -1
        // stores 65535 and returns false.
        return tmp==toSet && toSet<= TypeBridge.instance.count();
    }

    public static boolean setValueChecked(MemoryBuffer buf, int p, int toSet) {
        char tmp = (char) toSet;
        Frame f = new Frame(buf, p);
        f.setChar(28, tmp);
        // Same fit check as setFlagsChecked, but without the count bound.
        return tmp==toSet;
    }

    public static boolean setPointerAt(MemoryBuffer buf, int p, int toSet) {
        new Frame(buf, p).setPointer(new HandleArray(toSet));
        return true;
    }

    public static boolean setDataAt(MemoryBuffer buf, int p, int toSet) {
        // getGeneration is the writer for offset 32: it stores the address of the ObjectHeader
        // built from toSet.
        new Frame(buf, p).getGeneration(new ObjectHeader(toSet));
        return true;
    }

    public ObjectHeader getData() {
        return new ObjectHeader((MemoryBuffer) this.memory, getInt(32));
    }

    /**
     * Despite the get prefix, this writes the address of d into offset 32 and wraps what setInt
     * returns.
     */
    public ObjectHeader getGeneration(ObjectHeader d) {
        return new ObjectHeader((MemoryBuffer) this.memory, setInt(32, d.getAddress()));
    }

    public HandleArray getPointer() {
        return new HandleArray((MemoryBuffer) this.memory, getInt(24));
    }

    public HandleArray setPointer(HandleArray p) {
        return new HandleArray((MemoryBuffer) this.memory, setInt(24, p.getAddress()));
    }

    public HandleArray addressPlus(int one) {
        // Moves the stored HandleArray address by one steps of stride 1 and writes it back to
        // offset 24. addressMinus moves it the other way.
        return setPointer(toPointer(Pointer.advanceInPlace(getPointer(), one, Math.max(0, 1),false)));
    }

    public HandleArray addressMinus(int one) {
        return setPointer(toPointer(Pointer.retreatInPlace(getPointer(), one, Math.max(0, 1),false)));
    }

    public char andValue(int count) {
        return setChar(28, (char)(getChar(28) & count));
    }

    public char xorValue(int count) {
        return setChar(28, (char)(getChar(28) ^ count));
    }

    public char orValue(int count) {
        return setChar(28, (char)(getChar(28) | count));
    }

    public char ushrValue(int count) {
        // A char widens to a non-negative int, so ushrValue and shrValue always give the same
        // result.
        return setChar(28, (char)(getChar(28) >>> count));
    }

    public char shlValue(int count) {
        // The cast drops bits pushed above the low 16: 0x8001 shifted by 1 becomes 0x10002 and is
        // stored as 2.
        return setChar(28, (char)(getChar(28) << count));
    }

    public char shrValue(int count) {
        return setChar(28, (char)(getChar(28) >> count));
    }

    public char remValue(char divisor) {
        return setChar(28, (char)(getChar(28) % divisor));
    }

    public char addValue(char increment) {
        // Additions wrap: a value of 65535 plus 1 stores 0.
        return setChar(28, (char)(getChar(28) + increment));
    }

    public char subValue(char decrement) {
        return setChar(28, (char)(getChar(28) - decrement));
    }

    public char mulValue(char multiplier) {
        return setChar(28, (char)(getChar(28) * multiplier));
    }

    public char divValue(char divisor) {
        // A zero divisor throws ArithmeticException before anything is written.
        return setChar(28, (char)(getChar(28) / divisor));
    }

    public char andFlags(int count) {
        return setChar(30, (char)(getChar(30) & count));
    }

    public char xorFlags(int count) {
        return setChar(30, (char)(getChar(30) ^ count));
    }

    public char orFlags(int count) {
        return setChar(30, (char)(getChar(30) | count));
    }

    public char ushrFlags(int count) {
        return setChar(30, (char)(getChar(30) >>> count));
    }

    public char shlFlags(int count) {
        return setChar(30, (char)(getChar(30) << count));
    }

    public char shrFlags(int count) {
        return setChar(30, (char)(getChar(30) >> count));
    }

    public char remFlags(char divisor) {
        return setChar(30, (char)(getChar(30) % divisor));
    }

    public char addFlags(char increment) {
        return setChar(30, (char)(getChar(30) + increment));
    }

    public char subFlags(char decrement) {
        return setChar(30, (char)(getChar(30) - decrement));
    }

    public char mulFlags(char multiplier) {
        return setChar(30, (char)(getChar(30) * multiplier));
    }

    public char divFlags(char divisor) {
        return setChar(30, (char)(getChar(30) / divisor));
    }

    public ObjectHeader dataAt(int one) {
        // Moves the stored data address by one steps of stride 10 and stores it back through
        // getGeneration. dataAtBack moves it the other way.
        return getGeneration(toData(Pointer.advanceInPlace(getData(), one, Math.max(10, 1),false)));
    }

    public ObjectHeader dataAtBack(int one) {
        return getGeneration(toData(Pointer.retreatInPlace(getData(), one, Math.max(10, 1),false)));
    }

    /**
     * Returns the value held before the write.
     */
    public char getAndIncrementValue() {
        char tmp = getChar(28);
        setChar(28, (char)(tmp+1));
        return tmp;
    }

    public char incrementValue() {
        return setChar(28, (char)(getChar(28) + 1));
    }

    public char getAndDecrementValue() {
        char tmp = getChar(28);
        setChar(28, (char)(tmp-1));
        return tmp;
    }

    public char decrementValue() {
        // Decrementing 0 wraps to 65535 because of the char cast.
        return setChar(28, (char)(getChar(28) - 1));
    }

    public char getAndIncrementFlags() {
        char tmp = getChar(30);
        setChar(30, (char)(tmp+1));
        return tmp;
    }

    public char incrementFlags() {
        return setChar(30, (char)(getChar(30) + 1));
    }

    public char getAndDecrementFlags() {
        char tmp = getChar(30);
        setChar(30, (char)(tmp-1));
        return tmp;
    }

    public char decrementFlags() {
        return setChar(30, (char)(getChar(30) - 1));
    }
    /**
     * Each to* helper returns null for null input. Otherwise it rewraps the same buffer and
     * offset.
     */
    public static HandleArray toPointer(Pointer src) {
        if (src == null) return null;
        return new HandleArray((MemoryBuffer) src.memory, src.offset);
    }
    public static ObjectHeader toData(Pointer src) {
        if (src == null) return null;
        return new ObjectHeader((MemoryBuffer) src.memory, src.offset);
    }
}
