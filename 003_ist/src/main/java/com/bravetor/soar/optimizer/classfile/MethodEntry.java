/*
 * A Member whose descriptor is a Signature; getDescriptor narrows the inherited descriptor, and
 * getSlotCount is taken from the signature's type.
 */
package com.bravetor.soar.optimizer.classfile;

import com.bravetor.soar.optimizer.classfile.constant.Signature;

/**
 * Represents a full method entry.
 */
public class MethodEntry extends Member {

    public MethodEntry(Signature desc, int methodOffset) {
        super(desc, methodOffset);
    }

    @Override
    public Signature getDescriptor() {
        return (Signature) super.getDescriptor();
    }

    public int getSlotCount() {
        return ((Signature) entry).getType().getSlotCount();
    }

}
