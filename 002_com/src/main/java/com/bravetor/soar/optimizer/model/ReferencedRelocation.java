/*
 * A Slot built from an existing slot's owner and modifiers plus a Command reference; hasRelocation
 * always reports true for it.
 */
package com.bravetor.soar.optimizer.model;

import com.fenreren.e.tree.Command;

public class ReferencedRelocation extends Slot implements Referenced {

    private final Command ref;

    public ReferencedRelocation(Slot slot, Command ref) {
        super(slot.getOwner(), slot.getModifiers());
        this.ref = ref;
    }

    @Override
    public Command getRef() {
        return this.ref;
    }

    @Override
    public boolean hasRelocation() {
        return true;
    }
}
