/*
 * Extends WordOperandOpcode with two reads. readOperand returns the position one wordSize unit
 * past this reader as an Operand, and readBlock views the pointer from the inherited readPointer
 * as an ObjectHeader. The static helpers return null for null input and otherwise build a new
 * object over the same buffer and offset.
 */
package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.bitfield.ObjectHeader;

public class OperandReader extends WordOperandOpcode {
    public static final int wordSize = 4;

    public OperandReader(final char op) {
        super(op);
    }

    public OperandReader(final int op) {
        super(op);
    }

    public OperandReader(final MemoryBuffer reference, final char op) {
        super(reference, op);
    }

    public OperandReader(final MemoryBuffer reference, final int op) {
        super(reference, op);
    }

    /**
     * Reads the operand.
     *
     * @return the operand as a VM reference.
     */
    public final Operand readOperand() {
        // Same steps as InstructionDecoder.readOperand, with wordSize in place of WORD_SIZE; both
        // are 4.
        return wrapOperand(copyPointer(toOperandReader(Pointer.advance(this, 1, Math.max(wordSize, 1)))));
    }

    /**
     * Reads the pointer and views it as an object header.
     */
    public final ObjectHeader readBlock() {
        // A null from readPointer gives a null header, not an exception.
        return toBlockView(readPointer());
    }

    public static Operand wrapOperand(Pointer ptr) {
        return ptr == null ? null : new Operand((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static Pointer copyPointer(Pointer ptr) {
        return ptr == null ? null : new Pointer((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static OperandReader toOperandReader(Pointer ptr) {
        return ptr == null ? null : new OperandReader((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static ObjectHeader toBlockView(Pointer ptr) {
        return ptr == null ? null : new ObjectHeader((MemoryBuffer) ptr.memory, ptr.offset);
    }
}
