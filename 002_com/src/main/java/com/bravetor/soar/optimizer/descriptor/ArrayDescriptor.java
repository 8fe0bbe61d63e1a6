/*
 * Describes an array type as one non-array element, either primitive or a ClassName, plus a
 * dimension count. For example, int[][] is a single descriptor with element int and dimensions 2
 * rather than a nested array descriptor. Equality, hashing and both text forms come from those two
 * fields.
 */
package com.bravetor.soar.optimizer.descriptor;

import com.bravetor.soar.descriptor.Latin1Buffer;

/**
 * Used to reference arrays of primitives or objects (including other arrays).
 *
 */
public class ArrayDescriptor extends ReferenceDescriptor {
	private final TypeDescriptor element;
	private final int            dimensions;

	public ArrayDescriptor(TypeDescriptor element, int dimensions) {
		// The element may not itself be an array, so any extra nesting must go into dimensions,
		// which must be at least 1.
		assert element instanceof PrimitiveDescriptor || element instanceof ClassName;
		this.element = element;
		assert dimensions >= 1;
		this.dimensions = dimensions;
	}

	public int getDimensions() {
		return this.dimensions;
	}

	public boolean isPrimitiveElement() {
		return this.element.isPrimitive();
	}

	public boolean isReferenceElement() {
		return !this.element.isPrimitive();
	}

	/**
	 * Casts the element, so this throws ClassCastException when isReferenceElement is true;
	 * getClassElement fails the same way for primitive elements.
	 */
	public PrimitiveDescriptor getPrimitiveElement() {
		return (PrimitiveDescriptor) this.element;
	}

	public TypeDescriptor getElement() {
		return this.element;
	}

	public ClassName getClassElement() {
		return (ClassName) this.element;
	}

	@Override
	public boolean equals(@LANVETO.lang.annotation.Nullable Object o) {
		assert o != null;
		ArrayDescriptor oad;
		try {
			oad = (ArrayDescriptor) o;
		} catch (ClassCastException cce) {
			return false;
		}
		return this.dimensions == oad.dimensions && this.element.equals(oad.element);
	}

	@Override
	public int hashCode() {
		// Sum of the dimension count and the element hash, which agrees with equals because equals
		// compares both fields.
		return this.dimensions + this.element.hashCode();
	}

	@Override
	public boolean isArray() {
		return true;
	}

	@Override
	protected Latin1Buffer appendName(Latin1Buffer buffer) {
		// The readable form puts one pair of brackets after the element per dimension: int with 2
		// dimensions gives int[][].
		this.element.appendName(buffer);
		for (int i = 0; i < this.dimensions; ++i)
			buffer.appendString("[]");
		return buffer;
	}

	@Override
	protected Latin1Buffer appendDescriptor(Latin1Buffer buffer, boolean wrapped) {
		for (int i = 0; i < this.dimensions; ++i)
			buffer.appendByte((byte) '[');
		this.element.appendDescriptor(buffer, true);
		return buffer;
	}
}
