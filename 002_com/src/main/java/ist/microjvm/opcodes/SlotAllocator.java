/*
 * Hands out typed slot views for word, long, int and quad requests from three areas. The first is
 * four word slots at baseSlot. The second is an overflow area that starts four words later and
 * that indirectSlot moves through in place. The third is slotSource, which each int or quad spill
 * moves back one 8-byte step. The four getters share this state, so call order decides each slot:
 * nextIndex tracks base slots, parity tracks whether the overflow position is on an even word, and
 * cachedPair keeps the unused half of an int spill.
 */
package ist.microjvm.opcodes;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.IntValue;
import LANVETO.types.LongValue;
import LANVETO.types.QuadValue;
import LANVETO.types.WordValue;

public class SlotAllocator implements OpcodeProvider {
    protected static final int SMALL_LIMIT = 4;
    protected static final int LARGE_LIMIT = 8;
    /**
     * Base slots used so far. The shown methods keep it from 0 to 4, and 4 sends later word and
     * long requests to the overflow area.
     */
    private int nextIndex;
    /**
     * True when an even number of single words has been taken from indirectSlot since it was
     * created.
     */
    private boolean parity;
    /**
     * Backward 8-byte steps taken from slotSource, shared by int and quad requests; at 8 both fall
     * back to indirectSlot.
     */
    protected int spillCount;
    private IntValue cachedPair;
    protected WordValue baseSlot;
    protected WordValue indirectSlot;
    protected QuadValue slotSource;

    public SlotAllocator() {
        this(new WordValue(0), new QuadValue(0));
    }

    public SlotAllocator(WordValue baseSlot, QuadValue slotSource) {
        this.baseSlot = baseSlot;
        // baseSlot must already be set, because createIndirect derives the overflow start from it.
        this.indirectSlot = this.createIndirect();
        this.slotSource = slotSource;
        this.parity = true;
        this.cachedPair = null;
    }

    protected WordValue createIndirect() {
        // Four 4-byte steps put the overflow area just past the four base slots.
        Pointer advanced = Pointer.advance(this.baseSlot, 4, Math.max(4, 1));
        return wrapWord(advanced);
    }

    @Override
    public WordValue getFirstSource() {
        WordValue result;
        if (this.nextIndex < 4) {
            Pointer advanced = Pointer.advance(this.baseSlot, this.nextIndex, Math.max(4, 1));
            result = wrapWord(wrapWord(advanced));
            ++this.nextIndex;
        } else {
            // Each single overflow word uses the pointer returned by moving indirectSlot one word,
            // so parity flips.
            Pointer advanced = Pointer.advanceInPlace(this.indirectSlot, 1, Math.max(4, 1), true);
            result = wrapWord(wrapWord(advanced));
            this.parity = !this.parity;
        }

        return result;
    }

    @Override
    public LongValue getSecondSource() {
        LongValue result;
        // Long values take an aligned pair of slots.
        if (this.nextIndex != 0 && this.nextIndex != 2) {
            // Starting at slot 1 leaves it unused and takes slots 2 and 3; for example, nextIndex
            // 1 gives a pair at slot 2 and then nextIndex 4.
            if (this.nextIndex == 1) {
                Pointer advanced = Pointer.advance(this.baseSlot, 2, Math.max(4, 1));
                result = wrapLong(wrapLong(copyPointer(wrapWord(advanced))));
                this.nextIndex = 4;
            } else {
                // At 3 or 4 the base area is closed. The pair goes to the overflow area, padded by
                // one word first if parity shows an odd position, so that the pair starts on an
                // even word.
                this.nextIndex = 4;
                if (!this.parity) {
                    wrapWord(Pointer.advanceInPlace(this.indirectSlot, 1, Math.max(4, 1), true));
                    this.parity = true;
                }

                result = wrapLong(wrapLong(copyPointer(this.indirectSlot)));
                // A two-word step leaves parity unchanged.
                wrapWord(Pointer.advanceInPlace(this.indirectSlot, 2, Math.max(4, 1), false));
            }
        } else {
            Pointer advanced = Pointer.advance(this.baseSlot, this.nextIndex, Math.max(4, 1));
            result = wrapLong(wrapLong(copyPointer(wrapWord(advanced))));
            this.nextIndex += 2;
        }

        return result;
    }

