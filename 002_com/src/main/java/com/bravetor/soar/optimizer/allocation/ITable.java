/*
 * Interface table covering an inclusive range of itable indices, holding one optional IMTable per
 * index in an array shifted by the first index.
 */
package com.bravetor.soar.optimizer.allocation;

import LANVETO.lang.annotation.Nullable;
import com.bravetor.soar.optimizer.model.ClassInfo;

public class ITable extends DispatchTable {
    /**
     * First itable index
     */
    private final int first;

    /**
     * Last itable index (bound is inclusive)
     */
    private final int last;

    /**
     * Array of method tables
     */
    private final IMTable[] slots;

    public ITable(ClassInfo clazz, int first, int last) {
        super(clazz);
        this.first = first;
        this.last = last;
        // The bound is inclusive: first 4 and last 6 give 3 slots, and index 5 maps to slots[1].
        int count = last - first + 1;
        this.slots = new IMTable[count];
    }

    public void setImplementation(int i, IMTable method) {
        this.slots[i - first] = method;
    }

    public @Nullable IMTable getImplementation(int i) {
        assert i >= first && i <= last;
        return this.slots[i - first];
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }

    @Override
    public String kind() {
        return "itable";
    }
}
