/*
 * Holds the owner and name for field and method descriptors. It builds the readable name as the
 * owner's dotted name, a dot, then whatever appendBytes writes; MethodDescriptor overrides
 * appendBytes to show constructors by class name.
 */
package com.bravetor.soar.optimizer.descriptor;

import com.bravetor.soar.descriptor.Latin1Buffer;

/**
 * Base class for both field and method descriptors.
 *
 */
public abstract class MemberDescriptor extends Descriptor {
	protected final ClassName owner;
	protected final byte[]    name;

	public MemberDescriptor(ClassName owner, byte[] name) {
		this.owner = owner;
		this.name = name;
	}

	@Override
	public abstract boolean equals(@LANVETO.lang.annotation.Nullable Object o);

	@Override
	public abstract int hashCode();

	public byte[] getName() {
		return name;
	}

	public ClassName getOwner() {
		return owner;
	}

	@Override
	public Latin1Buffer appendName(Latin1Buffer buffer) {
		owner.appendName(buffer).appendChar('.');
		appendBytes(buffer);
		return buffer;
	}

	/**
	 * Hook for the member part of the readable name; by default it writes the raw name bytes.
	 */
	protected Latin1Buffer appendBytes(Latin1Buffer buffer) {
		buffer.appendBytes(this.name);
		return buffer;
	}
}
