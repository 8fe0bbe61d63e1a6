package com.bravetor.soar.optimizer.descriptor;

/**
 * Base descriptor for reference types (ie: classes and arrays).
 *
 */
public abstract class ReferenceDescriptor extends TypeDescriptor {

	/**
	 * Sort alone cannot tell classes from arrays, so this flag does.
	 */
	public boolean isArray() {
		return false;
	}

	@Override
	public int getSort() {
		// sort shared by all reference types
		return 3;
	}

	@Override
	public boolean isPrimitive() {
		return false;
	}
}
