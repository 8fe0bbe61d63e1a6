/*
 * Leaf node for one interface in the selector layout. It holds an index fixed at construction, a
 * slot that starts as NONE and is set once, and an optional hashtable. It also holds an entry
 * array that is set once and then searched to map a dispatch symbol to its position.
 */
package com.bravetor.soar.optimizer.allocation;

import LANVETO.lang.annotation.Nullable;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;

/**
 * Leaf node of the interface dispatch table.
 */
public class SelectorEntry extends DispatchEntry {
    /**
     * Selector does NOT have an index
     */
    public static final int NONE = -1;

    /**
     * Pointer to a hashtable
     */
    @Nullable
    public IHTable hashTable;

    /**
     * Index in the interface table.
     * NONE means the index is NOT yet assigned
     */
    private int slot;
    
    @Nullable
    private MethodDescriptor[] entryArray;
    
    private final int index;

    public SelectorEntry(ClassInfo clazz, FrameLayout parent, int index) {
        super(clazz, parent);
        this.index = index;
        this.slot = NONE;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * The slot can be assigned only once and only to a non-negative value; both conditions are
     * asserted.
     */
    public void setSlot(int index) {
        assert this.slot == NONE;
        assert index >= 0;
        this.slot = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The search runs from the last entry down, so if two entries match the signature, the higher
     * index is returned. Every entry is asserted to share the symbol's owner, and no match ends in
     * an AssertionError.
     */
    public int indexOfEntry(DispatchSymbol symbol) {
        MethodDescriptor sm = symbol.getOwner();
        MethodDescriptor[] table = getEntries();
        int i = table.length;
        while (--i >= 0) {
            MethodDescriptor md = table[i];
            assert md.getOwner().equals(sm.getOwner());
            if (md.matchesSignature(sm)) {
                return i;
            }
        }
        throw new AssertionError();
    }
    
    /**
     * The entries can be set only once, and getEntries asserts that they have been set.
     */
    public void setEntries(MethodDescriptor[] entries) {
        assert this.entryArray == null;
        this.entryArray = entries;
    }
    
    public MethodDescriptor[] getEntries() {
        MethodDescriptor[] entries = this.entryArray;
        assert entries != null;
        return entries;
    }
}
