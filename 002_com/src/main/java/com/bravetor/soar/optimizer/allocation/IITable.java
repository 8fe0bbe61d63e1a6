/*
 * Interface method table that pairs an ordered selector array with a map from method signature to
 * that selector's position, and reports positions as 16-bit values.
 */
package com.bravetor.soar.optimizer.allocation;

import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodSignature;
import com.bravetor.symbol.OrderedMap;

/**
 * A method table associated with an interface.
 */
public class IITable extends DispatchTable {
    /**
     * Interface table
     */
    private final MethodDescriptor[] selectors;

    /**
     * Selector index in this interface table
     */
    private final OrderedMap<MethodSignature, Integer> indexMap;

    public IITable(ClassInfo clazz, MethodDescriptor [] table, OrderedMap<MethodSignature, Integer> index) {
        super(clazz);
        this.selectors = table;
        this.indexMap = index;
    }

    /**
     * The lookup uses only the selector's signature, so descriptors with equal signatures get the
     * same index. A selector missing from the map gets 0xFFFF, and any index above 0xFFFF throws
     * the directive instead of being truncated by the char cast.
     */
    public char indexOfSelector(MethodDescriptor selector) {
        MethodSignature signature = selector.getSignature();
        Integer value = indexMap.get(signature);
        int index = value != null ? value.intValue() : 0xFFFF;
        if (index > 0xFFFF) {
            // the index must fit in a char
            throw new DirectiveBuilder().clear();
        }        
        return (char) index;
    }

    @Override
    public String kind() {
        return "iitable";
    }

    public MethodDescriptor[] getSelectors() {
        return selectors;
    }
}
