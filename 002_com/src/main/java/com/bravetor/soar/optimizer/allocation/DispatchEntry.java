package com.bravetor.soar.optimizer.allocation;

import LANVETO.lang.annotation.Nullable;
import com.bravetor.soar.optimizer.model.ClassInfo;

/**
 * Common class for nodes of the dispatch tables.
 */
public class DispatchEntry {
    /**
     * Class that owns this entry
     */
    protected final ClassInfo owner;

    /**
     * Parent layout, if any
     */
    @Nullable
    protected final FrameLayout parent;

    public boolean fixedIndex;
    
    /**
     * Parent may be null; the owner is fixed for the lifetime of the entry.
     */
    public DispatchEntry(ClassInfo clazz, @Nullable FrameLayout parent) {
        this.owner = clazz;
        this.parent = parent;
    }

    public @Nullable FrameLayout getParent() {
        return parent;
    }

    public ClassInfo getOwner() {
        return owner;
    }
}
