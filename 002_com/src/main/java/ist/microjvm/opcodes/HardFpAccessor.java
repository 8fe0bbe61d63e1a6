package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.IntValue;
import LANVETO.types.LongValue;
import LANVETO.types.QuadValue;
import LANVETO.types.WordValue;

/**
 * Reads call sources one after another from slot; only the first two sources are supported.
 */
public class HardFpAccessor implements OpcodeProvider {
    private WordValue slot = new WordValue(0);

    /**
     * Takes the word view at the current position, then moves slot forward by step, and returns
     * the view taken before the move.
     */
    private WordValue exchangeWord(final int step) {
        final WordValue res = toWordView(slot);
        toWordView(Pointer.advanceInPlace(slot, step, Math.max(4, 1), false));
        return res;
    }

    @Override
    public WordValue getFirstSource() {
        return exchangeWord(1);
    }

    @Override
    public LongValue getSecondSource() {
        // A long consumes two steps and a word one, so the calling order decides which slot each
        // source reads.
        return toLongView(toOperandView(exchangeWord(2)));
    }

    @Override
    public IntValue getThirdSource() {
        // Always throws; callers must not ask for a third or fourth source.
        throw new RuntimeException("HardFP not managed");
    }

    @Override
    public QuadValue getFourthSource() {
        throw new RuntimeException("HardFP not managed");
    }

    /**
     * Resolves the pointer to its word-sized view.
     *
     * @return the word-sized view or null when the pointer is null.
     */
    public static WordValue toWordView(Pointer ptr) {
        return ptr == null ? null : new WordValue((MemoryBuffer) ptr.memory, ptr.offset);
    }

    public static LongValue toLongView(Pointer ptr) {
        return ptr == null ? null : new LongValue((MemoryBuffer) ptr.memory, ptr.offset);
    }

    /**
     * Copies a pointer.
     *
     * @param op the pointer.
     * @return the copy or null when the pointer is null.
     */
    public static Pointer toOperandView(Pointer op) {
        return op == null ? null : new Pointer((MemoryBuffer) op.memory, op.offset);
    }

    /**
     * Resolves the float view of the raw pointer.
     *
     * @param fp the raw float pointer.
     * @return the float view or null when the pointer is null.
     */
    public static IntValue toFloatView(Pointer fp) {
        // This returns an IntValue, not a float type; no conversion is done here.
        return fp == null ? null : new IntValue((MemoryBuffer) fp.memory, fp.offset);
    }

    /**
     * Resolves the double view of the raw pointer.
     *
     * @param dp the raw double pointer.
     * @return the double view or null when the pointer is null.
     */
    public static QuadValue toDoubleView(Pointer dp) {
        // This returns a QuadValue, not a double type; no conversion is done here.
        return dp == null ? null : new QuadValue((MemoryBuffer) dp.memory, dp.offset);
    }
}
