/*
 * A Key naming an address inside a method of a class: owner is the class, field the method and
 * index the address, as filled by ReferenceIndex.findMethodRef. ownerType and ownerField assert
 * those are set before use, and value returns index.
 */
package com.fenreren.d.e.offset;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.d.model.Address;
import com.fenreren.d.model.ClassModel;
import com.fenreren.d.model.MethodInfo;

public class TypeLocation implements Key {
	@Nullable
	public ClassModel owner;
	@Nullable
	public MethodInfo field;
	public long index;
	/**
	 * Indexed by the owner's kind, so toString needs a kind from 0 to 3.
	 */
	static final String KIND_NAMES[] = new String[4];

	@Override
	public String toString() {
		return "[(" + KIND_NAMES[ownerType().kind] + " " + ownerType().getAddress().getIndex() + ":"
				+ resolveType().getIndex() + ":" + index + "]";
	}

	public boolean sameAs(TypeLocation other) {
		// Compares by kind, class address index, method owner slot index and index, not by object
		// identity.
		return ownerType().kind == other.ownerType().kind
				&& ownerType().getAddress().getIndex() == other.ownerType().getAddress()
						.getIndex()
				&& resolveType().getIndex() == other.resolveType().getIndex()
				&& index == other.index;
	}

	private Address resolveType() {
		Address type = ownerField().getOwnerSlot();
		assert type != null;
		return type;
	}

	public boolean isIn(ReferenceIndex context) {
		// index is narrowed to int, dropping any high bits.
		return context.covers(ownerField(), (int) index);
	}

	public String describe(ReferenceIndex index) {
		return ownerType().toString() + ownerField().toString();
	}

	@Override
	public long value() {
		return index;
	}

	public ClassModel ownerType() {
		ClassModel couple = owner;
		assert couple != null;
		return couple;
	}

	public MethodInfo ownerField() {
		MethodInfo resourceField = field;
		assert resourceField != null;
		return resourceField;
	}

	static {
		KIND_NAMES[0] = "";
		KIND_NAMES[1] = "class";
		KIND_NAMES[2] = "interface";
		KIND_NAMES[3] = "array";
	}
}
