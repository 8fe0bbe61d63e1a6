/*
 * Method table of one interface for one class. It keeps two parallel arrays of a fixed size,
 * selectors and their implementation symbols, which are filled slot by slot, and its kind string
 * carries the second class's name.
 */
package com.bravetor.soar.optimizer.allocation;

import com.bravetor.soar.descriptor.Latin1Buffer;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;

public class IMTable extends DispatchTable {
    /**
     * Class whose name is part of the kind of this table
     */
    public ClassInfo owner2;

    /**
     * Method items / jump table items.
     * <p>
     * An entry stays empty until it is set.
     */
    public Symbol[] implementations;

    public MethodDescriptor[] selectors;
    
    /**
     * owner1 becomes the table owner, and owner2 is used only to build the kind string; both
     * arrays start with all slots null.
     */
    public IMTable(ClassInfo owner1, ClassInfo owner2, int size) {
        super(owner1);
        this.owner2 = owner2;
        this.implementations = new Symbol[size];
        this.selectors = new MethodDescriptor[size];
    }

    /**
     * Each index may be filled only once; the assertions check that it is not negative and that
     * the slot is still empty.
     */
    public void setEntry(MethodDescriptor selector, Symbol implementation, int index) {
        assert index >= 0;
        assert implementations[index] == null;
        implementations[index] = implementation;
        selectors[index] = selector;
    }

    @Override
    public String kind() {
        // The result is "imtable_" followed by the name segments of owner2, as written by
        // ImageBuilder.appendDescriptorParts.
        Latin1Buffer tag = new Latin1Buffer("imtable");
        tag.appendChar('_');
        ImageBuilder.appendDescriptorParts(tag, owner2.getName().getSegments());
        return tag.toString();
    }
}
