/*
 * Dispatch table whose content is an array of classes stored as given and whose kind is "htable".
 */
package com.bravetor.soar.optimizer.allocation;

import com.bravetor.soar.optimizer.model.ClassInfo;

public class HTable extends DispatchTable {
    /**
     * Classes listed in this dispatch table
     */
    private final ClassInfo [] owners;
    
    public HTable(ClassInfo owner, ClassInfo [] list) {
        super(owner);
        this.owners = list;
    }

    @Override
    public String kind() {
        return "htable";
    }
    
    public ClassInfo [] getOwners() {
        return owners;
    }
}
