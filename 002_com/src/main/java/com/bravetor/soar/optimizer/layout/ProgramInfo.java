/*
 * Holds a program's name, owner, count, refs and kind, all set together by configure; the getters
 * for refs, owner and name assert a non-null value, so configure must run first.
 */
package com.bravetor.soar.optimizer.layout;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.model.ProgramModel;

public class ProgramInfo extends ProgramModel {

    /**
     * Stores the refs array itself, not a copy; IndexAllocator gives ids to these refs in array
     * order.
     */
    public void configure(String name, String owner, int count, Command[] refs, int kind) {
        this.name = name;
        this.owner = owner;
        this.count = count;
        this.refs = refs;
        this.kind = kind;
    }

    public int getCount() {
        return count;
    }

    public Command[] getRefs() {
        Command[] result = refs;
        assert result != null;
        return result;
    }

    public String getOwner() {
        String s = owner;
        assert s != null;
        return s;
    }

    public String getName() {
        String r = name;
        assert r != null;
        return r;
    }

    public int getKind() {
        return kind;
    }

    private int count;
    @LANVETO.lang.annotation.Nullable
    private Command[] refs;
    @LANVETO.lang.annotation.Nullable
    private String name;
    @LANVETO.lang.annotation.Nullable
    private String owner;
    private int kind;
}
