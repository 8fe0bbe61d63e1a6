/*
 * Holds an array of method descriptors; getEntries returns that same array, not a copy.
 */
package com.bravetor.soar.optimizer.model;

import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;

public class EntryArray {
    private final MethodDescriptor[] entries;

    public EntryArray(MethodDescriptor[] entries) {
        this.entries = entries;
    }

    public MethodDescriptor[] getEntries() {
        return entries;
    }
}
