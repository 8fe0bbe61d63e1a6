/*
 * Reads two 16-bit halves at offsets 0 and 2 of this address. readIndex joins them into a 32-bit
 * Cell. readLocation steps one WORD_SIZE unit past the address and rewraps that spot as an Operand
 * over the same memory, by chaining the static copy helpers, which pass null through.
 */
package ist.microjvm.opcodes;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.heap.Cell;

public class DoubleSlotOpcode extends Address {
    public static final int WORD_SIZE = 4;
    public static final int PAIR_FIRST_OFFSET = 0;
    public static final int PAIR_SECOND_OFFSET = 2;

    public DoubleSlotOpcode(char c) {
        super(c);
    }

    public DoubleSlotOpcode(int value) {
        super(value);
    }

    public DoubleSlotOpcode(MemoryBuffer memory, char c) {
        super(memory, c);
    }

    public DoubleSlotOpcode(MemoryBuffer memory, int value) {
        super(memory, value);
    }

    // Joins the two 16-bit halves into one 32-bit value.
    public final Cell readIndex() {
        int low = this.readChar(PAIR_FIRST_OFFSET);
        int high = this.readChar(PAIR_SECOND_OFFSET);
        // The high half fills bits 16 to 31; low 0x0001 and high 0x0002 give 0x00020001.
        return new Cell(high << 16 | low);
    }

    public final Operand readLocation() {
        // Math.max(WORD_SIZE, 1) is 4, so this is one 4-byte step past this address.
        Pointer advanced = Pointer.advance(this, 1, Math.max(WORD_SIZE, 1));
        DoubleSlotOpcode opcode = copyOpcode(advanced);
        Pointer location = copyLocation(opcode);
        return fromLocation(location);
    }

    /**
     * Each helper here builds a new view from the pointer's memory and offset.
     */
    public static Operand fromLocation(Pointer pointer) {
        return pointer == null ? null : new Operand((MemoryBuffer) pointer.memory, pointer.offset);
    }

    public static Pointer copyLocation(Pointer pointer) {
        return pointer == null ? null : new Pointer((MemoryBuffer) pointer.memory, pointer.offset);
    }

    public static DoubleSlotOpcode copyOpcode(Pointer pointer) {
        return pointer == null ? null : new DoubleSlotOpcode((MemoryBuffer) pointer.memory, pointer.offset);
    }

}
