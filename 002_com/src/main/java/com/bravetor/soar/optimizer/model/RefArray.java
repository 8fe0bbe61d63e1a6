/*
 * Wraps an array of Command references and returns that same array from getRefs.
 */
package com.bravetor.soar.optimizer.model;

import com.fenreren.e.tree.Command;

public class RefArray {

    private final Command[] refs;

    public RefArray(Command[] refs) {
        this.refs = refs;
    }

    public Command[] getRefs() {
        return refs;
    }
}
