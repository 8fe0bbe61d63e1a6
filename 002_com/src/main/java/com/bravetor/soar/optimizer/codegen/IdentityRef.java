/*
 * Both hashCode and equals derive from the wrapped reference alone. They stay consistent with each
 * other, and two wrappers of the same command match as keys.
 */
package com.bravetor.soar.optimizer.codegen;

import com.fenreren.e.tree.Command;

/**
 * Wraps a command so that hashing and equality use the command's identity.
 */
public class IdentityRef {
    private final Command ref;

    public IdentityRef(Command paramCommand) {
        this.ref = paramCommand;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this.ref);
    }

    @Override
    public boolean equals(@LANVETO.lang.annotation.Nullable Object paramObject) {
        assert (paramObject != null);
        return ((IdentityRef) paramObject).ref == this.ref;
    }

    public Command getRef() {
        return this.ref;
    }
}
