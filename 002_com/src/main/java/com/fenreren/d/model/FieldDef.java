/*
 * Field definition read from a debug data source. readBody expects the address value first, then
 * the int index, and then it hands the stream to readHeader, so the source must present them in
 * that order. Visitors reach it through visitSymbol, and its slot index is the index of that
 * address.
 */
package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.jdwp.JdwpTags;
import com.fenreren.d.visitor.ElementVisitor;

import java.io.IOException;

/**
 * Field definition of a class.
 */
public class FieldDef 
        extends MemberInfo 
        implements JdwpTags, SlotSymbol {

    /** Field address within the host process */
    public @Nullable Address address;
    
    /** Reads the field body */
    @Override
    public void readBody(DataSource ds) throws IOException {
        this.address = (Address) ds.readValue();
        this.index = ds.readInt();
        readHeader(ds);
    }
    
    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(new String(nameBytes));
        b.append("(");
        b.append(new String(descriptorBytes));
        b.append(") ");
        b.append("address=").append(address);
        b.append("index=").append(index);
        return b.toString();
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitSymbol(this);
    }
    
    @Override
    public int getSlotIndex() {
        return getSlot().getIndex();
    }

    @Override
    public Position getSlot() {
        // getSlot and getSlotIndex work only after readBody has set the address.
        assert address!=null;
        return address;
    }
    

}
