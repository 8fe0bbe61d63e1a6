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

	/**
	 * Only a SpecializedSlot stands for a slot not resolved yet.
	 */
	public boolean isUnresolved() {
		return false;
	}

	/**
	 * Only a ReferencedRelocation carries the relocation that gives the slot an id.
	 */
	public boolean hasRelocation() {
		return false;
	}

	/**
	 * A public or protected slot can be reached from outside its class, so it must be kept.
	 */
	public boolean isRequired() {
		return isPublic() || isProtected();
	}

	/**
	 * A static slot is set by its class initializer; a final one is set once there.
	 */
	public boolean hasInitializer() {
		return isStatic();
	}

	public boolean isInitialized() {
		return (this.modifiers & AccessFlags.FINAL) != 0;
	}
}
