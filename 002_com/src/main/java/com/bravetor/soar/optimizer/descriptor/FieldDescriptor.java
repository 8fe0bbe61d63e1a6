package com.bravetor.soar.optimizer.descriptor;

import com.bravetor.soar.descriptor.Latin1Buffer;
import com.bravetor.symbol.ByteSymbolTable;

public class FieldDescriptor extends MemberDescriptor {
	private final TypeDescriptor type;

	public FieldDescriptor(ClassName owner, byte[] name, TypeDescriptor type) {
		super(owner, name);
		this.type = type;
	}

	@Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object o) {
		assert o != null;
		FieldDescriptor ofd;
		try {
			ofd = (FieldDescriptor) o;
		} catch (ClassCastException cce) {
			return false;
		}
		// The name is compared by reference, while owner and type are compared with equals.
		return this.owner.equals(ofd.owner) && this.name == ofd.name && this.type.equals(ofd.type);
	}

	public boolean matchesField(FieldDescriptor other) {
		// Like equals, but the owner is left out, so fields of different classes match when their
		// name and type agree.
		return this.name == other.name && this.type.equals(other.type);
	}

	@Override
	public int hashCode() {
		return this.owner.hashCode() + ByteSymbolTable.hash(this.name) + this.type.hashCode();
	}

	public TypeDescriptor getType() {
		return this.type;
	}

	@Override
	protected Latin1Buffer appendDescriptor(Latin1Buffer buffer, boolean wrapped) {
		assert !wrapped;
		return this.type.appendDescriptor(buffer, true);
	}
}
