package com.bravetor.soar.optimizer.descriptor;

/**
 * Base descriptor for all types (primitives, references and arrays).
 *
 */
public abstract class TypeDescriptor extends Descriptor {

	/**
	 * 3 for every reference type, 4 to 11 for primitives.
	 */
	public abstract int     getSort();

	@Override
	public abstract boolean equals(@LANVETO.lang.annotation.Nullable Object o);

	@Override
	public abstract int     hashCode();

	public abstract boolean isPrimitive();
}
