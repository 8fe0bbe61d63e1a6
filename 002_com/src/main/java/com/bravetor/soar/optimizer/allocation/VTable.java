package com.bravetor.soar.optimizer.allocation;

import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.Symbol;
import java.util.ArrayList;
import java.util.Collections;

public class VTable extends DispatchTable {
    /**
     * Accumulated list of virtual entries
     */
    public ArrayList<Symbol> entries = new ArrayList<>();

    /**
     * Create a new Virtual Table with an array of symbols
     * 
     * @param clazz an owner of this vtable
     * @param entries array of symbols
     */
    public VTable(ClassInfo clazz, Symbol[] entries) {
        super(clazz);
        Collections.addAll(this.entries, entries);
    }

    /**
     * Extend vtable with a new array of entries.
     * 
     * @param owner vtable owner (class) to remember
     * @param other new entries
     * @return false if the common prefix of both tables differs
     */
    public boolean extend(ClassInfo owner, Symbol[] other) {
        ArrayList<Symbol> symbols = this.entries;
        int symbolCount = symbols.size();
        int entryCount = other.length;
        int paramCount = Math.min(entryCount, symbolCount);
        while (--paramCount >= 0) {
            Symbol x = symbols.get(paramCount);
            Symbol y = other[paramCount];
            if (x != y) {
                // no match
                return false;
            }
        }
        // A shorter or equal table is already covered, so neither the entries nor the owner
        // change.
        if (entryCount <= symbolCount) {
            return true;
        }
        paramCount = symbolCount;
        while (paramCount < entryCount) {
            Symbol method = other[paramCount++];
            assert (method != null);
            symbols.add(method);
        }
        // remember the inherited owner
        this.owner = owner;
        return true;
    }

    @Override
    public String kind() {
        return "vtable";
    }
}
