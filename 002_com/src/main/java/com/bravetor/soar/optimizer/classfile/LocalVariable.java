/*
 * Immutable record of a local variable: its reference type, the Slot holding its value, and an int
 * start and length, all fixed at construction and read back through getters.
 */
package com.bravetor.soar.optimizer.classfile;

import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;
import com.bravetor.soar.optimizer.model.Slot;

public class LocalVariable {
	private final ReferenceDescriptor type;
	private final Slot           value;
	private final int                    start;
	private final int                    length;

	public LocalVariable(ReferenceDescriptor type, Slot value, int start, int length) {
		this.type = type;
		this.value = value;
		this.start = start;
		this.length = length;
	}

	public ReferenceDescriptor getType() {
		return this.type;
	}

	public int getStart() {
		return this.start;
	}

	public int getLength() {
		return this.length;
	}

	public Slot getValue() {
		return this.value;
	}

	/**
	 * True when the slot reports size 3, the same number ReferenceDescriptor.getSort returns for
	 * every reference type.
	 */
	public boolean isReference() {
		return this.value.getSize() == 3;
	}
}
