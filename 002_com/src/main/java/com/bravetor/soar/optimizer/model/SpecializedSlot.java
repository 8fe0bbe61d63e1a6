package com.bravetor.soar.optimizer.model;

import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;

/**
 * A slot not resolved yet: the only kind AbstractElfGenerator.castToSpecialized accepts.
 */
public class SpecializedSlot extends Slot {

	public SpecializedSlot(FieldDescriptor owner, int tag) {
		super(owner, tag);
	}

	@Override
	public boolean isUnresolved() {
		return true;
	}
}
