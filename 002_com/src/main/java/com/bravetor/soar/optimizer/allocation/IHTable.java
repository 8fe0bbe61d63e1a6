package com.bravetor.soar.optimizer.allocation;

import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.descriptor.ClassName;

public class IHTable extends DispatchTable {
    /**
     * Available interface names
     */
    private final ClassName[] keys;

    /**
     * The key array is kept as passed and getKeys returns that same array.
     */
    public IHTable(ClassInfo clazz, ClassName[] symbols) {
        super(clazz);
        this.keys = symbols;
        // Only interfaces may own this table, checked after the owner is set.
        assert clazz.isInterface();
    }

    @Override
    public String kind() {
        return "ihtable";
    }

    /**
     * Available interface names
     * 
     * @return the interface names of this table
     */
    public ClassName[] getKeys() {
        return keys;
    }
}
