package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.d.e.offset.Offset;

/** 
 * This class defines a 4-byte location in the VM memory space.
 */
public abstract class Address implements Position {
    
	/** The address value */
    protected int value;
    
    /** Construction */
    public Address() {
    	value = 0;
    }

    /** Construction */
    public Address(int value) {
    	this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj==null)
            return false;
        try {
            // A non-Address argument gives false through the failed cast.
            return sameAs((Address) obj);
        } catch(ClassCastException cce) {
            return false;
        }
    }
    
    /**
     * @param offset the other offset
     * @return true if both values are identical
     */
    public boolean sameAs(Address offset) {
        try {
            // Only Offset instances can match, and they are compared by their index against this
            // raw value; any other Address gives false.
            if(((Offset)offset).getIndex()==this.value)
                return true;
        }
        catch(ClassCastException cce) {
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toInt();
    }

    /** @return the index representation */
    @Override
    public int getIndex() {
        return value;
    }

    /** @return the long value */
    @Override
    public long getValue() {
        // Masks to an unsigned value, so a value of -1 yields 4294967295.
        return 0x00000000ffffffffL & value;
    }

    /** Factory method */
    public abstract Address createAddress(int address);

    /** @return the value of the address as an integer */
    public int toInt() {
        return value;
    }

    @Override
    public String toString() {
        return "0x"+Integer.toHexString(value);
    }
    
}
