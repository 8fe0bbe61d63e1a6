/*
 * Typed view of a record inside a MemoryBuffer. The int at TOP_OFFSET is the offset of the top
 * cell, and the int at VALUE_OFFSET is a value that the getValue...With and increment methods
 * rewrite in place. Each of those methods reads the int, combines it with the argument, writes the
 * result back with putInt and returns putInt's result. Nothing is cached, so every call reads and
 * writes the buffer.
 */
package com.fenreren.codes;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;

/**
 * Operand stack struct<BR/>
 */
public class OperandStack extends Address {
    /**
     * Byte offsets of 4-byte int fields, measured from the start of this record.
     */
    public static final int TOP_OFFSET = 0;
    
    public static final int VALUE_OFFSET = 4;
    
    public static final int EXTRA_OFFSET = 8;

    public OperandStack(char offset) {
        super(offset);
    }

    public OperandStack(int offset) {
        super(offset);
    }

    public OperandStack(MemoryBuffer buffer, char offset) {
        super(buffer, offset);
    }

    public OperandStack(MemoryBuffer buffer, int offset) {
        super(buffer, offset);
    }

    /**
     * Zeros fill in from the left, so a negative value becomes non-negative for counts 1 to 31.
     * Java uses only the low five bits of the count, so a count of 32 leaves the value unchanged.
     */
    public int getValueUshiftWith(int value) {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET)
                >>> value);
    }

    public int getValueShiftLeftWith(int value) {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET)
                << value);
    }

    public int getValueXorWith(int value) {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET)
                ^ value);
    }

    public int getValueRemainderWith(int value) {
        // A zero argument throws ArithmeticException before anything is written. The remainder
        // takes the sign of the stored value, so a stored -7 with argument 3 gives -1.
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET)
                % value);
    }

    public int getValuePlusWith(int value) {
        // Overflow wraps as in plain int arithmetic, so Integer.MAX_VALUE plus 1 is stored as
        // Integer.MIN_VALUE.
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET) + value);
    }

    public int getValueTimesWith(int value) {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET)
                * value);
    }

    public int getValueOrWith(int value) {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET)
                | value);
    }

    public int getValueMinusWith(int value) {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET) - value);
    }

    public int getValueAndWith(int value) {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET)
                & value);
    }

    public int getValueDivideWith(int value) {
        // A zero argument throws ArithmeticException and leaves the stored value as it was.
        // Integer.MIN_VALUE divided by -1 wraps back to Integer.MIN_VALUE.
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET)
                / value);
    }

    public int getValueShiftRightWith(int value) {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET)
                >> value);
    }

    /**
     * Post-increment: with 5 stored, it writes 6 and returns 5. The old value is captured inside
     * the putInt argument, so the field is read only once.
     */
    public int getAndIncrementValue() {
        int previous;
        putInt(VALUE_OFFSET, (previous = getInt(VALUE_OFFSET)) + 1);
        return previous;
    }

    public int getAndDecrementValue() {
        int previous;
        putInt(VALUE_OFFSET, (previous = getInt(VALUE_OFFSET)) - 1);
        return previous;
    }

    /**
     * Pre-increment: with 5 stored, it writes 6 and returns putInt's result without reading the
     * field again.
     */
    public int incrementValueAndGet() {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET) + 1);
    }

    public int decrementValueAndGet() {
        return putInt(VALUE_OFFSET, getInt(VALUE_OFFSET) - 1);
    }

    /**
     * Builds a new Pointer over this record's buffer on every call. Moving the returned pointer
     * does not change the stored top until setTopAsPtr writes it back.
     */
    public Pointer getTopAsPtr() {
        return new Pointer((MemoryBuffer) this.memory, getInt(TOP_OFFSET));
    }

    /**
     * Only top's address is stored. The returned Pointer is built over this record's buffer, not
     * over top's.
     */
    public Pointer setTopAsPtr(Pointer top) {
        return new Pointer((MemoryBuffer) this.memory, putInt(TOP_OFFSET, top.getAddress()));
    }

    /**
     * Moves a pointer to the current top by count steps of 1 (Math.max(0, 1) always yields 1). It
     * then copies the result through getCell and stores it as the new top, so the field is updated
     * as well as returned.
     */
    public Pointer getTopAndAdd(int count) {
        return setTopAsPtr(getCell(Pointer.advanceInPlace(getTopAsPtr(), count,
                Math.max(0, 1), false)));
    }

    /**
     * Mirrors getTopAndAdd, but moves the top back by count steps.
     */
    public Pointer getTopAndSub(int count) {
        return setTopAsPtr(getCell(Pointer.retreatInPlace(getTopAsPtr(), count,
                Math.max(0, 1), false)));
    }

    /**
     * Copies the pointer, or returns null for a null pointer.
     */
    public static Pointer getCell(Pointer pointer) {
        // The result is a separate Pointer object with the same buffer and offset as the one
        // passed in.
        return pointer == null ? null : new Pointer((MemoryBuffer) pointer.memory, pointer.offset);
    }
}
