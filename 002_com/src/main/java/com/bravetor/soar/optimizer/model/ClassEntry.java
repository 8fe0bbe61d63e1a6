/*
 * Pairs a Command reference with the ArrayDescriptor that keys it in ProgramModel's class map and
 * an export flag. All three are fixed at construction.
 */
package com.bravetor.soar.optimizer.model;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;

public class ClassEntry implements Referenced {
    private final Command ref;
    private final ArrayDescriptor typeRef;
    private final boolean exported;

    public ClassEntry(Command ref, ArrayDescriptor typeRef, boolean exported) {
        this.ref = ref;
        this.typeRef = typeRef;
        this.exported = exported;
    }

    public ArrayDescriptor getTypeRef() {
        return typeRef;
    }

    @Override
    public Command getRef() {
        return this.ref;
    }

    public boolean isExported() {
        return exported;
    }
}
