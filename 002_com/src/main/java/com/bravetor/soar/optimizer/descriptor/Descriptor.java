package com.bravetor.soar.optimizer.descriptor;

import com.bravetor.soar.descriptor.Latin1Buffer;

/**
 * Base for type and member descriptors. Each one renders two ways: a human-readable name and the
 * JVMS 4.3 internal form.
 */
public abstract class Descriptor {

	/**
	 * Return the representation of the type referenced by this descriptor. Can be used if
	 * you need to create a human-readable representation (for example to display an error).
	 */
	@Override
	public String toString() {
		return toTypeString();
	}

	/**
	 * Human-readable form: segments {java, lang, String} give "java.lang.String", and int[][]
	 * gives "int[][]".
	 */
	public String toTypeString() {
		return appendName(new Latin1Buffer()).toString();
	}

	protected abstract Latin1Buffer appendName(Latin1Buffer buffer);

	/**
	 * Generate and return the internal representation of this descriptor as defined by JVMS 4.3.
	 */
	public String toDescriptor() {
		// Top level passes wrapped=false, so a bare ClassName yields "java/lang/String" without
		// the L...; wrapper.
		return appendDescriptor(new Latin1Buffer(), false).toString();
	}

	/**
	 * When wrapped is true, class names are emitted as "L...;". Field and method descriptors
	 * accept only false, and element or parameter types are always appended with true.
	 */
	protected abstract Latin1Buffer appendDescriptor(Latin1Buffer buffer, boolean wrapped);
}