    @Override
    public IntValue getThirdSource() {
        IntValue result;
        // A cached second half is returned before any new spill is taken.
        if (Pointer.differsFrom(this.cachedPair, null)) {
            result = wrapInt(this.cachedPair);
            this.cachedPair = null;
        } else if (this.spillCount < 8) {
            // One 8-byte slot below the current slotSource position serves two int requests; this
            // one gets its first 4 bytes.
            Pointer retreated = Pointer.retreatInPlace(this.slotSource, 1, Math.max(8, 1), false);
            result = wrapInt(wrapInt(copyPointer(wrapQuad(retreated))));
            // The second half of the quad slot is handed out on the next call.
            this.cachedPair = wrapInt(Pointer.advance(result, 1, Math.max(4, 1)));
            ++this.spillCount;
        } else {
            result = wrapInt(wrapInt(copyPointer(this.indirectSlot)));
            wrapWord(Pointer.advanceInPlace(this.indirectSlot, 1, Math.max(4, 1), true));
            this.parity = !this.parity;
        }

        return result;
    }

    @Override
    public QuadValue getFourthSource() {
        QuadValue result;
        if (this.spillCount < 8) {
            // A quad uses the whole 8-byte spill slot, so nothing is cached.
            Pointer retreated = Pointer.retreatInPlace(this.slotSource, 1, Math.max(8, 1), false);
            result = wrapQuad(wrapQuad(retreated));
            ++this.spillCount;
        } else {
            // Once spills run out, a pending int half is dropped, so later int requests also go to
            // the overflow area.
            this.spillCount = 8;
            this.cachedPair = null;
            // A quad takes two words, so it gets the same even-word padding as a long.
            if (!this.parity) {
                wrapWord(Pointer.advanceInPlace(this.indirectSlot, 1, Math.max(4, 1), true));
                this.parity = true;
            }

            result = wrapQuad(wrapQuad(copyPointer(this.indirectSlot)));
            wrapWord(Pointer.advanceInPlace(this.indirectSlot, 2, Math.max(4, 1), false));
        }

        return result;
    }

    /**
     * Each wrap helper returns null for null and otherwise a new typed view at the pointer's
     * memory and offset.
     */
    public static WordValue wrapWord(Pointer pointer) {
        WordValue result = null;
        if (pointer == null) {
            result = null;
        } else {
            result = new WordValue((MemoryBuffer) pointer.memory, pointer.offset);
        }

        return result;
    }

    public static LongValue wrapLong(Pointer pointer) {
        LongValue result = null;
        if (pointer == null) {
            result = null;
        } else {
            result = new LongValue((MemoryBuffer) pointer.memory, pointer.offset);
        }

        return result;
    }

    public static Pointer copyPointer(Pointer pointer) {
        Pointer result = null;
        if (pointer == null) {
            result = null;
        } else {
            result = new Pointer((MemoryBuffer) pointer.memory, pointer.offset);
        }

        return result;
    }

    public static IntValue wrapInt(Pointer pointer) {
        IntValue result = null;
        if (pointer == null) {
            result = null;
        } else {
            result = new IntValue((MemoryBuffer) pointer.memory, pointer.offset);
        }

        return result;
    }

    public static QuadValue wrapQuad(Pointer pointer) {
        QuadValue result = null;
        if (pointer == null) {
            result = null;
        } else {
            result = new QuadValue((MemoryBuffer) pointer.memory, pointer.offset);
        }

        return result;
    }

}
