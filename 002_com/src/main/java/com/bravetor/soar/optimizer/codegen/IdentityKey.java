package com.bravetor.soar.optimizer.codegen;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.core.Element;

/**
 * Wraps an element so that keys are compared by identity.
 */
public class IdentityKey {

	private final Element target;

	public IdentityKey(Element target) {
		this.target = target;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this.target);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		// A non-null argument that is not an IdentityKey throws ClassCastException.
		assert o != null;
		return ((IdentityKey) o).target == this.target;
	}
}
