package com.bravetor.soar.optimizer.model;

import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;

public class Slot extends Member {
	
	public Slot(FieldDescriptor owner, int tag) {
		super(owner, tag);
	}

	@Override
	public FieldDescriptor getOwner() {
		return (FieldDescriptor) super.getOwner();
	}

	/**
	 * The size is the sort of the field's type, taken from the owning FieldDescriptor.
	 */
	public int getSize() {
		TypeDescriptor type = ((FieldDescriptor) owner).getType();
		int size = type.getSort();
		return size;
	}
}
