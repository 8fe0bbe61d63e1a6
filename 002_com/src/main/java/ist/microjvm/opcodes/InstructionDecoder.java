/*
 * Treats its own position in a MemoryBuffer as the start of a 32-bit operand. readWordPointer
 * joins the 16-bit halves at offsets 0 and 2 into an int, and each read*View method wraps the
 * resulting pointer in one typed view: byte, short, char, word, long or field array. readOperand
 * instead returns the position one WORD_SIZE unit further on. The static helpers return null for
 * null input and otherwise build a new view over the same buffer and offset.
 */
package ist.microjvm.opcodes;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.ByteValue;
import LANVETO.types.CharValue;
import LANVETO.types.Void;
import LANVETO.types.LongValue;
import LANVETO.types.ShortValue;
import LANVETO.types.WordValue;
import ist.microjvm.heap.FieldArray;

public class InstructionDecoder extends Address {
    /**
     * The word halves offsets and word size of an operand.
     */
    public static final int LOW_WORD_OFFSET = 0;
    /**
     * Byte offset of the high half. With LOW_WORD_OFFSET at 0, the two 16-bit reads cover the four
     * bytes of one operand.
     */
    public static final int HIGH_WORD_OFFSET = 2;
    /**
     * Unit passed to Pointer.advance in readOperand; Math.max keeps it at least 1, which for 4
     * changes nothing.
     */
    public static final int WORD_SIZE = 4;

    public InstructionDecoder(final char op) {
        super(op);
    }

    public InstructionDecoder(final int op) {
        super(op);
    }

    public InstructionDecoder(final MemoryBuffer reference, final char op) {
        super(reference, op);
    }

    public InstructionDecoder(final MemoryBuffer reference, final int op) {
        super(reference, op);
    }

    /**
     * Reads the 32-bit operand from its two 16-bit halves.
     *
     * @return the pointer holding the operand value.
     */
    private final Pointer readWordPointer() {
        final char low = readChar(LOW_WORD_OFFSET);
        final char high = readChar(HIGH_WORD_OFFSET);
        // char is unsigned, so neither half sign-extends: low 0x1234 and high 0xabcd give
        // 0xabcd1234, a negative int, which becomes the value of the new Void.
        return new Void(((int) high << 16) | low);
    }

    /**
     * Reads the operand.
     *
     * @return the operand as a VM reference.
     */
    public final Operand readOperand() {
        // Builds the result from the position one WORD_SIZE unit past this decoder, not from the
        // value that readWordPointer reads.
        return wrapOperand(cloneOperandView(InstructionDecoder.toInstructionDecoder(Pointer.advance(this, 1, Math.max(WORD_SIZE, 1)))));
    }

    public final ByteValue readWordView() {
        return toWordView(toWordView(readWordPointer()));
    }

    public final ShortValue readByteView() {
        return toByteView(toByteView(readWordPointer()));
    }

    public final CharValue readMemoryView() {
        // Goes through readByteView and a plain pointer copy, so the char view sits at the same
        // address as the short view.
        return toMemoryView(cloneOperandView(readByteView()));
    }

    public final WordValue readIntView() {
        return toIntView(toIntView(readWordPointer()));
    }

    public final LongValue readLongView() {
        return toLongView(toLongView(readWordPointer()));
    }

    public final FieldArray readBlockView() {
        return toBlockView(toBlockView(readWordPointer()));
    }

    public static Operand wrapOperand(Pointer ptr) {
        return ptr == null ? null : new Operand((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static Pointer cloneOperandView(Pointer ptr) {
        return ptr == null ? null : new Pointer((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static InstructionDecoder toInstructionDecoder(Pointer ptr) {
        return ptr == null ? null : new InstructionDecoder((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static ByteValue toWordView(Pointer ptr) {
        return ptr == null ? null : new ByteValue((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static ShortValue toByteView(Pointer ptr) {
        return ptr == null ? null : new ShortValue((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static CharValue toMemoryView(Pointer ptr) {
        return ptr == null ? null : new CharValue((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static WordValue toIntView(Pointer ptr) {
        return ptr == null ? null : new WordValue((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static LongValue toLongView(Pointer ptr) {
        return ptr == null ? null : new LongValue((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static FieldArray toBlockView(Pointer ptr) {
        return ptr == null ? null : new FieldArray((MemoryBuffer) ptr.memory, ptr.offset);
    }
}
