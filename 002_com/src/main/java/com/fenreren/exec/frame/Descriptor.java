/*
 * Gives typed views of the slots held in a Cell. Each getter reads a slot pointer with getSlot and
 * wraps it, over the same buffer and offset, as an ObjectArray, CharArray or ByteArray. The wrap
 * helpers turn a null pointer into null, so an empty slot yields null instead of a view.
 */
package com.fenreren.exec.frame;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;

import ist.microjvm.heap.ByteArray;
import ist.microjvm.heap.Cell;
import ist.microjvm.heap.CharArray;
import ist.microjvm.heap.ObjectArray;

/**
 * Descriptor struct whose slots are read as typed arrays.<BR/>
 */
public class Descriptor extends Cell {
    /**
     * Index 0 backs getSecondSlot and index 1 backs getFirstSlot, so the names do not follow slot
     * order.
     */
    public static final int SECOND_SLOT_INDEX = 0;
    
    public static final int FIRST_SLOT_INDEX = 1;
    
    public static final int SLOT_2_INDEX = 2;
    
    public static final int THIRD_SLOT_INDEX = 3;
    
    public final static int SIZE = 8;

    public Descriptor(char offset) {
        super(offset);
    }

    public Descriptor(int offset) {
        super(offset);
    }

    public Descriptor(MemoryBuffer buffer, char offset) {
        super(buffer, offset);
    }

    public Descriptor(MemoryBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public final ObjectArray getFirstSlot() {
        return wrapFirst(getSlot(FIRST_SLOT_INDEX));
    }

    public final CharArray getSecondSlot() {
        return wrapSecond(getSlot(SECOND_SLOT_INDEX));
    }

    /**
     * Reads slot index 3.
     */
    public final ByteArray getThirdSlot() {
        return wrapThird(getSlot(THIRD_SLOT_INDEX));
    }

    /**
     * Callers can wrap any Pointer with these helpers. The view shares the pointer's buffer, so
     * writes through it change that buffer.
     */
    public static ObjectArray wrapFirst(Pointer pointer) {
        if (pointer == null) {
            return null;
        } else {
            return new ObjectArray((MemoryBuffer) pointer.memory, pointer.offset);
        }
    }

    public static CharArray wrapSecond(Pointer pointer) {
        if (pointer == null) {
            return null;
        } else {
            return new CharArray((MemoryBuffer) pointer.memory, pointer.offset);
        }
    }

    public static ByteArray wrapThird(Pointer pointer) {
        if (pointer == null) {
            return null;
        } else {
            return new ByteArray((MemoryBuffer) pointer.memory, pointer.offset);
        }
    }
}
