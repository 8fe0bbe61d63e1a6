/*
 * Base of the compiled dispatch tables: each table records the class that owns it, names its kind
 * through the subclass, and holds at most one compiled command, which is attached later with
 * setCompiled.
 */
package com.bravetor.soar.optimizer.allocation;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.model.ClassInfo;

/**
 * Common class for dispatch tables
 */
public abstract class DispatchTable {
    /**
     * Class that "owns" this dispatch table
     */
    protected ClassInfo owner;

    /**
     * Compiled table
     */
    @Nullable
    private Command compiled;

    public DispatchTable(ClassInfo clazz) {
        this.owner = clazz;
    }

    public ClassInfo getOwner() {
        return owner;
    }

    public abstract String kind();

    /**
     * A later call replaces any command already set.
     */
    public void setCompiled(Command command) {
        this.compiled = command;
    }

    /**
     * Callers must check hasCompiled first, because the assertion fails when no command has been
     * set yet.
     */
    public Command getCompiled() {
        Command command = this.compiled;
        assert command != null;
        return command;
    }

    public boolean hasCompiled() {
        return this.compiled != null;
    }
}
