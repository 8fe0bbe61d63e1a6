/*
 * Record of a pool item's index, kind byte and length. Its mutable start and end positions hold
 * NO_INDEX (-1) until they are assigned.
 */
package com.bravetor.soar.optimizer.classfile;

public class PoolEntry {

    public static final int NO_INDEX = -1;
    public static final PoolEntry[] EMPTY = new PoolEntry[0];

    public final int index;
    public final byte kind;
    public final int length;
    public int start;
    public int end;

    public PoolEntry(int index, byte kind, int length) {
        this.index = index;
        this.kind = kind;
        this.length = length;
        start = NO_INDEX;
        end = NO_INDEX;
    }

}
