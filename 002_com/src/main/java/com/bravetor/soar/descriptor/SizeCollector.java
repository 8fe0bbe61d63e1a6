package com.bravetor.soar.descriptor;

import com.bravetor.symbol.ByteSymbolConverter;

import java.util.ArrayList;

/**
 * Records one ValueTypes code per method parameter. Class and array parameters all record
 * OBJECT_TYPE. The return type records nothing.
 */
public class SizeCollector extends SignatureReader<byte[]> {
    private final ArrayList<Integer> slotSizes;
    /** Set once the return type of the signature is reached. */
    private boolean inReturn;

    private void reset() {
        slotSizes.clear();
        inReturn = false;
    }
    
    public SizeCollector(ByteSymbolConverter names) {
        super(names);
        slotSizes = new ArrayList<Integer>();
    }


    /** 
     * Reads a method descriptor and returns the type code of one of its parameters.
     * @param bytes the method descriptor
     * @param key the index of the parameter
     * @return the type code of that parameter
     */
    public byte argumentSlotSize(byte[] bytes, int key) {
        // The list is cleared on every call, so one instance can be reused, but only by one caller
        // at a time. key is zero-based, one entry per parameter. For "(J[BI)V", key 1 gives
        // OBJECT_TYPE. A key out of range throws IndexOutOfBoundsException.
        reset();
        readMethodSignature(bytes);
        final Integer slotSize = slotSizes.get(key);
        return slotSize.byteValue();
    }

    @Override
    protected void visitParameterStart() {
        /* Do nothing */
    }

    @Override
    protected void visitReturnStart() {
        inReturn = true;
    }

    @Override
    protected void visitBaseType(int typeCode) {
        if (inReturn == false) {
            slotSizes.add(new Integer(typeCode));
        }
    }
    
    @Override
    protected void visitClassType(byte[] type) {
        addObjectSlot();
    }
    
    @Override
    protected void visitArrayPrimitive(int dimCount, int elemTypeCode) {
        addObjectSlot();
    }

    @Override
    protected void visitArrayClass(int dimCount, byte[] elemType) {
        addObjectSlot();
    }
    
    private void addObjectSlot() {
        if (inReturn == false) {
            slotSizes.add(new Integer(ValueTypes.OBJECT_TYPE));
        }
    }
    
}
